package app.barcode2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.honeywell.barcode.HSMDecodeComponent;
import com.honeywell.camera.HSMCameraPreview;

import app.barcode.BarcodeReader;
import app.barcode.BarcodeResult;
import app.camera3.ClientProxy;
import app.log.ErrorLogger;
import app.scanner.ScanCoordinator;
import app.scanner.ScanListener;
import app.scanner.overlay.BarcodeResultListener;
import app.scanner.overlay.ResultScanView;

/**
 * Front door of the camera barcode scan. start() opens the decoder's full-screen preview
 * (HSMCameraPreview, request code 55555) with the reader's result view in it; the first barcode
 * found goes to the callback, with the last camera frame when an image was asked for.
 */
public class BarcodeScanner implements BarcodeResultListener {

    public static final int REQUEST_CODE = 55555;

    public static BarcodeScanner instance;

    /** The screen model the scanner was made for; null when made by getInstance(). */
    public final Object model;
    public HSMDecodeComponent hsmComponent;
    public ScanCallback callback;
    public boolean withImage;
    public String title;
    public Object settings;
    public boolean allowEdit;
    /** Barcode type of the request: 23 data matrix, 24 QR code, others linear codes. */
    public byte type;

    public BarcodeScanner(Object model) {
        this.model = model;
    }

    public static synchronized BarcodeScanner getInstance() {
        if (instance == null) {
            instance = new BarcodeScanner(null);
        }
        return instance;
    }

    public void start(ScanCallback callback, boolean withImage, String title, boolean allowEdit, byte type) {
        this.allowEdit = allowEdit;
        start(callback, withImage, title, (Object) null, type);
    }

    public void start(ScanCallback callback, boolean withImage, String title, Object settings, byte type) {
        this.callback = callback;
        this.withImage = withImage;
        this.title = title;
        this.settings = settings;
        this.type = type;
        ClientProxy proxy = ClientProxy.getInstance();
        proxy.barcodeListener = callback;
        Activity activity = proxy.activity;
        ResultScanView view = BarcodeReader.getInstance(activity).scanSession;
        if (view == null) {
            throw new IllegalStateException("No barcode decoder available");
        }
        if (!view.resultListeners.contains(this)) {
            view.resultListeners.add(this);
        }
        if (title != null && title.length() > 0) {
            view.hintText = title;
        }
        ScanCoordinator.addView(view);
        activity.startActivityForResult(new Intent(activity, HSMCameraPreview.class), REQUEST_CODE);
    }

    /**
     * Hands the first barcode on and ends the scan; the preview activity closes itself.
     */
    @Override
    public void onBarcodesFound(BarcodeResult[] barcodes) {
        hsmComponent = findComponent();
        ScanCallback target = callback;
        if (barcodes == null || barcodes.length == 0 || target == null) {
            return;
        }
        String text = barcodes[0].getText();
        callback = null;
        ClientProxy proxy = ClientProxy.getInstance();
        if (proxy != null && proxy.barcodeListener == target) {
            proxy.barcodeListener = null;
        }
        try {
            if (withImage) {
                Bitmap image = BarcodeReader.getInstance(proxy.activity).getImage();
                target.onResultWithImage(text, image);
            } else {
                target.onResultWithoutImage(text);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /** The decoder component on screen, if one is registered. */
    public static HSMDecodeComponent findComponent() {
        synchronized (ScanCoordinator.listeners) {
            for (ScanListener listener : ScanCoordinator.listeners) {
                if (listener instanceof HSMDecodeComponent) {
                    return (HSMDecodeComponent) listener;
                }
            }
        }
        return null;
    }

    /**
     * Ends a pending scan: no callback is told any more, and the result view leaves the decoder.
     */
    public void release() {
        callback = null;
        hsmComponent = null;
        ClientProxy proxy = ClientProxy.getInstance();
        BarcodeReader reader = proxy == null ? BarcodeReader.instance : BarcodeReader.getInstance(proxy.activity);
        if (reader != null && reader.scanSession != null) {
            reader.scanSession.resultListeners.remove(this);
            ScanCoordinator.removeView(reader.scanSession);
        }
        ScanCoordinator.pauseAll();
    }
}
