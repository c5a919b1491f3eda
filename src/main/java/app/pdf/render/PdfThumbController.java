package app.pdf.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;

/**
 * The page controller of the thumbnail strip: small pages in a row, the selected one framed; a tap
 * on a thumbnail selects it and tells the owner.
 */
public class PdfThumbController extends PdfPageController {

    /** What the strip's view is told besides the page events. */
    public interface ThumbListener {
    }

    public int selectedIndex;
    public View owner;

    public PdfThumbController(Context context) {
        super(context);
    }

    public void load(Document document, int gap, int backgroundColor, PageListener listener) {
        this.gap = gap;
        this.backgroundColor = backgroundColor;
        open(document, listener);
    }

    public void setSize(int width, int height) {
        resize(width, height);
    }

    /** Thumbnails fill the strip's height. */
    @Override
    public float fitZoom() {
        return viewHeight <= 0 ? 0.1f : (viewHeight - 2 * gap) / PAGE_HEIGHT;
    }

    @Override
    public void layout() {
        if (pages == null) {
            return;
        }
        int x = gap;
        for (PdfPageItem page : pages) {
            page.scale = zoom;
            page.pageHeight = PAGE_HEIGHT;
            page.width = (int) (PAGE_WIDTH * zoom);
            page.height = (int) (PAGE_HEIGHT * zoom);
            page.left = x;
            page.top = gap;
            x += page.width + gap;
        }
        contentWidth = x;
        contentHeight = viewHeight;
        scrollTo(scroller.getCurrX(), 0);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        PdfPageItem selected = getPageItem(selectedIndex);
        if (selected != null) {
            paint.setColor(Color.BLUE);
            paint.setStyle(android.graphics.Paint.Style.STROKE);
            int left = selected.left - scroller.getCurrX();
            canvas.drawRect(left, selected.top, left + selected.width, selected.top + selected.height, paint);
            paint.setStyle(android.graphics.Paint.Style.FILL);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        return super.onScroll(e1, e2, dx, 0);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        int x = (int) e.getX() + scroller.getCurrX();
        if (pages != null) {
            for (PdfPageItem page : pages) {
                if (x >= page.left && x < page.left + page.width) {
                    selectedIndex = page.index;
                    invalidate(false);
                    break;
                }
            }
        }
        return super.onSingleTapConfirmed(e);
    }

    public void close() {
        release();
    }
}
