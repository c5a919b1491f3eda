/*
 * A span that applies a typeface, and optionally a style and a text size, to the paint for both
 * drawing and measuring, so text is laid out with the same metrics it is drawn with.
 */
package app.ui.spans;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceSpan extends MetricAffectingSpan {
    public final Typeface typeface;
    public final Integer style;
    public final Float textSize;

    public TypefaceSpan(final Typeface typeface, final Integer style, final Float textSize) {
        this.typeface = typeface;
        this.style = style;
        this.textSize = textSize;
    }

    /**
     * A null style uses the typeface as given, while a non-null one goes through Typeface.create;
     * a null size leaves the paint's size unchanged.
     */
    public final void applyToPaint(final TextPaint textPaint) {
        if (style != null) {
            textPaint.setTypeface(Typeface.create(typeface, style));
        } else {
            textPaint.setTypeface(typeface);
        }

        if (textSize != null) {
            textPaint.setTextSize(textSize);
        }
    }

    @Override
    public void updateDrawState(final TextPaint textPaint) {
        applyToPaint(textPaint);
    }

    @Override
    public void updateMeasureState(final TextPaint textPaint) {
        applyToPaint(textPaint);
    }
}
