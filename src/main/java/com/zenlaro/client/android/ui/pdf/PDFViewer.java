/*
 * Shows a PDF document through a PdfPageController and relays its callbacks to a Marker2 listener.
 * setDocument drops any old controller and builds a fresh PdfDocumentController that loads from
 * the initial page; drawing, touch and resizing are then forwarded to it. The state field tracks
 * annotation selection: at 100 an annotation is selected, its view rectangle is kept in annotRect
 * and outlined on each draw. Page jumps requested during a resize are deferred through pendingPage
 * and done on a later draw.
 */
package com.zenlaro.client.android.ui.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.calendar.view.PdfScreenView;
import app.ui.base.Marker2;
import app.pdf.render.PdfDocumentController;
import app.pdf.render.PdfPageController;
import app.pdf.PdfPageHolder;
import app.pdf.render.PdfPageItem;
import app.pdf.render.PdfRenderer;
import app.pdf.render.PdfStringRef;
import app.pdf.PdfTextHighlighter;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;

public class PDFViewer extends View implements PdfPageController.PageListener {
    public static final String TAG = PDFViewer.class.getSimpleName();
    public PdfPageController pdfRenderer = null;
    public Document document = null;
    public Marker2 listener;
    public int currentPage = 0;
    /**
     * -1 means no pending jump; onSizeChanged stores a page index here and a later onDraw performs
     * it.
     */
    public int pendingPage = -1;
    /**
     * The first onDraw only sets this, so a pending page waits until the second draw; until then
     * onSizeChanged just resizes the controller.
     */
    public boolean firstDrawDone = false;

    public Page.a_2 selectedAnnot = null;
    public PdfPageController.PageHit touchPoint = null;
    public PdfPageItem selectedItem = null;
    /**
     * 100 while an annotation is selected and 0 otherwise in the shown code; onPointDown ignores
     * other values and onDoubleTap acts only at 0.
     */
    public int state = 0;
    public float[] annotRect;
    /**
     * Every resetRenderer loads from this page, so a rebuild reopens at the page given to
     * setDocument, not the current one.
     */
    public int initialPage;

    public PDFViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void computeScroll() {
        if (pdfRenderer == null)
            return;
        if (pdfRenderer.scroller.computeScrollOffset()) {
            if (pdfRenderer.pageListener != null)
                pdfRenderer.pageListener.onInvalidate(true);
        }
    }

    @Override
    public void onPageChanged(int page_no) {
        currentPage = page_no;
        if (listener != null) listener.onPageChanged(page_no);
    }

    @Override
    public void onInvalidate(boolean worker) {
        if (worker)
            postInvalidate();
        else
            invalidate();
    }

    @Override
    public void onRenderStart() {
        if (listener != null) listener.onMarkerRenderStart();
    }

    @Override
    public void onRenderEnd() {
        if (listener != null) listener.onMarkerRenderEnd();

    }

    @Override
    public void onLinkScan() {
        if (listener != null) {
            // Uses the first page whose stringRef is valid with non-negative start and end; the
            // range is read inclusive of end, hence end + 1. A failing page resets uri, so only
            // the page that breaks the loop decides the result.
            PdfPageItem[] pages = pdfRenderer.pages;
            String uri = null;
            if (pages != null)
                for (PdfPageItem drawable : pages) {
                    PdfStringRef ref = drawable.stringRef;
                    if (ref != null && ref.start >= 0 && ref.end >= 0 && ref.valid)
                        uri = Page.objsGetString(ref.page.a, ref.start, ref.end + 1);
                    else
                        uri = null;
                    if (uri != null)
                        break;
                }
            if (uri != null)
                listener.onMarkerHitURLLink(uri);
        }
    }


