package app.barcode;

public class BarcodeResult
{
  // Class Variables
  public byte[] rawBytes = null;
  public CornerPoints cornerPoints = null;
  public long startOffset = 0;
  public long codePage = 0;
  public int symbologyId = 0;
  public char prefixChar = (char)0;
  public char suffixChar = (char)0;

  /**
   * Constructor
   */
  public BarcodeResult(byte[] pBytes, int origLength, String symStr, double precision, CornerPoints cornerPoints, long[] propInfo)
  {
    rawBytes = pBytes;
    this.cornerPoints = cornerPoints;

    // The property fields are set only when exactly seven values arrive. Any other length leaves
    // them at their zero defaults, so getText falls back to ISO-8859-1.
    if (propInfo.length == 7)
    {
      startOffset = propInfo[0];
      codePage = propInfo[1];
      symbologyId = (int)(0xFFFFFFFF & propInfo[2]);
      long symLength = (0xFFFFFFFF & propInfo[3]);
      long symPrecision = (0xFFFFFFFF & propInfo[4]);
      prefixChar = (char)(0xFFFFFFFF & propInfo[5]);
      suffixChar = (char)(0xFFFFFFFF & propInfo[6]);
    }
  }

  /**
   * Turns the raw bytes into a string
   * @return The string from the data
   */
  public String getText()
  {
    try
    {
      // CP1252
      if (codePage == 16)
        return new String(rawBytes, "WINDOWS-1252");
      return new String(rawBytes, "ISO-8859-1");  // NO CODEPAGE BACKING, DEFAULT TO LATIN
    }
    catch (Exception e)
    {
      // A null rawBytes or an unsupported charset gives an empty string instead of an exception.
      return "";
    }
  }
}
