package app.wire.survey;

import app.layout.style.Insets;
import app.layout.style.Orientation;

/**
 * A ScreenItem with group layout settings: columns, rows, insets, margin, orientations, sorting
 * and spacing; every inherited ScreenItem method still applies.
 */
public interface ScreenGroup extends ScreenItem
{
  public int getColumnCount();
  public byte getLayoutMode();
  public boolean isCollapsed();
  public boolean isVisibleGroup();
  public int getMaxItems();
  public byte getAlignMode();
  public byte getDensity();
  public byte getPadding();
  public boolean isStacked();
  public boolean isScrollable();
  public boolean isExpanded();
  public boolean isWrapping();
  public Insets getOuterInsets();
  public Insets getInnerInsets();
  public Insets getMargin();
  public Orientation getOrientation();
  public Orientation getContentOrientation();
  public Orientation getLabelOrientation();
  public byte getWeight();
  public byte getSortMode();
  public int getRowCount();
  public boolean matchesName(String name);
  public Insets getInsets();
  public String getGroupTitle();
  public byte getSpacing();
}
