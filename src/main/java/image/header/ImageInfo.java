/*
 * Holds a width, height and size and compares them against limits.
 */
package image.header;

public class ImageInfo {

    public final int width;
    public final int height;
    public final int fileSize;

    public ImageInfo(int width, int height, int fileSize) {
        this.width = width;
        this.height = height;
        this.fileSize = fileSize;
    }

    /**
     * A -1 in a limit field disables that check, and any enabled dimension above its limit gives
     * true; e.g. 150x10 against limit (100, -1, -1) is larger.
     */
    public boolean isLargerThan(ImageInfo info) {
        if (info.width != -1 && width > info.width) return true;
        if (info.height != -1 && height > info.height) return true;
        if (info.fileSize != -1 && fileSize > info.fileSize) return true;
        return false;
    }

    public int area() {
        return width * height;
    }

    @Override
    public String toString() {
        return "Width: " + width + ", height: " + height + ", filesize: " + fileSize + ", quality: "+Byte.MIN_VALUE;
    }


}
