/*
 * Pairs an arbitrary object with a one-byte tag; both fields final.
 */
package app.util;

public class TypedValue2 {
  public final Object value;
  public final byte tag;
  
  public TypedValue2(Object value, byte tag) {
    this.value = value;
    this.tag = tag;
  }

  public byte getTag() {
    return tag;
  }
}
