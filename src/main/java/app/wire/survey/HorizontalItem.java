/*
 * Carries one answer's cell in a horizontal row: widths, alignment, group insets and spacing, plus
 * the answer and value text it shows. The constructors range from a bare sort entry to a fully
 * measured cell, and the long ones all end in the fifteen-argument form. measureWidth sizes a cell
 * as the wider of two texts. compareTo orders items by group position, then by their two texts.
 */
package app.wire.survey;

import app.layout.style.Insets;
import app.layout.style.Orientation;
import app.list.sort.Orderable;
import app.core.survey.client.render.text.TextMeasurer;
import app.util.ByteUtils;
import image.header.StringUtils2;

public class HorizontalItem implements Orderable
{
  public final int itemIdx;
  public int layoutWidth;
  public int valueItemWidth;
  public final byte groupPos;
  public byte alignment;
  public byte fillViewport;
  public final String answerText;
  public final String valueText;
  public final boolean visible;
  /**
   * Stays -1 unless a constructor that takes a pending flag sets it.
   */
  public byte pendingFlag = -1;
  public Insets leftGroup, rightGroup;

  public boolean leftEnabled, rightEnabled;
  public byte spacing;
  /** The answer kind; -2 closes the row after this item. */
  public byte breakMode;
  /** 1 or 2 when the item takes a share of its row's free space. */
  public byte sizing;

  public HorizontalItem(int itemIdx, byte groupPos, String answerText, String valueText,
      boolean visible)
  {
    this.itemIdx = itemIdx;
    this.groupPos = groupPos;
    this.answerText = answerText;
    this.valueText = valueText;
    this.visible = visible;
  }

  /** A sort entry for a group member: answer text, sort key and the group's sort order. */
  public HorizontalItem(int itemIdx, String answerText, byte groupPos, String valueText,
      byte sortOrder)
  {
    // Any non-zero sort order makes the entry visible, and compareTo then compares value text
    // before answer text.
    this(itemIdx, groupPos, answerText, valueText, sortOrder != 0);
  }

  /** A layout cell measured by the answer list. */
  public HorizontalItem(int itemIdx, byte pendingFlag, int layoutWidth, int valueItemWidth,
      String answerText, byte textStyle, byte alignment, String valueText, byte breakMode,
      byte sizing, Insets leftGroup, Insets rightGroup, boolean leftEnabled,
      boolean rightEnabled, byte spacing)
  {
    // groupPos and fillViewport are fixed at 0 and visible at true, so all measured cells compare
    // within the same group; breakMode and sizing are set after delegation.
    this(itemIdx, pendingFlag, layoutWidth, valueItemWidth, (byte)0, alignment, (byte)0,
        answerText, valueText, true, leftGroup, rightGroup, leftEnabled, rightEnabled, spacing);
    this.breakMode = breakMode;
    this.sizing = sizing;
  }

  public HorizontalItem(int itemIdx, byte pendingFlag, int layoutWidth,
      int valueItemWidth, byte groupPos, byte alignment,
      byte fillViewport, String answerText, String valueText, boolean visible,
      Insets leftGroup, Insets rightGroup, boolean leftEnabled, boolean rightEnabled,
      byte spacing)
  {
    this.itemIdx = itemIdx;
    this.layoutWidth = layoutWidth;
    this.valueItemWidth = valueItemWidth;
    this.groupPos = groupPos;
    this.alignment = alignment;
    this.fillViewport = fillViewport;
    this.answerText = answerText;
    this.valueText = valueText;
    this.visible = visible;
    this.pendingFlag = pendingFlag;
    this.leftGroup = leftGroup;
    this.rightGroup = rightGroup;
    this.leftEnabled = leftEnabled;
    this.rightEnabled = rightEnabled;
    this.spacing = spacing;
  }

  public static int measureWidth(String text1, Orientation orient1, String text2,
      Orientation orient2, TextMeasurer fonts)
  {
    // When both texts are blank the width is 0 and no measuring is done.
    if (StringUtils2.isBlank(text1) && StringUtils2.isBlank(text2))
      return 0;
    text1 = ByteUtils.normalizeText(text1);
    text2 = ByteUtils.normalizeText(text2);
    int width1 = fonts.getTextWidth(text1, orient1);
    int width2 = fonts.getTextWidth(text2, orient2);
    // The cell needs the wider text; e.g. widths 40 and 55 give 55.
    return width1 > width2 ? width1 : width2;
  }

  public int compareTo(Object compObj)
  {
    if (compObj == null || !(compObj instanceof HorizontalItem))
      return 0;
    HorizontalItem item = (HorizontalItem)compObj;
    if (item.groupPos != this.groupPos)
      return (short)this.groupPos - (short)item.groupPos;
    for (int x = 0; x < 2; x++)
    {
      // A visible item compares value text on the first pass and answer text on the second, and a
      // hidden item reverses that order; only this item's visibility chooses.
      boolean doAnswer = this.visible == (x == 0);
      String str1 =  null;
      String str2 = null;

      if (doAnswer)
      {
        str1 = this.valueText;
        str2 = item.valueText;
      }
      else
      {
        str1 = this.answerText;
        str2 = item.answerText;
      }
      int r = StringUtils2.compareSafe(str1, str2);
      if (r != 0)
        return r;
    }
    return 0;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    // Value text, insets and spacing are left out of the printed form.
    sb.append("HorizontalGroupItem[");
    sb.append(new StringBuffer().append("itemIdx:").append(this.itemIdx).toString());
    sb.append(", answerText: " + this.answerText);
    sb.append(", layoutWidth:" + this.layoutWidth);
    sb.append(", valueItemWidth:" + this.valueItemWidth);
    sb.append(", alignment:" + this.alignment);
    sb.append(", fillViewport:" + this.fillViewport);
    sb.append(", groupPos: " + this.groupPos);
    return sb.toString();
  }

}
