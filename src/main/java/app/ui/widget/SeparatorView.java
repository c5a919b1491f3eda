/*
 * Draws one straight line across the view: vertical when the view is taller than wide, horizontal
 * otherwise. Its thickness comes from a weight code turned into pixels, and its pattern from a
 * style code turned into a DashPathEffect. onMeasure sets the height from both, and the setters
 * change the paint or effect and then request a redraw.
 */
package app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.PaintDrawable;
import android.util.DisplayMetrics;
import android.view.View;

public class SeparatorView extends View {

  public Paint paint;
  public Path path;
  public PathEffect pathEffect;
  public int color;
  public int strokeWidth;
  public byte style;

  public SeparatorView(Context context) {
    super(context);

    this.setContentDescription("SeparatorView");

    strokeWidth = weightToPixels((byte) 1);

    style = 0;

    color = Color.RED;

    setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(strokeWidth);
    paint.setColor(color);

    path = new Path();

    pathEffect = new DashPathEffect(new float[]{0, 0, 0, 0}, 0);
  }

  /**
   * Maps weights 0, 1 and 2 to twice 1, 2 and 3 dp; any other weight gives 0 px. At density 2,
   * weight 1 gives 4 × 2 = 8 px.
   */
  public final int weightToPixels(byte weight) {
    switch (weight) {
      case 0:
        return dpToPx(1) * 2;
      case 1:
        return dpToPx(2) * 2;
      case 2:
        return dpToPx(3) * 2;
      default:
        return 0;
    }
  }

  public final int dpToPx(int dp) {
    // Uses the system display metrics, not the view's context, and truncates, so 1 dp at density
    // 1.5 gives 1 px.
    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
    return (int) (dp * displayMetrics.density);
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    paint.setPathEffect(pathEffect);

    int height = getMeasuredHeight();
    int width = getMeasuredWidth();

    if (height > width) {
      // draw vertical
      path.moveTo(0, 0);
      path.lineTo(0, height);
      canvas.drawPath(path, paint);
    } else {
      // draw horizontal
      path.moveTo(0, 0);
      path.lineTo(width, 0);
      canvas.drawPath(path, paint);
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    if (style != 0) {
      // The stroke is centred on y = 0, so only its lower half lies inside the view; a height of
      // strokeWidth / 2 fits that half, e.g. 4 px for an 8 px stroke. Style 0, the default, gives
      // height 0.
      setMeasuredDimension(getMeasuredWidth(), strokeWidth / 2);
    } else {
      setMeasuredDimension(getMeasuredWidth(), 0);
    }
  }

  @SuppressWarnings("unused")
  public void setSeparatorBackgroundColor(int color) {
    setBackgroundColor(color);
  }

  @SuppressWarnings("unused")
  public void setSeparatorBackgroundDrawable(PaintDrawable drawable) {
    setBackground(drawable);
  }

  @SuppressWarnings("unused")
  public void setSeparatorColor(int color) {
    paint.setColor(color);
    postInvalidate();
  }

  @SuppressWarnings("unused")
  public void setSeparatorStyle(byte style) {

    // Style 3 dashes are sized from the current strokeWidth, so set the weight first; styles other
    // than 1 to 3 keep the old effect. Only a redraw is requested, so the height from onMeasure
    // changes on the next layout pass.
    if(style == 1) {
      this.pathEffect = new DashPathEffect(new float[]{0, 0, 0, 0}, 0);
      this.style = style;
    } else if(style == 2) {
      // draw dotted
      int dotSize = dpToPx(5);
      this.pathEffect = new DashPathEffect(new float[]{dotSize, dotSize, dotSize, dotSize}, 0);
      this.style = style;
    } else if(style == 3) {
      // draw dashes
      this.pathEffect = new DashPathEffect(new float[]{this.strokeWidth / 2, this.strokeWidth / 2, this.strokeWidth / 2, this.strokeWidth / 2}, 0);
      this.style = style;
    } else {
      this.style = style;
    }

    postInvalidate();
  }

  @SuppressWarnings("unused")
  public void setSeparatorVisibility(boolean visible) {
    if(visible) {
      setVisibility(View.VISIBLE);
    } else {
      setVisibility(View.GONE);
    }
  }

  @SuppressWarnings("unused")
  public void setSeparatorWeight(byte weight) {
    this.strokeWidth = weightToPixels(weight);
    paint.setStrokeWidth(strokeWidth);
    postInvalidate();
  }
}
