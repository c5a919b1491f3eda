/*
 * Static registry linking scan views with scan listeners, both kept in synchronized lists. Each
 * listener is told about every view, whichever of the two registers first. The active flag decides
 * whether views get resume and result calls; pauseAll clears it and pauses every view.
 */
package app.scanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.barcode.BarcodeResult;
import app.log.ErrorLogger;

public class ScanCoordinator {

	public static List<ScanListener> listeners = Collections
			.synchronizedList(new ArrayList<ScanListener>());

	public static List<ScanView> views = Collections
			.synchronizedList(new ArrayList<ScanView>());

	public static boolean active = false;

	public static void addView(ScanView v) {
		try {
			// Duplicates are ignored, so a view is stored and announced once.
			if (ScanCoordinator.views.contains(v))
				return;
			ScanCoordinator.views.add(v);

			if (active)
				v.onResume2();

			// The list is locked explicitly because a synchronized list guards single calls but
			// not iteration.
			synchronized (listeners) {
				for (ScanListener l : listeners) {
					l.onViewAdded(v);
				}
			}

		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	public static void addListener(ScanListener l) {
		try {
			// Duplicate listeners are not checked; the new listener at once gets onViewAdded for
			// every view already present.
			ScanCoordinator.listeners.add(l);

			synchronized (views) {
				for (ScanView v : views)
					l.onViewAdded(v);
			}

		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	public static void dispatchResults(BarcodeResult[] barcodes) {
		try {
			synchronized (views) {
				for (ScanView v : views) {
					// Checked for each view, so no view receives results while inactive.
					if (active)
						v.onResults(barcodes);
				}
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	public static void resumeAll() {
		try {
			synchronized (views) {
				for (ScanView v : views) {
					if (active)
						v.onResume();
				}
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	public static void removeView(ScanView v) {
		try {
			// The view is paused before it is removed, and listeners are told of the removal even
			// if the view was never registered.
			v.onPause();

			ScanCoordinator.views.remove(v);
			synchronized (listeners) {
				for (ScanListener l : listeners) {
					l.onViewRemoved(v);
				}
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	public static void removeListener(ScanListener l) {
		try {
			listeners.remove(l);
			synchronized (views) {
				for (ScanView v : views) {
					l.onViewRemoved(v);
				}
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	public static void pauseAll() {
		try {
			active = false;

			synchronized (views) {
				for (ScanView v : views) {
					v.onPause();
				}
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

}
