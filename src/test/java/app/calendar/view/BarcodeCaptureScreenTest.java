package app.calendar.view;

import android.app.Activity;
import android.content.Intent;

import com.honeywell.camera.HSMCameraPreview;
import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.MainMenuTest;
import com.zenlaro.client.android.muve.street.app.Start;
import com.zenlaro.client.android.muve.street.app.SyncTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.barcode2.BarcodeScanner;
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

    /** Form 1500: each barcode question (22 linear, 23 data matrix, 24 QR, 25 other) takes a code of its kind. */
    @Test
    public void eachBarcodeTypeTakesACodeOfItsKind() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        MainMenuTest.tap(controller, "Code kit", "Code kinds");
        Start.tap(controller, "Code kinds");
        String[][] kinds = {
                {"Scan the linear code", "CODE_128", "LIN-22"},
                {"Scan the matrix code", "DATA_MATRIX", "MTX-23"},
                {"Scan the QR code", "QR_CODE", "QR-24"},
                {"Scan the other code", "EAN_13", "4006381333931"}};
        for (String[] kind : kinds) {
            assertTrue(Start.shown(controller).toString(), Start.shown(controller).contains(kind[0]));
            BarcodeCaptureScreen screen = (BarcodeCaptureScreen) Start.find(Start.top(controller.get()), "CaptureBarcodeScreenView");
            Start.scan(controller, kind[1] + "," + kind[2]);
            System.out.println(kind[0] + " (" + kind[1] + "): " + ((SymbolTab) screen.model).getValue() + ", then " + Start.shown(controller));
            assertEquals(kind[2], ((SymbolTab) screen.model).getValue());
        }
        assertTrue(Start.shown(controller).toString(), Start.shown(controller).contains("Code kinds"));
    }

    @Test
    public void scansACodeInTheCameraFrameThenTakesTheHeadsetReadersResult() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        MainMenuTest.tap(controller, "Field kit", "Part scan");
        Start.tap(controller, "Part scan");
        BarcodeCaptureScreen screen = (BarcodeCaptureScreen) Start.find(Start.top(controller.get()), "CaptureBarcodeScreenView");
        SymbolTab model = (SymbolTab) screen.model;

        // no code yet: the scan starts by itself, in the decoder's preview, which finds the code in a camera frame
        ShadowActivity.IntentForResult scan = shadowOf(controller.get()).peekNextStartedActivityForResult();
        assertEquals(HSMCameraPreview.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(BarcodeScanner.REQUEST_CODE, scan.requestCode);
        Start.scan(controller, "QR_CODE,PART-4711");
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
        SyncTest.back(controller);
        SyncTest.sync(controller, "Main menu");
        String uploaded = sync.requests.toString();
        assertTrue(uploaded, uploaded.contains("=\"PART-4711\";") && uploaded.contains("=\"BOX-0815\";"));
    }
}
