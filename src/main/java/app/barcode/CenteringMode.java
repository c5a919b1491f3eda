package app.barcode;

/**
 * The type of mode the scanner centers on.
 */
public enum CenteringMode
{
  /**
   * Each value maps to one decoder setting written by BarcodeReader.setCenteringMode.
   */
  OFF,

  CENTERING,

  WINDOWING
}
