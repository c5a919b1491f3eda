package app.calendar.view;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.honeywell.camera.HSMCameraPreview;
import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.MainMenuTest;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import app.barcode2.BarcodeScanner;
import app.camera.CameraController;
import app.camera.CameraPreview;
import app.scan.tabs.symbol.SymbolTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Form 703: the QR code question scans by itself through the decoder's preview, which finds the
 * code in a camera frame; the next question takes the head-mounted reader's result (request 1984).
 * Form 1500: each scanned type, 22 to 25, in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeCaptureScreenTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    /** A preview frame (NV21) of the camera's preview size with a QR code of the text on white. */
    static byte[] frame(Camera camera, String text) throws Exception {
        return frame(camera, new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200));
    }

    /** A preview frame (NV21) of the camera's preview size with the code on white, in its middle. */
    static byte[] frame(Camera camera, BitMatrix code) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(y + top) * size.width + x + left] = 0;
                }
            }
        }
        return frame;
    }

    /** The scan that the question started by itself: the decoder's preview finds the code in a camera frame. */
    static void scan(ActivityController<LauncherActivity> controller, BitMatrix code) throws Exception {
        ShadowActivity.IntentForResult scan = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(HSMCameraPreview.class.getName(), scan.intent.getComponent().getClassName());
        ActivityController<HSMCameraPreview> preview = Robolectric.buildActivity(HSMCameraPreview.class, scan.intent).setup();
        CameraPreview surface = Start.view(preview.get().getWindow().getDecorView(), CameraPreview.class);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        Start.wait(controller, 1000);
        Camera camera = CameraController.instance.camera;
        shadowOf(camera).invokePreviewCallback(frame(camera, code));
        Start.wait(controller, 1500);
    }

    /** A device with a back camera, up to the main menu. */
    static ActivityController<LauncherActivity> withBackCamera() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        return controller;
    }

    /** Form 1500: each barcode question (22 linear, 23 data matrix, 24 QR, 25 other) takes a code of its kind. */
    @Test
    public void eachBarcodeTypeTakesACodeOfItsKind() throws Exception {
        ActivityController<LauncherActivity> controller = withBackCamera();
        MainMenuTest.tap(controller, "Code kit", "Code kinds");
        Start.tap(controller, "Code kinds");
        Object[][] kinds = {
                {"Scan the linear code", BarcodeFormat.CODE_128, "LIN-22", 300, 80},
                {"Scan the matrix code", BarcodeFormat.DATA_MATRIX, "MTX-23", 160, 160},
                {"Scan the QR code", BarcodeFormat.QR_CODE, "QR-24", 200, 200},
                {"Scan the other code", BarcodeFormat.EAN_13, "4006381333931", 300, 80}};
        for (Object[] kind : kinds) {
            assertTrue(Start.shown(controller).toString(), Start.shown(controller).contains(kind[0]));
            BarcodeCaptureScreen screen = (BarcodeCaptureScreen) Start.find(Start.top(controller.get()), "CaptureBarcodeScreenView");
            scan(controller, new MultiFormatWriter().encode((String) kind[2], (BarcodeFormat) kind[1], (Integer) kind[3], (Integer) kind[4]));
            System.out.println(kind[0] + " (" + kind[1] + "): " + ((SymbolTab) screen.model).getValue() + ", then " + Start.shown(controller));
            assertEquals(kind[2], ((SymbolTab) screen.model).getValue());
        }
        assertTrue(Start.shown(controller).toString(), Start.shown(controller).contains("Code kinds"));
    }

    @Test
    public void scansACodeInTheCameraFrameThenTakesTheHeadsetReadersResult() throws Exception {
        ActivityController<LauncherActivity> controller = withBackCamera();
        MainMenuTest.tap(controller, "Field kit", "Part scan");
        Start.tap(controller, "Part scan");
        BarcodeCaptureScreen screen = (BarcodeCaptureScreen) Start.find(Start.top(controller.get()), "CaptureBarcodeScreenView");
        SymbolTab model = (SymbolTab) screen.model;

        // no code yet: the scan starts by itself, in the decoder's preview
        ShadowActivity.IntentForResult scan = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(HSMCameraPreview.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(BarcodeScanner.REQUEST_CODE, scan.requestCode);
        ActivityController<HSMCameraPreview> preview = Robolectric.buildActivity(HSMCameraPreview.class, scan.intent).setup();
        // the system makes the preview's surface
        CameraPreview surface = Start.view(preview.get().getWindow().getDecorView(), CameraPreview.class);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        Start.wait(controller, 1000);
        Camera camera = CameraController.instance.camera;
        shadowOf(camera).invokePreviewCallback(frame(camera, "PART-4711"));
        for (int i = 0; i < 10 && !Start.shown(controller).contains("Scan the box label"); i++) {
            Start.wait(controller, 500);
        }
        System.out.println("after the scan: " + Start.shown(controller));
        // the code went back with the frame's picture, and the form went on
        assertEquals("PART-4711", model.getValue());
        assertTrue(screen.scanData != null && screen.scanData.length > 0);
        assertTrue(Start.shown(controller).toString(), Start.shown(controller).contains("Scan the box label"));

        // the next question's scan, read by the head-mounted reader app: its result comes back with request 1984
        BarcodeCaptureScreen next = (BarcodeCaptureScreen) Start.find(Start.top(controller.get()), "CaptureBarcodeScreenView");
        controller.get().onActivityResult(1984, Activity.RESULT_OK,
                new Intent().putExtra("com.realwear.barcodereader.intent.extra.RESULT", "BOX-0815"));
        Start.wait(controller, 1500);
        System.out.println("after the reader's result: " + Start.shown(controller));
        assertEquals("BOX-0815", ((SymbolTab) next.model).getValue());
        assertTrue(Start.shown(controller).toString(), Start.shown(controller).contains("Part scan"));
        // the upload holds the codes' texts
        String uploaded = MainMenuTest.sync(controller, sync.requests);
        assertTrue(uploaded, uploaded.contains("=\"PART-4711\";") && uploaded.contains("=\"BOX-0815\";"));
    }
}
