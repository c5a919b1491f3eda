package app.pdf.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.radaee.pdf.Document;

import app.pdf.PdfTextHighlighter;

/**
 * Lays out the pages of a document one below the other, scrolls and zooms them, and draws each
 * page as a white sheet with its number. The scroll position is the scroller's current position.
 * The PDF library draws no page content in this build, so the page size is taken as A4.
 */
public class PdfPageController extends GestureDetector.SimpleOnGestureListener {

    /** What a page view is told about the pages it shows and the touches on them. */
    public interface PageListener {
        void onPageChanged(int pageNo);

        void onInvalidate(boolean worker);

        void onRenderStart();

        void onRenderEnd();

        void onLinkScan();

        boolean onPointDown(float x, float y);

        boolean onDoubleTap(float x, float y);

        void onDrawPage(Canvas canvas, PdfPageItem page);

        void onDrawOverlay(Canvas canvas, int[] begin, int[] end);

        void onScroll(float dx, float dy);

        void onSingleTap(float x, float y);

        void onBusyChanged(boolean busy);
    }

    /** A view point on a page: the page index and the point in page coordinates. */
    public static class PageHit {
        public int index;
        public float x;
        public float y;
    }

    public static final float PAGE_WIDTH = 595;
    public static final float PAGE_HEIGHT = 842;
    public static final float MAX_ZOOM_FACTOR = 4;

    public final Context context;
    public final Scroller scroller;
    public final GestureDetector gestures;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public PageListener pageListener;
    public Document document;
    public PdfPageItem[] pages;
    public PdfTextHighlighter textHighlighter = new PdfTextHighlighter();
    public PdfRenderer renderer;
    /** 0 browsing, 3 an annotation selected. */
    public int mode;
    public float zoom = 1;
    public float baseZoom = 1;
    public int viewWidth;
    public int viewHeight;
    public int contentWidth;
    public int contentHeight;
    public int gap = 8;
    public int backgroundColor = Color.LTGRAY;
    public int currentPage = -1;

    public PdfPageController(Context context) {
        this.context = context;
        scroller = new Scroller(context);
        gestures = new GestureDetector(context, this);
    }

