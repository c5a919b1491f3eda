package app.wire.hooks;

import image.header.ImageInfo;

/**
 * Image decoder and encoder of the platform. Format codes: 0 PNG, 2 JPEG.
 */
public interface Reader {
    Object createImage(int width, int height, int bkgColor, byte targetFormat) throws Exception;

    Object decodeImageData(byte[] imageData, ImageInfo targetSize) throws Exception;

    byte[] toRgb(byte[] imageData) throws Exception;

    byte[] encodeImage(byte[] rgbData, int width, int height, byte targetFormat) throws Exception;

    byte[] resizeImage(byte[] srcData, int targetWidth, int targetHeight, boolean avoidDistortion) throws Exception;

    byte[] scaleRgb(byte[] srcData, int sourceWidth, int sourceHeight, int resizeWidth, int resizeHeight) throws Exception;
}
