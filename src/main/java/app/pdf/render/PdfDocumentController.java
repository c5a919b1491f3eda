package app.pdf.render;

import android.content.Context;

import com.radaee.pdf.Document;

/**
 * The page controller of the document view: it opens on a given page once the view has its size,
 * and keeps which pages were loaded and rendered.
 */
public class PdfDocumentController extends PdfPageController {
    public boolean[] pageLoaded;
    public boolean[] pageRendered;
    public boolean pageFitted;
    public boolean lazyLoading;
    public int cacheSize;
    public int pendingPage = -1;

    public PdfDocumentController(Context context) {
        super(context);
    }

    public void initialize() {
        mode = 0;
        zoom = baseZoom;
        cancelScroll();
    }

    public void load(Document document, int cacheSize, int initialPage, PageListener listener) {
        this.cacheSize = cacheSize;
        pendingPage = initialPage;
        open(document, listener);
        if (viewWidth > 0) {
            gotoInitialPage();
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        pageFitted = true;
        gotoInitialPage();
    }

    public void gotoInitialPage() {
        if (pendingPage >= 0 && pages != null) {
            int page = pendingPage;
            pendingPage = -1;
            gotoPage(page);
        }
    }
}
