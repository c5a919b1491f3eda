/*
 * Holds a label's text; the byte code passed in is discarded.
 */
package app.wire.item;

public class ItemLabel
{
  public String text;

  public ItemLabel(byte code, String text)
  {
    this.text = text;
  }
}
