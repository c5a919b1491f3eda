/*
 * Keeps a kind byte, an Orientation, an int array and a count in final fields; the array is stored
 * as passed.
 */
package app.layout.view;

import app.layout.style.Orientation;

public class CellData {

    public final byte kind;
    public final Orientation style;
    public final int[] values;
    public final int count;

    public CellData(byte kind, Orientation style, int[] values, int count) {
        this.kind = kind;
        this.style = style;
        this.values = values;
        this.count = count;
    }
}