    @Override
    public boolean onPointDown(float x, float y) {
        // Only states 0 and 100 accept a new point-down, and the listener hears onContentChanged
        // before the hit test.
        if (state != 0 && state != 100)
            return false;

        if (listener != null) listener.onContentChanged();

        touchPoint = pdfRenderer.hitTest((int) x, (int) y);
        selectedItem = pdfRenderer.getPageItem(touchPoint.index);
        Page.a_2 atemp = null;
        PdfPageHolder holder = selectedItem.holder;
        Page page = holder == null ? null : holder.page;
        if (page == null)
            selectedAnnot = null;
        else {
            // Zero means no annotation under the point; otherwise the returned value and the page
            // go into a new a_2.
            long ret = Page.getAnnotFromPoint(page.a, touchPoint.x, touchPoint.y);
            if (ret == 0) {
                Log.i("pdff", "(Page) ret == 0");
                atemp = null;

            } else {
                atemp = page.new a_2();
                atemp.a = ret;
                atemp.b = page;
            }
            selectedAnnot = atemp;
        }
        if (selectedAnnot == null) {
            selectedItem = null;
            touchPoint = null;
            annotRect = null;

            pdfRenderer.mode = 0;

            // handleAnnotationClick(null, null) fires only if an annotation was selected before,
            // since state still holds 100 at this check.
            if (listener != null && state == 100)

                listener.handleAnnotationClick(null, null);
            state = 0;
        } else {
            // rect[1] is saved in y1 before it is overwritten because the view bottom is computed
            // from it; the view top comes from rect[3]. Despite its name, x2 is the vertical
            // offset hit.top minus scroll Y. Example for x: hit.left 100, scroll X 40, scale 2,
            // rect[0] 50 gives 50 * 2 + 60 = 160.
            float[] rect = new float[4];
            Page.getAnnotRect(selectedAnnot.b.a, selectedAnnot.a, rect);
            annotRect = rect;
            PdfPageItem hit = selectedItem;
            // convert the annotation rectangle from page to view coordinates
            float offx = pdfRenderer.scroller.getCurrX();
            float x1 = hit.left - (int) offx;
            float offy = pdfRenderer.scroller.getCurrY();
            float x2 = hit.top - (int) offy;
            float y1 = rect[1];
            float x3 = rect[0] * hit.scale + x1;
            float y2 = hit.toViewY(rect[3]) + x2;
            rect[0] = x3;
            rect[1] = y2;
            float x1_ = rect[2] * hit.scale + x1;
            float y_ = hit.toViewY(y1) + x2;
            rect[2] = x1_;
            rect[3] = y_;
            // Mode 3 stays on the controller while an annotation is selected; deselecting here or
            // in clearAnnotSelection puts it back to 0.
            pdfRenderer.mode = 3;
            state = 100;

            if (listener != null) listener.handleAnnotationClick(selectedItem, selectedAnnot);
            invalidate();
        }
        return true;
    }

    public void clearAnnotSelection() {
        if (state != 100)
            return;
        selectedItem = null;
        touchPoint = null;
        selectedAnnot = null;
        if (pdfRenderer != null)
            pdfRenderer.mode = 0;
        invalidate();
        state = 0;
        if (listener != null) listener.handleAnnotationClick(null, null);
    }

    @Override
    public boolean onDoubleTap(float x, float y) {

        // Zooms in by Global.zoomStep around the tap point, but only while no annotation is
        // selected.
        if (state != 0)
            return false;
        pdfRenderer.zoomAt(pdfRenderer.zoom + Global.zoomStep, x, y);
        return true;
    }

    @Override
    public void onDrawPage(Canvas canvas, PdfPageItem page) {

    }

    @Override
    public void onDrawOverlay(Canvas canvas, int[] begin, int[] end) {

    }

    @Override
    public void onScroll(float dx, float dy) {

    }

    @Override
    public void onSingleTap(float x, float y) {
        if (listener != null) {
            int page = currentPage;
            // The listener must be a PdfScreenView, since the tap reaches into its thumbnail
            // strip, page info view and hideHandler.
            PdfScreenView screen = (PdfScreenView) listener;
            screen.onContentChanged();
            // toggle the thumbnail strip; when shown it is hidden again after 3 seconds
            if (screen.thumbView.isShown()) {
                // Removing message 2 cancels the pending auto-hide after a manual hide.
                screen.hideHandler.removeMessages(2);
                screen.thumbView.setVisibility(View.INVISIBLE);
                screen.pageInfoView.setVisibility(View.INVISIBLE);
            } else if (screen.document != null) {
                screen.thumbView.scrollToPage(page);
                screen.updatePageInfo(page);
                screen.thumbView.setVisibility(View.VISIBLE);
                screen.pageInfoView.setVisibility(View.VISIBLE);
                Message message = Message.obtain(screen.hideHandler, 2);
                screen.hideHandler.sendMessageDelayed(message, 3000L);
            }
        }
    }

    @Override
    public void onBusyChanged(boolean busy) {
    }


