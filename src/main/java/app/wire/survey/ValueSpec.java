/*
 * Parses a compound string of text and up to two integers, keeping the passed defaults for any
 * number that is missing or fails to parse.
 */
package app.wire.survey;

import app.util.ByteUtils;
import image.header.StringUtils2;

public class ValueSpec
{
  public int firstValue;
  public int secondValue;
  public String text = "";

  public ValueSpec(String compound, boolean useHex, int value1, int value2)
  {
    this.firstValue = value1;
    this.secondValue = value2;
    if (StringUtils2.isBlank(compound))
      return;
    // parts: text, first value, second value
    String[] parts = StringUtils2.split(compound, "¤");
    if (parts.length <= 0)
      return;

    // A blank first part leaves the text empty rather than blank.
    this.text = StringUtils2.isBlank(parts[0]) ? "" : parts[0];
    if (parts.length > 1)
    {
      try
      {
        // With useHex set, the parsed number also goes through convertInt.
        this.firstValue = useHex ? ByteUtils.convertInt(ByteUtils.parseInt(parts[1])) :
          ByteUtils.parseInt(parts[1]);
      }
      catch(Exception ignored) {}
    }
    if (parts.length > 2)
    {
      try
      {
        this.secondValue = useHex ? ByteUtils.convertInt(ByteUtils.parseInt(parts[2])) :
          ByteUtils.parseInt(parts[2]);
      }
      catch(Exception ignored) {}
    }
  }

}
