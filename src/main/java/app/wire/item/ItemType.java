package app.wire.item;

import app.list.sort.Orderable;

/**
 * Comparable by code alone; name and key play no part in the order.
 */
public class ItemType implements Orderable
{
  public final Byte code;
  public String name;
  public final String key;

  public static Byte CODE_0  = new Byte((byte)0);
  public static Byte CODE_10 = new Byte((byte)10);
  public static Byte CODE_11 = new Byte((byte)11);
  public static Byte CODE_12 = new Byte((byte)12);
  public static Byte CODE_13 = new Byte((byte)13);
  public static Byte CODE_14 = new Byte((byte)14);
  public static Byte CODE_30 = new Byte((byte)30);
  public static Byte CODE_31 = new Byte((byte)31);
  public static Byte CODE_32 = new Byte((byte)32);
  public static Byte CODE_33 = new Byte((byte)33);
  public static Byte CODE_50 = new Byte((byte)50);
  public static Byte CODE_51 = new Byte((byte)51);


  public ItemType(Byte code, String label, String key)
  {
    this.code = code;
    this.name = label;
    this.key = key;
  }

  public int compareTo(Object compObj)
  {
    // Null or a non-ItemType compares as equal instead of throwing.
    if (compObj == null || !(compObj instanceof ItemType))
      return 0;

    ItemType compItem = (ItemType)compObj;
    // Bytes lie in -128..127, so the difference cannot overflow; code 10 against 30 gives -20.
    return this.code.byteValue() - compItem.code.byteValue();
  }

}