    /**
     * Moves the text highlighter by step. It returns 0 when the move stays inside the current
     * highlight. It returns 1 when it sent message 2 with the highlighter to the renderer's
     * handler. It returns -1 when there are no pages, no highlight text, or no further move in
     * that direction.
     */
    public int navigatePage(int step) {
        if (pdfRenderer.pages == null)
            return -1;
        PdfTextHighlighter hl = pdfRenderer.textHighlighter;
        int ret = 0;
        if (hl.text != null) {
            // An undrawn highlighter is awaited first, then signaled and waiting are cleared under
            // its lock.
            if (!hl.drawn)
                hl.waitForRender();
            hl.charCursor = step;
            synchronized (hl) {
                hl.signaled = false;
                hl.waiting = false;
            }
            if (hl.page != null) {
                hl.drawn = true;
                // Backward: selectionEnd 0 becomes -1; with selectionStart 0 the move stops (ret
                // 0), otherwise drawn is cleared and ret -1 asks for a new render. Forward:
                // selectionEnd 3 with selectionLength 5 becomes 4, still inside, so ret is 1.
                if (step < 0) {
                    if (hl.selectionEnd >= 0)
                        --hl.selectionEnd;
                    if (hl.selectionEnd < 0) {
                        if (hl.selectionStart <= 0)
                            ret = 0;
                        else {
                            hl.drawn = false;
                            ret = -1;
                        }
                    } else
                        ret = 1;
                } else {
                    if (hl.selectionEnd < hl.selectionLength)
                        ++hl.selectionEnd;
                    if (hl.selectionEnd >= hl.selectionLength) {
                        if (hl.selectionStart >= hl.document.b - 1)
                            ret = 0;
                        else {
                            hl.drawn = false;
                            ret = -1;
                        }
                    } else
                        ret = 1;
                }
            } else {
                hl.drawn = false;
                ret = -1;
            }
        }
        // The highlight moved in place, so the busy flag is raised and any scroll animation stops.
        if (ret == 1) {
            if (pdfRenderer.pageListener != null)
                pdfRenderer.pageListener.onBusyChanged(true);
            pdfRenderer.cancelScroll();
            return 0;
        }
        if (ret != 0) {
            PdfRenderer renderer = pdfRenderer.renderer;
            Handler handler = renderer.handler;
            handler.sendMessage(handler.obtainMessage(2, hl));
            return 1;
        } else {
            // Reached with ret 0, including when there is no highlight text; clears the busy flag.
            if (pdfRenderer.pageListener != null)
                pdfRenderer.pageListener.onBusyChanged(false);
            return -1;
        }
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document_, int pageno_) {
        // Closing first releases the old controller and clears any selection; document_ must not
        // be null because resetRenderer reads it to size the page flags.
        closeDocument();
        initialPage = pageno_;
        this.document = document_;
        resetRenderer();
    }

    public final void resetRenderer() {
        if (pdfRenderer != null) {
            pdfRenderer.release();
            pdfRenderer = null;
        }
        PdfDocumentController controller = new PdfDocumentController(getContext());
        boolean[] loadflags = new boolean[document.b];
        for (int i = 0; i < loadflags.length; i++)
            loadflags[i] = false;
        // One boolean array, one entry per page, backs both pageLoaded and pageRendered, so they
        // share state.
        controller.pageLoaded = loadflags;
        controller.pageRendered = loadflags;
        controller.pageFitted = false;
        controller.lazyLoading = false;
        controller.initialize();
        if (controller.pageListener != null)
            controller.pageListener.onInvalidate(false);
        pdfRenderer = controller;

        controller.load(document, 10, initialPage, this);
        // A rebuild always returns to state 0 without notifying the listener.
        state = 0;
    }


    public void closeDocument() {
        if (pdfRenderer != null) {
            pdfRenderer.release();
            pdfRenderer = null;
        }
        if (document != null) {
            document = null;
        }
        selectedAnnot = null;
        touchPoint = null;
        selectedItem = null;
        annotRect = null;
        // Fields are cleared before this check; clearAnnotSelection then notifies the listener and
        // resets state, skipping the mode reset because pdfRenderer is already null.
        if (state == 100) {
            clearAnnotSelection();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (pdfRenderer == null)
            return;
        pdfRenderer.draw(canvas);
        if (state == 100) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setARGB(0x80, 0, 0, 0);
            canvas.drawRect(annotRect[0], annotRect[1], annotRect[2], annotRect[3], paint);
        }
        if (!firstDrawDone) {
            firstDrawDone = true;
            return;
        }
        if (pendingPage >= 0) {
            int no = new Integer(pendingPage);
            // Reset before gotoPage so the jump runs only once.
            pendingPage = -1;
            pdfRenderer.gotoPage(no);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pdfRenderer == null)
            return;
        if (firstDrawDone == false) {
            pdfRenderer.resize(w, h);
            return;
        }
        // Read before any resize or rebuild, so the current position can be restored afterwards
        // through pendingPage.
        PdfPageItem hit = pdfRenderer.getPageItem(currentPage);
        // A height change keeps the controller: it is resized, zoom goes back to baseZoom at the
        // origin, and the current page is queued. Any other change rebuilds the controller, which
        // reloads from initialPage, then resizes it and queues the current page.
        if (h != oldh) {
            pdfRenderer.resize(w, h);
            invalidate();
            if (pdfRenderer.baseZoom != pdfRenderer.zoom)
                pdfRenderer.zoomAt(pdfRenderer.baseZoom, 0, 0);
            if (hit != null) {
                pendingPage = hit.index;
                invalidate();
            }
        } else {
            resetRenderer();
            pdfRenderer.resize(w, h);
            invalidate();
            if (hit != null) {
                pendingPage = hit.index;
                invalidate();
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored while no pdfRenderer exists (before setDocument or after close).
        if (pdfRenderer == null)
            return true;
        pdfRenderer.onTouch(event);
        return true;
    }

    public void setPDFViewEventListener(Marker2 listener) {
        this.listener = listener;
    }
}
