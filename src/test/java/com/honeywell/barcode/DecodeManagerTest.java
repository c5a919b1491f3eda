package com.honeywell.barcode;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import app.barcode.BarcodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A camera frame with a QR code decodes to the code's text (decoder stand-in: stubs/host/stubs/shadows). */
@RunWith(RobolectricTestRunner.class)
public class DecodeManagerTest {

    @Test
    public void decodesTheCodeInAFrame() throws Exception {
        int width = 640, height = 480;
        BitMatrix code = new QRCodeWriter().encode("PART-4711", BarcodeFormat.QR_CODE, 300, 300);
        byte[] frame = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cx = x - 170, cy = y - 90;
                boolean dark = cx >= 0 && cy >= 0 && cx < 300 && cy < 300 && code.get(cx, cy);
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        BarcodeResult[] results = DecodeManager.getInstance(RuntimeEnvironment.getApplication())
                .decodeResults(frame, width, height);
        assertEquals(1, results.length);
        assertEquals("PART-4711", results[0].getText());
    }
}
