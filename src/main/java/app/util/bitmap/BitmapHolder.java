/*
 * Wraps a Bitmap so it can be recycled at most once, after which the field is null.
 */
package app.util.bitmap;

import android.graphics.Bitmap;

public class BitmapHolder {

	public BitmapHolder(Bitmap bm) {
		bitmap = bm;
	}

	public void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public Bitmap bitmap;

}
