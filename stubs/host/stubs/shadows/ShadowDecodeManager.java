// Stand-in for the barcode decoder's native library "jniload" behind com.honeywell.barcode.DecodeManager,
// which can't be had: a Robolectric shadow of the native methods the app calls, handing the frame on to
// zxing. The frame is the preview's luminance plane (CameraController copies width * height bytes of
// the NV21 buffer). Symbology and centering properties are kept but don't steer zxing.
package stubs.shadows;

import android.content.Context;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.honeywell.barcode.DecodeManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

@Implements(DecodeManager.class)
public class ShadowDecodeManager {

    /** Property values by property id, as SetProperty wrote them. */
    public final Map<Integer, Integer> properties = new HashMap<Integer, Integer>();
    private Result[] results = new Result[0];
    private double decodeTime;

    @Implementation
    protected int LoadDecoder(Context context) {
        return 1;
    }

    @Implementation
    protected int SetProperty(int nPtyType, int nPtyValue) {
        properties.put(nPtyType, nPtyValue);
        return 1;
    }

    /** Decodes a luminance frame of width x height; returns how many symbols it found. */
    @Implementation
    protected int DecodeImage(byte[] inputImage, int imageWidth, int imageHeight) {
        long start = System.nanoTime();
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                inputImage, imageWidth, imageHeight, 0, 0, imageWidth, imageHeight, false)));
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints);
        } catch (NotFoundException e) {
            results = new Result[0];
        }
        decodeTime = (System.nanoTime() - start) / 1e6;
        return results.length;
    }

    /** The symbol's text as bytes; BarcodeResult reads them as ISO-8859-1 (code page 0). */
    @Implementation
    protected byte[] GetResultByteData(int nIndex) {
        return results[nIndex].getText().getBytes(StandardCharsets.ISO_8859_1);
    }

    @Implementation
    protected int GetLength(int nIndex) {
        return GetResultByteData(nIndex).length;
    }

    @Implementation
    protected String GetSymbologyString(int nIndex) {
        return results[nIndex].getBarcodeFormat().toString();
    }

    /** Milliseconds the last DecodeImage took (for all its symbols). */
    @Implementation
    protected double GetDecodeTime(int nIndex) {
        return decodeTime;
    }

    /** The corners of the box around the symbol's result points, x,y pairs clockwise from top left. */
    @Implementation
    protected int[] GetBounds(int nIndex) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = 0, maxY = 0;
        ResultPoint[] points = results[nIndex].getResultPoints();
        for (ResultPoint p : points == null ? new ResultPoint[0] : points) {
            if (p == null)
                continue;
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
        }
        if (minX > maxX)
            minX = minY = 0;
        int l = Math.round(minX), t = Math.round(minY), r = Math.round(maxX), b = Math.round(maxY);
        return new int[] {l, t, r, t, r, b, l, b};
    }

    /**
     * The seven values BarcodeResult reads: start offset, code page (0: ISO-8859-1), symbology id
     * (here zxing's format ordinal), length, precision, prefix and suffix character (none).
     */
    @Implementation
    protected long[] GetSymIds(int nIndex) {
        return new long[] {0, 0, results[nIndex].getBarcodeFormat().ordinal(), GetLength(nIndex), 0, 0, 0};
    }
}
