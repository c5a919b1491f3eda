/*
 * Result listener that receives the whole array of barcodes reported together.
 */
package app.scanner.overlay;

import app.barcode.BarcodeResult;

public interface BarcodeResultListener extends app.scanner.ResultListener {

    public void onBarcodesFound(BarcodeResult[] barcodes);

}
