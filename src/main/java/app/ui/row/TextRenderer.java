/*
 * Draws a label onto a canvas: a base text, an optional smaller appended text and an optional
 * stroked arrow, all scaled to fit a given dimension. drawLabel measures hint strings, or the
 * texts themselves, at default font sizes with measureTextBounds, derives one scale factor from
 * their combined width and caps the resulting font sizes. It builds paints through createPaint,
 * places both texts by horizontal and vertical alignment, and then strokes a rotated chevron path.
 * The static textBounds rectangle is shared scratch storage that every drawLabel call overwrites.
 */
package app.ui.row;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import app.connect.SplashScreenConfig;
import app.layout.style.Orientation;
import app.ui.input.ViewStyles;
import image.header.StringUtils2;

public class TextRenderer {

    public static final Typeface boldTypeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
    /**
     * Holds the base text's glyph bounds from the most recent drawLabel call, since each call
     * writes into this same instance.
     */
    public static final Rect textBounds = new Rect();

    /**
     * drawLabel uses this for both the base and the appended text, so the two differ only in size.
     */
    public static Paint createPaint(float sizePixels, Orientation orientation) {
        Paint paint = new Paint();
        paint.setColor(orientation.color);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(sizePixels);
        paint.setTypeface(ViewStyles.createTypeface(orientation));
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * measures the hint text if given, otherwise the text itself
     */
    public static Rect measureTextBounds(String baseText, Orientation orientation, String maximumText, float sizePixels) {
        // No color is set because this paint only measures.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(ViewStyles.createTypeface(orientation));
        paint.setTextSize(sizePixels);
        Rect textBounds = new Rect();
        // A non-blank hint takes priority so the label is sized for its widest expected content;
        // when both strings are blank the empty Rect (width and height 0) is returned.
        if (StringUtils2.isBlank(maximumText)) {
            if (!StringUtils2.isBlank(baseText)) {
                paint.getTextBounds(baseText, 0, baseText.length(), textBounds);
            }
        } else {
            paint.getTextBounds(maximumText, 0, maximumText.length(), textBounds);
        }
        return textBounds;
    }

    public static int spacingWidth(String baseText) {
        // Half of one converted unit, truncated by the int cast, so 3 px gives 1; blank text gets
        // no spacing at all.
        return StringUtils2.isBlank(baseText) ? 0 : (int) (ViewStyles.toPixels((byte) 1) / 2f);
    }

    public static void drawLabel(Context context, Canvas canvas, String baseText, String appendText, Orientation orientation, int constraintDim, byte type, int arrowColor, String baseHint, String appendHint, int centerYOffset, byte textAlignment, byte arrowAlignment, boolean hasExtension, boolean appendRight) {
        // Blank text becomes "" so the later measureText, getTextBounds and length calls get a
        // real string.
        if (StringUtils2.isBlank(baseText)) {
            baseText = "";
        }
        if (StringUtils2.isBlank(appendText)) {
            appendText = "";
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Point point = new Point(width / 2, height / 2 + centerYOffset);

        // Any non-zero type draws an arrow; types 2 to 5 also choose a rotation below.
        boolean baseArrow = type != 0;

        float defaultMaximumPixels = SplashScreenConfig.getFontSize(orientation.vertical);
        // The appended text is drawn at two thirds of the base size.
        float scaledDefaultPixels = defaultMaximumPixels * 2 / 3;
        Rect baseMaximum = measureTextBounds(baseText, orientation, baseHint, defaultMaximumPixels);
        Rect appendMaximum = measureTextBounds(appendText, orientation, appendHint, scaledDefaultPixels);

        float baseArrowSpacePixels = 0f;
        if (baseArrow) {
            // With an extension the arrow takes the full base text height, otherwise 90% of it,
            // truncated to whole pixels.
            baseArrowSpacePixels = hasExtension ? baseMaximum.height() : (int) ((float) baseMaximum.height() * 0.9f);
        }


        // The gap reserved next to the arrow is a quarter of the arrow space.
        float normalArrowSpacePixels = baseArrowSpacePixels / 4;

        // width of maximum characters
        int baseTextWidth = baseMaximum.width();
        int appendTextWidth = appendMaximum.width();
        float combinedWidthPixels = (float) appendTextWidth + baseTextWidth + baseArrowSpacePixels + normalArrowSpacePixels;

        int heightPixels = baseMaximum.height() > appendMaximum.height() ? baseMaximum.height() : appendMaximum.height();
        // The divisor is the larger of the combined width and the tallest text, so wide labels
        // scale by width; for example constraintDim 200 with width 400 and height 50 gives
        // fontScale 0.5.
        float fontScale = (float) constraintDim / (combinedWidthPixels < (float) (heightPixels) ? (float) (heightPixels) : combinedWidthPixels);

        // scaled sizes, font sizes capped at the maximum font size
        float basePixels = defaultMaximumPixels * fontScale;
        float maximumBasePixels = SplashScreenConfig.getMaxFontSize(orientation.vertical);
        float appendPixels = scaledDefaultPixels * fontScale;
        float maximumAppendPixels = SplashScreenConfig.getMaxFontSize(orientation.vertical) * 2f / 3f;
        // Only the two font sizes are capped, the appended cap being two thirds of the base cap;
        // the arrow size and spacing scale by the uncapped fontScale. For example basePixels 60
        // with a cap of 48 becomes 48.
        Float[] constrainedMaximumPixels = new Float[]{basePixels > maximumBasePixels ? maximumBasePixels : basePixels, appendPixels > maximumAppendPixels ? maximumAppendPixels : appendPixels, fontScale * baseArrowSpacePixels, (fontScale * normalArrowSpacePixels)};
        float scaledBasePixels = constrainedMaximumPixels[0];
        float scaledAppendPixels = constrainedMaximumPixels[1];
        float arrowSizeScaledPixels = constrainedMaximumPixels[2];
        float spacingScaledPixels = constrainedMaximumPixels[3];

        Paint basePaint = createPaint(scaledBasePixels, orientation);
        Paint appendPaint = createPaint(scaledAppendPixels, orientation);

        // These widths come from the actual texts, not the hints, at the capped sizes.
        float contentScaledBaseTextWidthPixels = basePaint.measureText(baseText);
        float contentScaledAppendTextWidthPixels = appendPaint.measureText(appendText);

        // Android reports ascent as negative, so this sum is usually negative rather than a
        // positive height.
        float baseLabelHeightPixels = (basePaint.descent() + basePaint.ascent());
        float appendLabelHeightPixels = (appendPaint.descent() + appendPaint.ascent());

        // text drawing
        float baseXPixels;
        float appendXPixels;

        // text alignment: left, right or center within canvas
        if (textAlignment == 0) {
            // left
            baseXPixels = appendRight ? spacingWidth(appendText) + contentScaledAppendTextWidthPixels : 0f;
            // With appendRight the appended text is drawn first at x 0, and the base text follows
            // it after one spacing width.
            appendXPixels = appendRight ? 0f : baseXPixels + contentScaledBaseTextWidthPixels + spacingWidth(appendText);
        } else if (textAlignment == 1) {
            // right
            baseXPixels = width - ((appendRight ? contentScaledBaseTextWidthPixels + arrowSizeScaledPixels : contentScaledBaseTextWidthPixels + contentScaledAppendTextWidthPixels + arrowSizeScaledPixels) + spacingScaledPixels);
            appendXPixels = appendRight ? baseXPixels - spacingWidth(appendText) - contentScaledAppendTextWidthPixels : baseXPixels + contentScaledBaseTextWidthPixels + spacingWidth(appendText);
        } else {
            // center
            float contentWidth = contentScaledBaseTextWidthPixels + contentScaledAppendTextWidthPixels + arrowSizeScaledPixels + spacingScaledPixels;
            if (appendRight) {
                appendXPixels = point.x - contentWidth / 2f;
                baseXPixels = spacingWidth(appendText) + appendXPixels + contentScaledAppendTextWidthPixels;
            } else {
                // The whole run of texts, arrow and spacing is centered on point.x.
                baseXPixels = point.x - contentWidth / 2f;
                appendXPixels = baseXPixels + contentScaledBaseTextWidthPixels + spacingWidth(appendText);
            }
        }

        // horizontal offset of the arrow from the canvas center
        float arrowOffsetX = (contentScaledBaseTextWidthPixels + spacingWidth(appendText) + contentScaledAppendTextWidthPixels + spacingScaledPixels) / 2f;

        Rect bounds = textBounds;
        // bounds.top is negative for glyphs that rise above the baseline.
        basePaint.getTextBounds(baseText, 0, baseText.length(), bounds);
        int baseYPosition;
        if (arrowAlignment == 1) {
            // Alignment 1 puts the top of the glyphs on the top edge.
            // Alignment 2 puts the baseline on the bottom edge.
            baseYPosition = -bounds.top;
        } else if (arrowAlignment == 2) {
            baseYPosition = height;
        } else {
            // Centers the glyph box on point.y: with point.y 100, top -30 and bottom 0,
            // exactCenterY is -15, so the baseline lands at 115.
            baseYPosition = (int) ((point.y) - bounds.exactCenterY());
        }

        if (!StringUtils2.isBlank(baseText)) {
            canvas.drawText(baseText, baseXPixels, baseYPosition, basePaint);
        }
        // For "%" the baseline moves by a third of baseLabelHeightPixels, which shifts it up when
        // that sum is negative.
        if (!StringUtils2.isBlank(appendText)) {
            // position between label center and base of label
            canvas.drawText(appendText, appendXPixels, appendText.equals("%") ? baseYPosition + (int) ((baseLabelHeightPixels) / 3) : baseYPosition, appendPaint);
        }

        if (type != 0) {
            Paint arrowPaint = new Paint();
            arrowPaint.setStyle(Paint.Style.STROKE);
            arrowPaint.setAntiAlias(true);
            arrowPaint.setStrokeCap(Paint.Cap.ROUND);
            // This width is replaced by the inset before anything is drawn.
            float strokeWidth = arrowPaint.getStrokeWidth() * 1.5f;
            arrowPaint.setStrokeWidth(strokeWidth);
            arrowPaint.setColor(arrowColor);

            int rotate = 0;
            // Type 1, and any type not listed, keeps the arrow unrotated.
            if (type == 2) {
                rotate = 35;
            } else if (type == 3) {
                rotate = 90;
            } else if (type == 4) {
                rotate = 135;
            } else if (type == 5) {
                rotate = 180;
            }


            int d = (int) (arrowSizeScaledPixels);
            // The inset serves as both stroke width and margin so the rounded caps stay inside the
            // box; for d 24, inset is 4 and r is 20, giving points (4,14), (14,4), (24,14) and
            // (14,24).
            float inset = d / 6f;
            strokeWidth = inset;
            arrowPaint.setStrokeWidth(strokeWidth);

            float r = (int) (d - inset);

            // arrow head: two strokes meeting at the top point, plus the shaft
            Path inequality = new Path();
            float[] v1 = new float[]{inset, r / 2f + inset};
            float[] v2 = new float[]{r / 2f + inset, inset};
            float[] v3 = new float[]{r + inset, r / 2f + inset};
            float[] v4 = new float[]{r / 2f + inset, r + inset};
            // Strokes an upward chevron v1 to v2 to v3, then moves back to the tip and draws the
            // shaft down to v4.
            inequality.moveTo(v1[0], v1[1]);
            inequality.lineTo(v2[0], v2[1]);
            inequality.lineTo(v3[0], v3[1]);
            inequality.moveTo(v2[0], v2[1]);
            inequality.lineTo(v4[0], v4[1]);

            RectF bounds_ = new RectF();
            Matrix matrix = new Matrix();
            // Rotation is about the origin, so the bounds are computed afterwards to re-center the
            // rotated path.
            matrix.postRotate(rotate, 0, 0);
            inequality.transform(matrix);
            inequality.computeBounds(bounds_, true);

            // as arrow image, centered
            inequality.offset(canvas.getWidth() / 2 - bounds_.width() / 2 - bounds_.left + arrowOffsetX, canvas.getHeight() / 2 - bounds_.height() / 2 - bounds_.top + centerYOffset);
            canvas.drawPath(inequality, arrowPaint);
        }
    }
}
