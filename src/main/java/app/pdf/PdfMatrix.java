package app.pdf;

/**
 * Maps page coordinates (points, y up from the page bottom) to view coordinates (pixels, y down).
 */
public class PdfMatrix {
    public final float scaleX;
    public final float pageHeight;
    public final float offsetX;
    public final float offsetY;

    public PdfMatrix(float scale, float pageHeight, float offsetX, float offsetY) {
        this.scaleX = scale;
        this.pageHeight = pageHeight;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /** The view distance of a page y from the page top, without the offset. */
    public float scaleY(float y) {
        return (pageHeight - y) * scaleX;
    }
}
