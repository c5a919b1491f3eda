package app.imaging;

/**
 * Base of the image writers: holds the output quality (0-100) that the writer compresses with.
 */
public abstract class BaseImageWriter {
    public final int quality;

    protected BaseImageWriter(int quality) {
        this.quality = quality;
    }
}
