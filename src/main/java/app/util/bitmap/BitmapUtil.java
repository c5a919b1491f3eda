/*
 * Decodes image bytes into Bitmaps behind a fixed set of guards and reports the outcome as a
 * BitmapResult status code. It also has small helpers for padding, sizing and config lookup. Both
 * decode methods check in the same order: empty input, an unparsable header via ImageSniffer, the
 * pixel area limit, then the byte length limit. Only then do they call one of three ViewFactory
 * decoders. An OutOfMemoryError during decoding becomes ERR_MEMORY instead of propagating.
 */
package app.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import image.header.ImageInfo;
import image.header.ImageSniffer;
import image.header.view.ViewFactory;

import app.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class BitmapUtil {

	public static final int NO_ERROR        = 0;
	public static final int ERR_AREA        = 2;
	public static final int ERR_FILE        = 1;
	public static final int ERR_INFO        = 3; // unsupported format
	public static final int ERR_NULL        = 4; // null or empty file bytes
	public static final int ERR_DECODER     = 5;
	public static final int ERR_MEMORY      = 6;

	private static List<BitmapHolder> collec_bitm = new ArrayList<>();

	/**
	 * Decodes at full size, passing sample size 1 to whichever ViewFactory method the decoder
	 * value selects.
	 */
	public static BitmapResult decodeBytes(byte[] bytes, int decoder) {
		if (ByteUtils.isEmpty(bytes)) {
			return new BitmapResult(null, ERR_NULL);
		}
		try {
			ImageInfo info = ImageSniffer.parseInfo(bytes);
			if (info == null) {
				return new BitmapResult(null, ERR_INFO);
			}
			// The area check runs before the byte length check, so an input that fails both
			// reports ERR_AREA.
			if (info.area() >= 16058880) {
				return new BitmapResult(null, ERR_AREA);
			}
			if (bytes.length >= 5242880) { // 5 Mb
				return new BitmapResult(null, ERR_FILE);
			}
			Bitmap bitm;
			switch (decoder) {
				case 1: {
					bitm = ViewFactory.decodeFast(bytes, 1);
					break;
				}
				case 2: {
					bitm = ViewFactory.decodeSmooth(bytes, 1);
					break;
				}
				default: {
					bitm = ViewFactory.decodeBitmap(bytes, 1);
					break;
				}
			}
			if (bitm != null) {
				return new BitmapResult(bitm, NO_ERROR);
			} else {
				return new BitmapResult(null, ERR_DECODER);
			}
		} catch (OutOfMemoryError e) {
			return new BitmapResult(null, ERR_MEMORY);
		}
	}

	/**
	 * @param decoder 1 or 2 selects an alternative decoder, any other value the default one
	 * @param sample target width; the decode sample size is the image width divided
	 *               by it, or 1 when that quotient is not greater than 1.
	 * @return Decoded Bitmap and result code. Check the BitmapResult.status for
	 *         ERR_XX codes.
	 */
	public static BitmapResult decodeBytesSampled(byte[] bytes, int decoder, int sample) {
		if (ByteUtils.isEmpty(bytes)) {
			return new BitmapResult(null, ERR_NULL);
		}
		try {
			ImageInfo info = ImageSniffer.parseInfo(bytes);
			if (info == null) {
				return new BitmapResult(null, ERR_INFO);
			}
			if (info.area() >= 16058880) {
				return new BitmapResult(null, ERR_AREA);
			}
			if (bytes.length >= 5242880) { // 5 Mb
				return new BitmapResult(null, ERR_FILE);
			}
			int inSample = 1;
			// This is integer division: width 2000 with sample 400 gives 5, while width 300 gives
			// 0, which leaves inSample at 1. A sample of 0 throws ArithmeticException, which is
			// not caught here.
			int smplWdth = info.width / sample;
			Bitmap bitm;
			switch (decoder) {
				case 1: {
					if (smplWdth > 1) inSample = smplWdth;
					bitm = ViewFactory.decodeFast(bytes, inSample);
					break;
				}
				case 2: {
					if (smplWdth > 1) inSample = smplWdth;
					bitm = ViewFactory.decodeSmooth(bytes, inSample);
					break;
				}
				default: {
					if (smplWdth > 1) inSample = smplWdth;
					bitm = ViewFactory.decodeBitmap(bytes, inSample);
					break;
				}
			}
			if (bitm != null) {
				return new BitmapResult(bitm, NO_ERROR);
			} else {
				return new BitmapResult(null, ERR_DECODER);
			}
		} catch (OutOfMemoryError e) {
			return new BitmapResult(null, ERR_MEMORY);
		}

	}

	/**
	 * Returns the input untouched when it already covers info in both directions. Otherwise the
	 * input is recycled, so callers must use only the returned bitmap.
	 */
	public static Bitmap fitToSize(ImageInfo info, Bitmap bitmap) {
		if (bitmap.getWidth() >= info.width && bitmap.getHeight() >= info.height) {
			return bitmap;
		}
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		Bitmap result = Bitmap.createBitmap(info.width, info.height, config);
		result.eraseColor(Color.TRANSPARENT);
		Canvas cnv = new Canvas(result);
		// Centers the source: info 100x80 with a 60x80 bitmap gives left 20 and top 0. A side
		// larger than info gets a negative offset and is cropped equally at both ends.
		float left = (info.width - bitmap.getWidth()) / 2f;
		float top = (info.height - bitmap.getHeight()) / 2f;
		cnv.drawBitmap(bitmap, left, top, null);
		bitmap.recycle();
		return result;
	}

	/**
	 * @return Bitmap config if not null, or the default ARGB_8888
	 */
	public static Bitmap.Config getConfigOrDefault(Bitmap bitmap) {
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		if (bitmap != null) {
			Bitmap.Config setConf = bitmap.getConfig();
			if (setConf != null) {
				conf = setConf;
			}
		}
		return conf;
	}

	/**
	 * @return bitmap size in bytes
	 */
	public static int getByteCount(Bitmap bitmap) {
		// Row bytes include any row padding, so this can exceed width times bytes per pixel; 400
		// row bytes times height 50 gives 20000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	public static ImageInfo getResourceSize(Context c, int res_id) {
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		BitmapFactory.Options bopt = new BitmapFactory.Options();
		bopt.inPreferredConfig = config;
		bopt.inSampleSize = 1;
		// Bounds-only decoding fills outWidth and outHeight without allocating pixels, so sizing a
		// large resource costs no bitmap memory.
		bopt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(c.getResources(), res_id, bopt);
		return new ImageInfo(bopt.outWidth, bopt.outHeight, 0);
	}

}
