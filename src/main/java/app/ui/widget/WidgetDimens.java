/*
 * Turns fixed dp values into whole pixels, truncated, and stores them in static fields when a
 * WidgetDimens is constructed; the fields hold 0 until then, and each new instance recomputes
 * them. Several differently named fields share one value, so a name gives no order of size.
 */
package app.ui.widget;

import app.layout.placeholder.Placeholder;
import app.ui.input.DisplayUtils;

/**
 * Standard values for widget dimensions, in pixels.
 */
public class WidgetDimens extends Placeholder {
  public static int cardWidth;

  public static int cornerRadius;

  /** Corner radius of the item and group backgrounds that ViewStyles.applyBackground draws. */
  public static int BACKGROUND_STYLE;

  /** The margin beside an option's check box, and the height of an option's button row. */
  public static int checkMargin;

  public static int lineHeight;

  public static int dialogMaxWidth;

  public static int dividerInset;

  public static int elevationHigh;

  public static int elevationLow;

  public static int gutterSmall;
  public static int gutterMedium;
  public static int gutterLarge;

  public static int iconPadding;

  public static int itemHeight;
  public static int minStrokeWidth;
  public static int rowMinHeight;
  public static int shadowDepth;
  public static int strokeWidth;
  public static int buttonHeight;
  public static int buttonMinHeight;

  public static int iconSize;

  public static int marginSmall;
  public static int marginMedium;
  public static int marginLarge;

  public static int paddingTiny;
  public static int paddingSmall;
  public static int paddingMedium;
  public static int paddingLarge;
  public static int paddingXLarge;
  public static int paddingXXLarge;
  public static int paddingHuge;
  public static int paddingMax;

  public static int spacingTiny;
  public static int spacingSmall;
  public static int spacingMicro;
  /** The width of a grid cell's frame. */
  public static int DEFAULT_STYLE;

  public WidgetDimens() {
    // At least 1 px: at density 0.75, 1 dp truncates to 0 and is raised to 1. dividerInset and
    // DEFAULT_STYLE follow the same rule.
    minStrokeWidth = Math.max((int) DisplayUtils.dpToPx(1), 1);

    // For example, 500 dp at density 2 is 1000 px.
    dialogMaxWidth = (int) DisplayUtils.dpToPx(500);

    itemHeight = (int) DisplayUtils.dpToPx(44);

    iconPadding = (int) DisplayUtils.dpToPx(3);
    gutterSmall = (int) DisplayUtils.dpToPx(3);
    checkMargin = (int) DisplayUtils.dpToPx(6);
    DisplayUtils.dpToPx(9);
    DisplayUtils.dpToPx(9);
    rowMinHeight = (int) DisplayUtils.dpToPx(48);
    DisplayUtils.dpToPx(6);
    DisplayUtils.dpToPx(8);
    DisplayUtils.dpToPx(6);
    DisplayUtils.dpToPx(8);

    dividerInset = Math.max((int) DisplayUtils.dpToPx(1), 1);
    DisplayUtils.dpToPx(6);

    // strokeWidth is a plain 2 dp with no minimum, unlike minStrokeWidth.
    strokeWidth = (int) DisplayUtils.dpToPx(2);

    // iconSize equals itemHeight at 44 dp; lineHeight and rowMinHeight are both 48 dp, and both
    // button heights are 38 dp.
    iconSize = (int) DisplayUtils.dpToPx(44);
    buttonHeight = (int) DisplayUtils.dpToPx(38);
    buttonMinHeight = (int) DisplayUtils.dpToPx(38);
    lineHeight = (int) DisplayUtils.dpToPx(48);

    cardWidth = (int) DisplayUtils.dpToPx(96);
    DisplayUtils.dpToPx(6);
    DisplayUtils.dpToPx(6);

    // gutterMedium, gutterLarge and all three margins are 3 dp, the same as gutterSmall.
    gutterMedium = (int) DisplayUtils.dpToPx(3);
    gutterLarge = (int) DisplayUtils.dpToPx(3);
    marginSmall = (int) DisplayUtils.dpToPx(3);
    marginMedium = (int) DisplayUtils.dpToPx(3);
    marginLarge = (int) DisplayUtils.dpToPx(3);
    spacingMicro = (int) DisplayUtils.dpToPx(3);

    paddingTiny = (int) DisplayUtils.dpToPx(3);
    paddingSmall = (int) DisplayUtils.dpToPx(6);
    paddingMedium = (int) DisplayUtils.dpToPx(9);
    paddingLarge = (int) DisplayUtils.dpToPx(12);
    paddingXLarge = (int) DisplayUtils.dpToPx(15);
    paddingXXLarge = (int) DisplayUtils.dpToPx(18);

    // paddingHuge and paddingMax are 6 dp, equal to paddingSmall and below paddingXXLarge.
    paddingHuge = (int) DisplayUtils.dpToPx(6);
    spacingTiny = (int) DisplayUtils.dpToPx(3);
    paddingMax = (int) DisplayUtils.dpToPx(6);
    spacingSmall = (int) DisplayUtils.dpToPx(3);
    DisplayUtils.dpToPx(2);
    DisplayUtils.dpToPx(2);
    DisplayUtils.dpToPx(48);
    DisplayUtils.dpToPx(2);

    cornerRadius = (int) DisplayUtils.dpToPx(4);
    // Copies the pixel value once, so later changes to cornerRadius do not reach BACKGROUND_STYLE.
    BACKGROUND_STYLE = cornerRadius;

    elevationLow = (int) DisplayUtils.dpToPx(2);
    shadowDepth = (int) DisplayUtils.dpToPx(3);
    // elevationLow, shadowDepth and elevationHigh rise as 2, 3 and 6 dp.
    elevationHigh = (int) DisplayUtils.dpToPx(6);

    DEFAULT_STYLE = Math.max((int) DisplayUtils.dpToPx(1), 1);

  }
}
