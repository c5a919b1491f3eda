package app.wire.survey;

import app.layout.style.Insets;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;

/**
 * A ScreenItem as a screen shows it: the screen definition, its cell in a composite grid and its
 * run in a grid line; every inherited ScreenItem method still applies. The question models
 * (survey.screen.ScreenData) implement it.
 */
public interface ScreenGroup extends ScreenItem
{
  public int getColumnCount();
  public byte getLayoutMode();
  public boolean isCollapsed();
  public byte getDensity();
  public Insets getPadding();
  public boolean isScrollable();
  public Insets getOuterInsets();
  public Insets getInnerInsets();
  public Insets getMargin();
  public Orientation getOrientation();
  public byte getWeight();
  public int getRowCount();
  public Insets getInsets();
  public byte getSpacing();

  // The screen: type (also read as getType), id (the index among the screens of a question, read
  // under several names), question text and its look, search hint, border and colours.
  public byte getScreenType();
  public byte getType();
  public int getScreenId();
  public int getScreenKey();
  public int getStepId();
  public Settings2 getDimensions();
  public Metrics getColors();
  public String getQuestionText();
  public Orientation getQuestionStyle();
  public Insets getQuestionInsets();
  public Insets getQuestionPadding();
  public byte getAlign();
  public boolean hasBackground();
  public int getBackgroundColor();
  public boolean hasBorder();
  public int getBorderWidth();
  public byte getBorderStyle();
  public Orientation getSearchHint();
  public byte getBarcodeType();
  public boolean isTitleMultiLine();
  public byte getTitleAlignment();
  public Orientation getTitleFont();
  public boolean hasScrollTarget();
  public boolean isFrozen();
  public Object getFlag(int i);
  public boolean isFlagA();
  public boolean isFlagB();
  public int getColumnIndex();

  // The cell of a composite grid.
  public int getIndex();
  public Insets getMargins();
  public Orientation getPrimaryStyle();
  public Orientation getSecondaryStyle();
  public byte getStyleFlags();
  public int getHeightWeight();
  public byte getHeightMode();
  public int getWidthWeight();

  // The run in a grid line.
  public byte getHorizontalAlignment();
  public byte getCycleColumns();
  public byte getLayoutType();
  public byte getVerticalAlignment();
}
