/*
 * Base overlay frame holding lifecycle hooks with empty defaults and its own result-listener list;
 * notifyStarted tells every listener registered with ScanCoordinator that scanning has started.
 */
package app.scanner;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.barcode.BarcodeResult;
import app.log.ErrorLogger;

public abstract class ScanView extends FrameLayout {

	public List<ResultListener> resultListeners = new ArrayList<ResultListener>();

	public ScanView(Context context) {
		super(context);
		// FrameLayout skips onDraw by default; this enables it so overlays can paint.
		setWillNotDraw(false);
	}

	public void onResume2() {
		
	}

	public void onResume() {

	}

	public void onPause() {

	}

	public void onResults(BarcodeResult[] barcodes) {
	}

	public void onPreviewFrame(byte[] data, int width, int height) {
	}

	public final void notifyStarted() {
		try {
			for (ScanListener l : ScanCoordinator.listeners) {
				l.onScannerStarted();
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	public final List<ResultListener> getResultListeners() {
		return resultListeners;
	}
}
