/*
 * Draws a ring gauge: a full-circle track in trackColor, then a progressColor arc whose sweep is
 * value's share of maxValue, both with butt caps. The ring is sized from the view height and
 * centred horizontally. When valueText is not blank, a label with unitText is drawn through
 * TextRenderer at 80% of the ring's diameter.
 */
package app.ui.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import app.layout.style.Orientation;
import app.ui.row.TextRenderer;
import image.header.StringUtils2;

/**
 * Draws a full circle track with an arc for the current value, starting at the top.
 */
public class CircularGauge extends View {

    public int trackColor;
    public int progressColor;
    public int strokeWidth;

    public float value = 0;
    public float maxValue = 100;

    public String valueText = "";
    public String unitText = "";

    public Orientation textStyle;
    public byte textMode;
    public int textColor;

    public CircularGauge(Context context) {
        super(context);
        setWillNotDraw(false);
    }


    @Override
    public void onDraw(Canvas canvas) {

        int w = getWidth();
        int h = getHeight();

        // Three stroke widths are reserved vertically: half a stroke at each edge for the stroke
        // itself and the rest as margin. For example, h=100 and strokeWidth=10 give a diameter of
        // 70.
        int padding = 3*strokeWidth;

        int diameter = h-padding;

        // This is the fraction of a full turn, truncated to an int; value 25 of maxValue 100 gives
        // 90 degrees.
        int arcAngle = (int)((value-0) / (maxValue-0) * 360);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.BUTT);

        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(trackColor);

        float startAngle = 0;
        float sweepAngle = 360;
        // This reduces to (w-diameter)/2, which centres the ring; with w=200 and the numbers
        // above, left is 65 and right is 135.
        float left = (w-strokeWidth-diameter)/2f + strokeWidth/2f;
        float right = left+diameter;
        // startAngle is 0 at this point, so top is 1.5 strokes down (15 in the example) and bottom
        // is 85.
        float top = startAngle + strokeWidth*3/2f;
        float bottom = startAngle + diameter + strokeWidth*3/2f;

        RectF rect = new RectF(left, top, right, bottom);

        canvas.drawArc(rect, startAngle, sweepAngle, false, paint);

        paint.setColor(progressColor);

        // Android measures arc angles clockwise from three o'clock, so -90 starts the progress arc
        // at twelve o'clock.
        canvas.drawArc(rect, startAngle-90, arcAngle, false, paint);

        if (!StringUtils2.isBlank(valueText)) {
            TextRenderer.drawLabel(
                getContext(),
                canvas,
                valueText,
                unitText,
                textStyle,
                (int)(right-left)*8/10,
                textMode,
                textColor,
                "XX.X",
                "%",
                0,
                (byte)2,
                (byte)0,
                true,
                false
            );
        }


    }
}
