package app.connect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import app.customization.CustomizationManager;
import app.util.bitmap.BitmapResult;
import app.util.bitmap.BitmapUtil;
import app.wire.hooks.Reader;
import image.header.ImageInfo;
import image.header.ImageSniffer;
import image.header.view.ViewFactory;

/**
 * Converts between Bitmaps, encoded image bytes and packed RGB. Format code 0 encodes PNG and 2
 * encodes JPEG; any other code throws.
 */
public class ImageCodec implements Reader {
	
	public ImageCodec(Context context) {
		// No-op
	}

	@Override
	public Object createImage(int width, int height, int bkgColor, byte targetFormat) throws Exception {
		// Create empty image
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(image);
		
		// Fill the image with its background color (if positive it will overwrite transparency)
		if (bkgColor < 0) {
			canvas.drawColor(0);	// No background defined -> fill image with full transparent color
		} else {
			// Just take RGB, alpha is ignored
			canvas.drawColor(Color.rgb(Color.red(bkgColor), Color.green(bkgColor), Color.blue(bkgColor)));
		}
		
		// No target format -> return the bitmap itself
		if(targetFormat == -1) return image;
	    
		// Save image in the specified format to be returned
		byte[] imageData = null;  
		switch(targetFormat) {
			case 0:
				imageData = ViewFactory.encodePng(image);
				break;
			case 2:
				imageData = ViewFactory.encodeJpeg(image);
				break;
			default:
				// Recycled before throwing so an unsupported format does not keep the pixel
				// memory.
				if(image != null) image.recycle();
				// Error in target image format
				throw new Exception("Target image format is not supported. Can only convert to PNG or JPG.");
		}
	    
	    if(image != null) image.recycle();
	    
	    return imageData;
	}

	@Override
	public Object decodeImageData(byte[] imageData, ImageInfo targetSize) throws Exception {
		BitmapResult result = BitmapUtil.decodeBytes(imageData, 2);
		// Only status 0 yields an image. Statuses other than 0, 4 and 5 return null instead of
		// throwing.
		switch(result.status) {
		case 4:
			throw new Exception("Imagedata is empty");
		case 5:
			throw new Exception("Imagedata is corrupt");
		case 0:
			Bitmap bitmap = result.bitmap;
			//check if image should be scaled:
			boolean scaleImage = false;

			// Do nothing if no target size is set
			if (targetSize == null || (targetSize.width == 0 && targetSize.height == 0)) {
				return bitmap;
			}

			// Unconstrained size: keep the image as it is
			if (targetSize != null && targetSize == CustomizationManager.unconstrainedSize) {
				return bitmap;
			}

			//Image size original
			int orgWidth = bitmap.getWidth();
			int orgHeight = bitmap.getHeight();
			int orgSizeInBites = imageData.length;

			//check max width or height
			if ((targetSize.width != -1 && orgWidth > targetSize.width) || (targetSize.height != -1 && orgHeight > targetSize.height)) {
				scaleImage = true; //descaling only
			}
			//check maxfileSize
			if (targetSize.fileSize != -1 && orgSizeInBites > targetSize.fileSize) {
				scaleImage = true; //descaling only
			}

			if(scaleImage) {
				//calculate correct scale factor here for new image :
				float scaleFactor = 0;
				int width = targetSize.width;
				int height = targetSize.height;
				if (width == -1) width = height == -1 ? orgWidth : (int)((float)height * orgWidth / orgHeight);
				if (height == -1) height = (int)((float)width * orgHeight / orgWidth);
				int newImageWidth,newImageHeight;

				// The longer side is set to its target and the other follows the ratio: 2000x1000
				// with width 500 gives 500x250. A square image takes the target width and height
				// as given.
				if (orgWidth == orgHeight) {
					newImageWidth = width;// width and heigth are same so every dimension is same;
					newImageHeight = height;
				}else if (bitmap.getWidth() > bitmap.getHeight()) {
					newImageWidth = width;
					scaleFactor = (float)width/bitmap.getWidth();
					newImageHeight =(int)(bitmap.getHeight() * scaleFactor);
				}else {
					newImageHeight = height;
					scaleFactor = (float)height/bitmap.getHeight();
					newImageWidth =(int)(bitmap.getWidth() * scaleFactor);
				}
				Bitmap scaledImage = Bitmap.createScaledBitmap(bitmap, newImageWidth, newImageHeight, true);
				// The original is recycled once the scaled copy exists, so only the scaled bitmap
				// is passed on.
				bitmap.recycle(); //remove unscaled original
				return BitmapUtil.fitToSize(targetSize,scaledImage);
			}
			return BitmapUtil.fitToSize(targetSize,result.bitmap);
		default:
			return null;
		}
	}
	
