package app.pdf.render;

import app.pdf.PdfMatrix;
import app.pdf.PdfPageHolder;

/**
 * One page in the layout of a page controller: its place and size in the scrolled content, in
 * pixels, and the scale from page points to pixels.
 */
public class PdfPageItem {
    public final int index;
    public int left;
    public int top;
    public int width;
    public int height;
    public float scale = 1;
    /** The page height in points. */
    public float pageHeight;
    public PdfPageHolder holder;
    public PdfStringRef stringRef;

    public PdfPageItem(int index) {
        this.index = index;
    }

    /** The view distance from the page top of a page y. */
    public float toViewY(float pageY) {
        return (pageHeight - pageY) * scale;
    }

    public PdfMatrix matrix(int scrollX, int scrollY) {
        return new PdfMatrix(scale, pageHeight, left - scrollX, top - scrollY);
    }
}
