/*
 * Represents one survey answer item with its layout data and value, and serves that data through
 * IntQuery getters that ignore their id argument. The first constructor builds an unlocked item
 * with a hint and a required flag. The second builds a locked sort entry with a sort key and
 * index, no hint, and not required. ItemSplit only shows unlocked items with a value, and
 * toItemArray turns its Vectors into arrays.
 */
package app.wire.survey;

import app.api.query.IntQuery;
import app.layout.style.Insets;
import app.layout.style.Orientation;
import app.list.sort.Orderable;
import image.header.StringUtils2;

import java.util.Vector;

public class SurveyItem implements Orderable, IntQuery
{
  public final int itemId;
  public final short groupPos;
  public final String answerText;
  public final boolean fillViewport;
  public final short alignment;
  public final int layoutWidth;
  public final byte valueWidth;
  public Object value;
  public final String itemLabel;
  public final Orientation itemType;
  public final String hint;
  public final boolean required;

  /**
   * Only the sort-entry constructor sets this; ItemSplit keeps locked items out of its visible
   * list.
   */
  public boolean locked = false;
  /**
   * Stays -1 unless the sort-entry constructor sets it; getMode and getStep return these two
   * fields.
   */
  public byte sortKey = -1;
  public int sortIndex = -1;



  public SurveyItem(int itemId, short groupPos, String answerText,
      boolean fillViewport, short alignment, int layoutWidth, byte valueWidth,
      Object value, String itemLabel, Orientation itemType,
      String hint, boolean required)
  {
    this.itemId = itemId;
    this.groupPos = groupPos;
    this.answerText = answerText;
    this.fillViewport = fillViewport;
    this.alignment = alignment;
    this.layoutWidth = layoutWidth;
    this.valueWidth = valueWidth;
    this.value = value;
    this.itemLabel = itemLabel;
    this.itemType = itemType;
    this.hint = hint;
    this.required = required;
  }

  public int compareTo(Object compObj)
  {
    if (compObj == null || !(compObj instanceof SurveyItem))
      return 0;

    SurveyItem comp = (SurveyItem)compObj;
    // Alignment decides first; e.g. 1 against 4 gives -3, so alignment 1 sorts first.
    if (comp.alignment != this.alignment)
      return this.alignment - comp.alignment;

    for (int x = 0; x < 2; x++)
    {
      // When fillViewport is true, answer text is compared first and the label second; otherwise
      // the label comes first. Only this item's flag chooses.
      boolean doAnswer = this.fillViewport == (x == 0);
      String str1 =  null;
      String str2 = null;

      if (doAnswer)
      {
        str1 = comp.answerText;
        str2 = this.answerText;
      }
      else
      {
        str1 = comp.itemLabel;
        str2 = this.itemLabel;
      }
      // The locals are swapped, but passing this item first keeps the order ascending.
      int r = StringUtils2.compareSafe(str2, str1);
      if (r != 0)
        return r;
    }
    return 0;
  }

  public SurveyItem(int itemId, short groupPos, String answerText,
      boolean fillViewport, short alignment, int layoutWidth, byte valueWidth,
      Object value, String itemLabel, Orientation itemType,
      byte sortKey, int sortIndex)
  {
    this.itemId = itemId;
    this.groupPos = groupPos;
    this.answerText = answerText;
    this.fillViewport = fillViewport;
    this.alignment = alignment;
    this.layoutWidth = layoutWidth;
    this.valueWidth = valueWidth;
    this.value = value;
    this.itemLabel = itemLabel;
    this.itemType = itemType;
    this.sortKey = sortKey;
    this.sortIndex = sortIndex;
    this.locked = true;

    this.hint = null;
    this.required = false;
  }

  public Object getRaw(int id)
  {
    return this.value;
  }

  public Orientation getAxis(int id)
  {
    return this.itemType;
  }

  public Insets getPadding(int id)
  {
    // Padding and margin are fixed constants whatever the id.
    return Insets.ZERO;
  }

  public Insets getMargin(int id)
  {
    return Insets.TWO;
  }

  public byte getMode(int id)
  {
    return this.sortKey;
  }

  public byte getPrecision(int id)
  {
    return 3;
  }

  public int getStep(int id)
  {
    return this.sortIndex;
  }

  public String getHeader(int id)
  {
    return this.itemLabel;
  }

  public byte getAccent(int id)
  {
    return 0;
  }

  public int getWidth(int id)
  {
    return 0;
  }

  /** A survey item carries no style byte of its own. */
  public byte getStyle(int id)
  {
    return 0;
  }

  public static SurveyItem[] toItemArray(Vector entryVec)
  {
    // An empty Vector yields a new zero-length array.
    if (entryVec.size() == 0)
      return new SurveyItem[0];
    SurveyItem[] itemArray = new SurveyItem[entryVec.size()];
    for (int i = 0; i < itemArray.length; i++)
      itemArray[i] = (SurveyItem) entryVec.get(i);
    return itemArray;
  }

}
