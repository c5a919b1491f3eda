/*
 * A ShapeDrawable that draws its shape twice: first filled with its own paint, then outlined with
 * a copy of that paint set to stroke with the given color and width.
 */
package app.calendar.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class OutlinedShapeDrawable extends ShapeDrawable {
   public Paint defaultPaint;
   public Paint strokePaint;

   public OutlinedShapeDrawable(Shape shape, int strokeColor, float strokeWidth) {
      super(shape);
      this.defaultPaint = this.getPaint();
      // Copying the drawable's paint carries over its other settings, so only the style, width and
      // color differ.
      this.strokePaint = new Paint(this.defaultPaint);
      this.strokePaint.setStyle(Paint.Style.STROKE);
      this.strokePaint.setStrokeWidth(strokeWidth);
      this.strokePaint.setColor(strokeColor);
   }

   // fill first, then the outline on top
   @Override
   public void onDraw(Shape shape, Canvas canvas, Paint paint) {
      shape.draw(canvas, paint);
      shape.draw(canvas, this.strokePaint);
   }
}
