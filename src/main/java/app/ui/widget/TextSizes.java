/*
 * Fills static pixel sizes when a TextSizes is constructed; code reading the fields must run after
 * that, and each new instance overwrites them. Each text height is measured on one TextView that
 * is restyled four times, with the Orientation's second byte running 0 to 3 for the small, medium,
 * large and extra large field.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import app.layout.style.Orientation;
import app.ui.input.DisplayUtils;
import app.ui.input.ViewStyles;

/**
 * Line heights of the standard text styles and stroke widths, in pixels.
 */
public class TextSizes {
  public static int smallTextHeight;
  public static int mediumTextHeight;
  public static int largeTextHeight;
  public static int extraLargeTextHeight;

  public static int dividerStrokeWidth;

  public static int minSeparatorWeight;

  public static int listItemPadding;

  public static Typeface typeface;

  public TextSizes(Context context) {
    TextView textView = new TextView(context);

    ViewStyles.styleTextColor(textView, new Orientation((byte) 1, (byte) 0), -16777216);
    Paint.FontMetrics fontMetrics = textView.getPaint().getFontMetrics();

    // top is negative, so -top + bottom is the full font height; 18 dp is then added. For example,
    // top -20 and bottom 5 at density 2 give 25 + 36 = 61 px.
    smallTextHeight = (int) ((-fontMetrics.top + fontMetrics.bottom) + DisplayUtils.dpToPx(3 * 6));

    ViewStyles.styleTextColor(textView, new Orientation((byte) 1, (byte) 1), -16777216);
    fontMetrics = textView.getPaint().getFontMetrics();

    mediumTextHeight = (int) ((-fontMetrics.top + fontMetrics.bottom) + DisplayUtils.dpToPx(3 * 6));

    ViewStyles.styleTextColor(textView, new Orientation((byte) 1, (byte) 2), -16777216);
    fontMetrics = textView.getPaint().getFontMetrics();

    largeTextHeight = (int) ((-fontMetrics.top + fontMetrics.bottom) + DisplayUtils.dpToPx(3 * 6));

    ViewStyles.styleTextColor(textView, new Orientation((byte) 1, (byte) 3), -16777216);
    fontMetrics = textView.getPaint().getFontMetrics();

    extraLargeTextHeight = (int) ((-fontMetrics.top + fontMetrics.bottom) + DisplayUtils.dpToPx(3 * 6));

    minSeparatorWeight = (int) DisplayUtils.dpToPx(1);
    minSeparatorWeight = minSeparatorWeight >= 1 ? minSeparatorWeight : 1;

    dividerStrokeWidth = (int) DisplayUtils.dpToPx(1.5F);
    // Clamped to at least 2 px: at density 1, 1.5 dp truncates to 1 and is raised to 2.
    dividerStrokeWidth = dividerStrokeWidth >= 2 ? dividerStrokeWidth : 2;

    listItemPadding = (int) DisplayUtils.dpToPx(6);

    DisplayUtils.dpToPx(3);
    DisplayUtils.dpToPx(3);
    DisplayUtils.dpToPx(3);
  }
}
