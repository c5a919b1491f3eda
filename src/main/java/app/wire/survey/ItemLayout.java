package app.wire.survey;

import app.api.query.FlagQuery;
import app.api.query.ObjectQuery;
import app.layout.style.Insets;
import app.core.survey.client.render.text.TextMeasurer;
import app.ui.input.ViewUtils;

/**
 * Exposes layout data for a question's items: alignment, visibility, required state, group
 * membership, borders, margins and insets. buildItemGrid returns a two-dimensional array of
 * HorizontalItem cells for a code and width, given a TextMeasurer and ViewUtils.
 */
public interface ItemLayout extends FlagQuery, ObjectQuery
{
  /**
   * Methods taking a byte look data up by code, and those taking an int look it up by item index.
   */
  public byte getLayoutCode(byte code);
  public byte getAlignment(int index);
  public byte getSpacing(byte code);
  public Insets getInsetsFor(byte code);
  public boolean isEnabledFor(byte code);
  public boolean hasFlag(byte code);
  public boolean isVisible(int index);
  public boolean isHidden(int index);
  public boolean isFilled(int index);
  public boolean matches(int index, int[] values);
  public Insets getGroupInsets(byte code);
  public byte getMappedCode(byte code);
  public boolean isRequired(int index);
  public int[] getIndexes(byte code);
  public byte getGroupId(int index);
  public boolean isGroupLayout(int index);
  public boolean isGroupItem(int index);
  public byte getGroupAlignment(byte code);
  public byte getGroupSpacing(byte code);
  public boolean hasBorder(int index);
  public int getBorderColor(int index);
  public byte getBorderStyle(int index);
  public Insets getMargins(int index);
  public HorizontalItem[][] buildItemGrid(byte code, short width, TextMeasurer fonts,
      ViewUtils viewUtils);
}