    public void open(Document document, PageListener listener) {
        this.document = document;
        this.pageListener = listener;
        if (renderer == null) {
            renderer = new PdfRenderer(this);
        }
        pages = new PdfPageItem[document.b];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new PdfPageItem(i);
        }
        layout();
    }

    /** The zoom at which a page fills the view's width. */
    public float fitZoom() {
        return viewWidth <= 0 ? 1 : (viewWidth - 2 * gap) / PAGE_WIDTH;
    }

    public void resize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        baseZoom = fitZoom();
        zoom = baseZoom;
        layout();
    }

    /** Places the pages in a column at the current zoom. */
    public void layout() {
        if (pages == null) {
            return;
        }
        int y = gap;
        int width = 0;
        for (PdfPageItem page : pages) {
            page.scale = zoom;
            page.pageHeight = PAGE_HEIGHT;
            page.width = (int) (PAGE_WIDTH * zoom);
            page.height = (int) (PAGE_HEIGHT * zoom);
            page.left = gap;
            page.top = y;
            y += page.height + gap;
            width = Math.max(width, page.width + 2 * gap);
        }
        contentWidth = width;
        contentHeight = y;
        scrollTo(scroller.getCurrX(), scroller.getCurrY());
    }

    public int maxScrollX() {
        return Math.max(0, contentWidth - viewWidth);
    }

    public int maxScrollY() {
        return Math.max(0, contentHeight - viewHeight);
    }

    public void scrollTo(int x, int y) {
        x = Math.max(0, Math.min(x, maxScrollX()));
        y = Math.max(0, Math.min(y, maxScrollY()));
        scroller.forceFinished(true);
        scroller.startScroll(x, y, 0, 0, 0);
        scroller.computeScrollOffset();
        invalidate(false);
    }

    public void invalidate(boolean worker) {
        if (pageListener != null) {
            pageListener.onInvalidate(worker);
        }
    }

    public void cancelScroll() {
        scroller.forceFinished(true);
    }

    public PdfPageItem getPageItem(int index) {
        return pages == null || index < 0 || index >= pages.length ? null : pages[index];
    }

    /** The page under a view point, with the point in page coordinates; index -1 off the pages. */
    public PageHit hitTest(int x, int y) {
        PageHit hit = new PageHit();
        hit.index = -1;
        int cx = x + scroller.getCurrX();
        int cy = y + scroller.getCurrY();
        if (pages != null) {
            for (PdfPageItem page : pages) {
                if (cy < page.top + page.height + gap || page.index == pages.length - 1) {
                    hit.index = page.index;
                    hit.x = (cx - page.left) / page.scale;
                    hit.y = page.pageHeight - (cy - page.top) / page.scale;
                    break;
                }
            }
        }
        return hit;
    }

    public void gotoPage(int index) {
        PdfPageItem page = getPageItem(index);
        if (page != null) {
            scrollTo(scroller.getCurrX(), page.top - gap);
        }
    }

    /** Zooms to the given zoom (between the fitting zoom and four times it), keeping the point (x, y) in place. */
    public void zoomAt(float newZoom, float x, float y) {
        newZoom = Math.max(baseZoom, Math.min(newZoom, baseZoom * MAX_ZOOM_FACTOR));
        float factor = newZoom / zoom;
        int sx = (int) ((scroller.getCurrX() + x) * factor - x);
        int sy = (int) ((scroller.getCurrY() + y) * factor - y);
        zoom = newZoom;
        layout();
        scrollTo(sx, sy);
    }

    public void draw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        if (pages == null) {
            return;
        }
        int sx = scroller.getCurrX();
        int sy = scroller.getCurrY();
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
        for (PdfPageItem page : pages) {
            int top = page.top - sy;
            if (top > viewHeight || top + page.height < 0) {
                continue;
            }
            int left = page.left - sx;
            paint.setColor(Color.WHITE);
            canvas.drawRect(left, top, left + page.width, top + page.height, paint);
            paint.setColor(Color.DKGRAY);
            String number = String.valueOf(page.index + 1);
            canvas.drawText(number, left + (page.width - paint.measureText(number)) / 2, top + page.height / 2f, paint);
            if (pageListener != null) {
                pageListener.onDrawPage(canvas, page);
            }
            if (textHighlighter.page != null && textHighlighter.selectionStart == page.index) {
                textHighlighter.drawHighlight(canvas, page.matrix(0, 0), sx - 0, sy - 0);
            }
        }
        int shown = hitTest(viewWidth / 2, viewHeight / 2).index;
        if (shown != currentPage && pageListener != null) {
            currentPage = shown;
            pageListener.onPageChanged(shown);
        }
    }

    public void onTouch(MotionEvent event) {
        gestures.onTouchEvent(event);
    }

    public void release() {
        cancelScroll();
        if (renderer != null) {
            renderer.quit();
            renderer = null;
        }
        textHighlighter.clear();
        pages = null;
        document = null;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        cancelScroll();
        if (pageListener != null) {
            pageListener.onPointDown(e.getX(), e.getY());
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        scrollTo(scroller.getCurrX() + (int) dx, scroller.getCurrY() + (int) dy);
        if (pageListener != null) {
            pageListener.onScroll(dx, dy);
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        scroller.fling(scroller.getCurrX(), scroller.getCurrY(), (int) -vx, (int) -vy, 0, maxScrollX(), 0, maxScrollY());
        invalidate(false);
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (pageListener != null) {
            pageListener.onLinkScan();
            pageListener.onSingleTap(e.getX(), e.getY());
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return pageListener != null && pageListener.onDoubleTap(e.getX(), e.getY());
    }
}
