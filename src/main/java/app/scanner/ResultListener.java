package app.scanner;

import app.barcode.BarcodeResult;

/**
 * Registered with a ScanView to be given the barcodes it decodes.
 */
public interface ResultListener {

    public void onBarcodesFound(BarcodeResult[] barcodes);
}