	/**
	 * Decodes only the header, so no pixel memory is allocated. Returns {width, height}, or null
	 * for null input.
	 */
	public int[] getImageSize(byte[] imageData) throws Exception {
		 //Pixel format:
		Bitmap.Config imageConfigInternal = Bitmap.Config.ARGB_8888;
		//Pixelsize = 4 (32-bit)
		BitmapFactory.Options fileOptions = new BitmapFactory.Options();
		fileOptions.inPreferredConfig = imageConfigInternal;
		//Downsampling (1 = original size, 2 = half size, 4 = quarter size, 8 = eight size):
		int sampleSize = 1;
		fileOptions.inSampleSize = sampleSize;
		fileOptions.inJustDecodeBounds = true;
		if (imageData != null) {
			BitmapFactory.decodeByteArray(imageData, 0, imageData.length, fileOptions);
			return new int[]{fileOptions.outWidth, fileOptions.outHeight};
		} else {
			return null;
		}
	}

	@Override
	public byte[] toRgb(byte[] imageData) throws Exception {
		// The output is 3 bytes per pixel, row by row, so a 2x2 image gives 12 bytes. The byte
		// cast keeps only the low 8 bits of each shift.
		Bitmap bitmap = ViewFactory.decodeBitmap(imageData, 1);
		int width = bitmap.getWidth(); 
		int height = bitmap.getHeight();
		int size = width * height * 3;	// RGB
		byte[] imageDataRgb = new byte[size];
		int i = 0;		
		for(int y = 0; y < height; y++) {
			for(int x = 0; x < width; x++) {
				// Get pixel from bitmap
				int pixelColor = bitmap.getPixel(x, y);
				
				// Fill RGB image data
				imageDataRgb[i++] = (byte) (pixelColor >>> 16);	// Red.   Alpha information is lost here (conversion from ARGB to RGB). 								   
				imageDataRgb[i++] = (byte) (pixelColor >>> 8);	// Green.
				imageDataRgb[i++] = (byte) pixelColor;			// Blue. 
	        }
	    }
	    return imageDataRgb;
	}

	@Override
	public byte[] encodeImage(byte[] rgbData, int width, int height, byte targetFormat) throws Exception {
		// Create array with correct RGB data (Opaque alpha is applied)
		int i = 0, j = 0, h, w, pixel, size = width * height;   
		int[] intArray = new int[size]; 
		final int Opaque = 0xFF000000;	// Opaque alpha color (Where alpha byte represents full opaque color value)
		for(h = 0; h < height; h++) {
			for(w = 0; w < width; w++) {
				pixel = Opaque | ((rgbData[i++] & 0xFF) << 16);
				pixel = pixel | ((rgbData[i++] & 0xFF) << 8);
				pixel = pixel | (rgbData[i++] & 0xFF);
				intArray[j++] = pixel;	
			}
	    } 
		
		// Create bitmap object
		Bitmap image = Bitmap.createBitmap(intArray, width, height, Bitmap.Config.ARGB_8888);
		if(image == null) throw new Exception("Error in renderImageToBinary() on creation of platform-specific Bitmap object.");
		
		// Save image in the specified format to be returned
		byte[] imageData = null;  
		switch(targetFormat) {
			case 0: 
				imageData = ViewFactory.encodePng(image);
				break;
			case 2:
				imageData = ViewFactory.encodeJpeg(image);
				break;
			default:
				image.recycle();
				// Error in target image format
				throw new Exception("Target image format: (" + targetFormat + ") " + "is not supported. Can only convert to PNG or JPG.");
		}
	    
	    image.recycle();
	    
	    return imageData;
	}

