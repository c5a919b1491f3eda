/*
 * Draws a five-pointed star outline centred in the view, with an inner radius half the outer one,
 * and places a TextRenderer label inside it. Both the star and the label are shifted down by the
 * same computed offset.
 */
package app.ui.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import app.layout.style.Orientation;
import app.ui.row.TextRenderer;

/**
 * Draws a five-pointed star outline with a label inside it.
 */
public class StarGauge extends View {

    public String text = "";
    public Paint paint;
    public byte mode;
    public Orientation style;
    public int textColor;
    public int color;

    public StarGauge(Context context) {
        super(context);
        setWillNotDraw(false);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
    }


    @Override
    public void onDraw(Canvas canvas) {



        int w = getWidth();
        int h = getHeight();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2f);

        int yOffset = h/2;

        int xOffset = w/2;

        Point pivot = new Point(xOffset, yOffset);
        // The outer radius is half the height, so the star's height follows the view height and
        // its width follows from that.
        int r = (int)(h/2f);

        double innerDist = 0.5;

        int innerR = (int)(r * innerDist);

        Path path = new Path();

        path.moveTo(pivot.x, pivot.y);
        // This is a downward shift, divided by 4 with int division. For h=100: pivot.y is 50, r is
        // 50, and r·sin(144°) is about 29 once truncated, so (100-79)/2/2 = 5.
        int yCorrection = (h - (pivot.y + (int)(r*Math.sin(Math.toRadians(144)))))/2/2;
        // alternate between outer and inner points every 36 degrees
        for(int i=0;i<=396;i+=36) {
            // Multiples of 72 (0, 72, …, 360) are outer tips and the others are inner corners.
            // Subtracting 90 puts the first tip at the top, and i=360 brings the path back to it.
            if(i % 72 == 0) {
                int xPoint = (int)(pivot.x + r * Math.cos(Math.toRadians(i-90)));
                int yPoint = (int)(pivot.y+yCorrection + r * Math.sin(Math.toRadians(i-90)));
                // The first tip starts the path; every later point is joined to the one before it.
                if (i == 0) {
                    path.moveTo(xPoint, yPoint);
                } else {
                    path.lineTo(xPoint, yPoint);
                }
            }
            else {

                int xPoint = (int)(pivot.x + innerR * Math.cos(Math.toRadians(i-90)));
                int yPoint = (int)(pivot.y+yCorrection + innerR * Math.sin(Math.toRadians(i-90)));
                path.lineTo(xPoint, yPoint);
            }
        }
        canvas.drawPath(path,paint);
        // The label is 80% of the outer radius wide and gets yCorrection, so it moves down with
        // the star.
        TextRenderer.drawLabel(
                getContext(),
                canvas,
                text,
                "",
                style,
                r*8/10,
                mode,
                textColor,
                "X.X",
                null,
                yCorrection,
                (byte)2,
                (byte)0,
                true,
                false
        );

    }

}
