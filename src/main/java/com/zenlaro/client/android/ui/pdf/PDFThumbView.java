/*
 * Hosts a PdfThumbController and forwards drawing, resizing and touch input to it. It implements
 * the page and thumb listener callbacks, most of them as empty bodies. scrollToPage selects a
 * thumbnail and animates the controller's scroller to center it. computeScroll then keeps
 * requesting redraws through the controller's pageListener until that animation ends.
 */
package com.zenlaro.client.android.ui.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import app.ui.base.Marker2;
import app.pdf.render.PdfPageController;
import app.pdf.render.PdfPageItem;
import app.pdf.render.PdfThumbController;

public class PDFThumbView extends View implements PdfPageController.PageListener, PdfThumbController.ThumbListener {

    /**
     * Created in the constructor and set to null only by finalize; the framework callbacks check
     * for null before using it.
     */
    public PdfThumbController pageView;
    public Marker2 listener;

    public PDFThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageView = new PdfThumbController(context);
    }

    @Override
    public void computeScroll() {
        if (pageView == null)
            return;
        // While the scroller animation is still running, each frame asks for another redraw
        // through the worker path.
        if (pageView.scroller.computeScrollOffset()) {
            if (pageView.pageListener != null)
                pageView.pageListener.onInvalidate(true);
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Releases the controller's resources when the view is garbage-collected; nulling it makes
        // later callbacks return early.
        if (pageView != null) {
            pageView.release();
            pageView = null;
        }
        super.finalize();
    }

    @Override
    public void onDrawPage(Canvas canvas, PdfPageItem page) {

    }

    @Override
    public void onDrawOverlay(Canvas canvas, int[] begin, int[] end) {

    }

    @Override
    public void onPageChanged(int page_no) {

    }

    @Override
    public void onInvalidate(boolean worker) {
        // postInvalidate may be called from a non-UI thread, while invalidate must run on the UI
        // thread.
        if (worker)
            postInvalidate();
        else
            invalidate();
    }

    @Override
    public void onSingleTap(float x, float y) {

    }

    @Override
    public boolean onDoubleTap(float x, float y) {
        return false;
    }

    @Override
    public boolean onPointDown(float x, float y) {
        return false;
    }

    @Override
    public void onScroll(float dx, float dy) {

    }

    @Override
    public void onLinkScan() {

    }

    @Override
    public void onRenderStart() {

    }

    @Override
    public void onRenderEnd() {

    }

    @Override
    public void onBusyChanged(boolean busy) {

    }

    public void scrollToPage(int page_no) {
        PdfPageItem[] pages = pageView.pages;
        if (pages == null)
            return;
        // Out-of-range numbers are clamped: with 10 pages, -3 becomes 0 and 12 becomes 9. Example:
        // a thumbnail at left 600 with width 200 in a 1000-pixel view gives targetX 600 + 100 -
        // 500 = 200, reached over 1000 ms with no vertical movement.
        if (page_no < 0)
            page_no = 0;
        if (page_no >= pages.length)
            page_no = pages.length - 1;
        pageView.selectedIndex = page_no;
        // scroll so that the selected thumbnail ends up centered horizontally
        int targetX = pages[page_no].width / 2 + pages[page_no].left - pageView.viewWidth / 2;
        int currX = pageView.scroller.getCurrX();
        Scroller scroller = pageView.scroller;
        scroller.startScroll(scroller.getCurrX(), pageView.scroller.getCurrY(), targetX - currX, 0, 1000);
        if (pageView.pageListener != null)
            pageView.pageListener.onInvalidate(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (pageView == null)
            return;
        pageView.draw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (pageView == null)
            return;
        pageView.resize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pageView == null)
            return false;
        // Every event is consumed, so later events of the same gesture keep arriving here.
        pageView.onTouch(event);
        return true;
    }

    public void setPDFViewEventListener(Marker2 listener) {
        this.listener = listener;
    }
}
