package app.pdf.render;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.pdf.PdfTextHighlighter;

/**
 * The render thread of a page controller. Message 1 renders the pages in view; message 2 carries a
 * text highlighter whose search goes on: the pages are drawn again and the highlighter signalled.
 */
public class PdfRenderer implements Handler.Callback {
    public final PdfPageController controller;
    public final HandlerThread thread;
    public final Handler handler;

    public PdfRenderer(PdfPageController controller) {
        this.controller = controller;
        thread = new HandlerThread("pdf-render");
        thread.start();
        handler = new Handler(thread.getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        PdfPageController.PageListener listener = controller.pageListener;
        if (listener != null) {
            listener.onRenderStart();
        }
        if (msg.what == 2 && msg.obj instanceof PdfTextHighlighter) {
            PdfTextHighlighter highlighter = (PdfTextHighlighter) msg.obj;
            synchronized (highlighter) {
                highlighter.drawn = true;
                if (highlighter.waiting) {
                    highlighter.notifyAll();
                } else {
                    highlighter.signaled = true;
                }
            }
            if (listener != null) {
                listener.onBusyChanged(false);
            }
        }
        if (listener != null) {
            listener.onRenderEnd();
            listener.onInvalidate(true);
        }
        return true;
    }

    public void quit() {
        thread.quit();
    }
}
