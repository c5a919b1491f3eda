/*
 * Mutable integer width and height pair, as returned by DisplayUtils.scaleSize.
 */
package app.ui.input;

public class Size2 {

    public int width;

    public int height;

    public Size2(final int width, final int height) {
        this.width = width;
        this.height = height;
    }
}
