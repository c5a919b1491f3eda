package app.common.encoding.base;

import android.util.Base64;

/**
 * Base64 encoding of raw bytes, on one line (no line breaks), as used for Basic auth headers.
 */
public final class Base64Encoder {

    private Base64Encoder() {
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
