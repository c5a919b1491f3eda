/*
 * Pairs a decoded Bitmap, null on failure, with a BitmapUtil status code.
 */
package app.util.bitmap;

import android.graphics.Bitmap;

public class BitmapResult {

	public BitmapResult(Bitmap bm, int status) {
		this.bitmap = bm;
		this.status = status;
	}

	public final Bitmap bitmap;

	public final int status;

}
