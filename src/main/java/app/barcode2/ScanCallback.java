package app.barcode2;

import android.graphics.Bitmap;

/**
 * Told the text of a scanned barcode, with the camera image when one was asked for.
 */
public interface ScanCallback {

    public void onResultWithImage(String result, Bitmap image);

    public void onResultWithoutImage(String result);
}