	@Override
	public byte[] resizeImage(byte[] srcData, int targetWidth, int targetHeight, boolean avoidDistortion) throws Exception {
		// Types -1 and 1 skip resizing and return the input array itself.
		byte imageType =  ImageSniffer.detectType(srcData);
		// Image types -1 and 1 are returned unchanged
		if(imageType == -1 || imageType == 1)
		 return srcData;

		// Creates Bitmap for source file, provided in the image byte array
		BitmapResult bitmapRes = BitmapUtil.decodeBytes(srcData, 2);
		Bitmap img = bitmapRes.bitmap;

		//byte array was not successfully decoded, return again srcData not further processing;
		if(img == null) {
			return srcData;
		}

		double sourceWidth  = img.getWidth();
		double sourceHeight = img.getHeight();

		// Pre-scale source image keeping its aspect ratio, so that it is not distorted by the target size
		if(avoidDistortion) {
			// Fits inside the target while keeping the ratio. A 400x200 source for 100x100 becomes
			// 100x50; a 200x400 source becomes 50x100.
			double resizedWidth = targetWidth;
			if (sourceWidth != resizedWidth || sourceHeight != targetHeight) {
				double sourceRatioAspect = sourceWidth / sourceHeight;
				double resizedHeight = resizedWidth / sourceRatioAspect;
				if (resizedHeight != targetHeight) {
					double heightBasedWidth = sourceRatioAspect * targetHeight;
					if (!(heightBasedWidth > resizedWidth)) {
						// Fit to target height
						resizedWidth = heightBasedWidth;
						resizedHeight = targetHeight;
					}
				}
				Bitmap scaledImg = ViewFactory.scaleBitmap(img, (int) resizedWidth, (int) resizedHeight);
				img.recycle();
				img = scaledImg;
			}
		}
		// Re-read because pre-scaling may have changed the size. The copy is anchored top-left:
		// pixels beyond the target are cropped, and any gap right or below is filled with opaque
		// white.
		sourceWidth  = img.getWidth();
		sourceHeight = img.getHeight();

		// Create bitmap object as a canvas with target size
		Bitmap img2 = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		
		// Copy all pixels, the remaining area is filled with white
		for(int y = 0; y < targetHeight; y++) {
			if (y < sourceHeight) {
				for (int x = 0; x < targetWidth; x++) {
					if (x < sourceWidth) {
						// Set corresponding pixel from source image using another pixel map
						int pixelColor = img.getPixel(x, y);
						img2.setPixel(x, y, pixelColor);
					} else {
						img2.setPixel(x, y, 0xffffffff); //ffffff to add more white pixels
					}
				}
			} else {
			for (int x = 0; x < targetWidth; x++) {
				img2.setPixel(x, y, 0xffffffff);  // Alpha + RGB
				}
			}
		}
					
	    // Encode image according to target image format
		byte[] imageData = null;
		// The output format follows the detected input type, so a JPEG stays JPEG and a PNG stays
		// PNG.
		if (imageType == 2) {
			imageData = ViewFactory.encodeJpeg(img2);
		} else if (imageType == 0) {
			imageData = ViewFactory.encodePng(img2);
		} else {
			img.recycle(); 
			if (img2!=null) img2.recycle(); 
			// Error in target image format
			throw new Exception("Target image format is not supported. Can only convert to PNG or JPG.");
		}
		    
		img.recycle(); 
		if (img2!=null) img2.recycle();
		
		// If source image was not successfully encoded - return source array again
		if(imageData == null || imageData.length <= 0) return srcData;
		
		// If we are here it means that we encoded the target image successfully
		return imageData;
	}

	/**
	 * srcData must hold sourceWidth * sourceHeight * 3 bytes. The output length follows the scaled
	 * bitmap's actual size, not the requested one.
	 */
	@Override
	public byte[] scaleRgb(byte[] srcData, int sourceWidth, int sourceHeight, int resizeWidth, int resizeHeight) throws Exception {
		// Create array with correct RGB data (Opaque alpha is applied)
		int i = 0, j = 0, h, w, pixel, size = sourceWidth * sourceHeight;
		int[] intArray = new int[size];
		final int Opaque = 0xFF000000;	// Opaque alpha color (Where alpha byte represents full opaque color value)
		for(h = 0; h < sourceHeight; h++) {
			for(w = 0; w < sourceWidth; w++) {
				pixel = Opaque | ((srcData[i++] & 0xFF) << 16);
				pixel = pixel | ((srcData[i++] & 0xFF) << 8);
				pixel = pixel | (srcData[i++] & 0xFF);
				intArray[j++] = pixel;
			}
		}

		// Create source bitmap object
		Bitmap image = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
		image.setPixels(intArray, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);

		// Scale/resize source image
		Bitmap scaledBitmap = ViewFactory.scaleBitmap(image, resizeWidth, resizeHeight);
		image.recycle();

		// Extract RGB from the resized image
		int scaledWidth = scaledBitmap.getWidth();
		int scaledHeight = scaledBitmap.getHeight();
		int size_rgb = scaledWidth * scaledHeight * 3;	// RGB
		byte[] imageDataRgb = new byte[size_rgb];
		i = 0;
		for(int y = 0; y < scaledBitmap.getHeight(); y++) {
			for(int x = 0; x < scaledBitmap.getWidth(); x++) {
				// Get pixel from bitmap
				int pixelColor = scaledBitmap.getPixel(x, y);

				// Fill RGB image data
				imageDataRgb[i++] = (byte) (pixelColor >> 16 & 0xFF);	// Red.   Alpha information is lost here (conversion from ARGB to RGB).
				imageDataRgb[i++] = (byte) (pixelColor >> 8 & 0xFF);	// Green.
				imageDataRgb[i++] = (byte) (pixelColor & 0xFF);			// Blue.
			}
		}
		return imageDataRgb;
	}
}
