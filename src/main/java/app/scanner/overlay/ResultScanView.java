/*
 * Aimer overlay that reacts to decoded results by beeping, then telling ScanCoordinator's
 * listeners that scanning started, then passing the barcode array to each of its own result
 * listeners.
 */
package app.scanner.overlay;

import android.content.Context;

import app.barcode.BarcodeResult;
import app.log.ErrorLogger;
import app.scanner.AimerView;
import app.scanner.ResultListener;

public class ResultScanView extends AimerView {

    public ResultScanView(Context context) {
        super(context);
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {

    }

    @Override
    public void onResults(BarcodeResult[] barcodes) {
        try {
            // Beep failures are logged inside playBeep, so notification still follows.
            playBeep();

            try {
                notifyStarted();

                // Each listener is cast to BarcodeResultListener. A listener of any other type
                // throws, and the inner catch logs it, so any later listeners are skipped.
                for (ResultListener l : getResultListeners())
                    ((BarcodeResultListener) l).onBarcodesFound(barcodes);
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public void onResume2() {
        super.onResume2();

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
        super.onPause();

    }

}
