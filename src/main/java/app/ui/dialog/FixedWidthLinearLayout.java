package app.ui.dialog;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * {@link LinearLayout} which allows to specify the maximum width of the layout.
 */
public class FixedWidthLinearLayout extends LinearLayout {

  public final int maxWidth;

  /**
   * Creates new {@link LinearLayout} with fixed maximum width.
   *
   * @param context context.
   * @param maxWidth maximum width of the layout.
   */
  public FixedWidthLinearLayout(Context context, int maxWidth) {
    super(context);
    this.maxWidth = maxWidth;
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int specWidth = MeasureSpec.getSize(widthMeasureSpec);
    // The width is clamped only when maxWidth is positive and below the offered size, and the
    // measure mode is kept. For example, maxWidth 600 with 1080 EXACTLY becomes 600 EXACTLY, while
    // an offer of 400 is left unchanged.
    if (maxWidth > 0 && maxWidth < specWidth) {
      int specMode = MeasureSpec.getMode(widthMeasureSpec);
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, specMode);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
