/*
 * Image span that draws its drawable centred vertically against the text's font metrics and
 * reports the text's metrics as the line size. getSize and draw share one drawable, which is held
 * weakly and fetched again only after it has been collected.
 */
package app.ssl.dialog;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

/**ImageSpan that keeps its drawable in a weak reference and draws it shifted
 * against the font metrics of the text.
 * */
public class DrawableSpan extends ImageSpan {
    public WeakReference<Drawable> drawableRef;

    public DrawableSpan(Drawable drawable) {
        super(drawable, ALIGN_BOTTOM);
    }

    /**
     * Calls getDrawable only when no reference was stored yet or the garbage collector has cleared
     * it.
     */
    public final Drawable getCachedDrawable() {
        Drawable drawable = null;

        if (drawableRef != null) {
            drawable = drawableRef.get();
        }
        if (drawable == null) {
            drawable = getDrawable();
            drawableRef = new WeakReference<>(drawable);
        }

        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();

        canvas.save();
        int imgHeight = b.getIntrinsicHeight();
        int fontAscent = paint.getFontMetricsInt().ascent;
        int fontDescent = paint.getFontMetricsInt().descent;
        // Starts from the offset that puts the drawable's bottom on the line bottom, then shifts
        // by half of height minus descent plus ascent. Ascent is negative, so height 40, ascent
        // -30 and descent 8 give (40 - 8 - 30) / 2 = 1.
        int transY = bottom - b.getBounds().bottom;
        transY += ((imgHeight - fontDescent) + fontAscent) / 2;

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();

        // When the layout asks for metrics, the text's own ascent, descent, top and bottom are
        // copied, so the line keeps the text's height rather than one taken from the image.
        if (fm != null) {
            Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
            fm.ascent = textMetrics.ascent;
            fm.descent = textMetrics.descent;
            fm.top = textMetrics.top;
            fm.bottom = textMetrics.bottom;
        }

        // The reported width is the right edge of the drawable's bounds, which equals its width
        // only when the bounds start at 0.
        return rect.right;
    }
}
