/*
 * Four byte-sized edge widths in top, right, bottom, left order, with shared presets of 0, 1 and 2
 * on every side, a bracketed text form and a four-way equality test.
 */
package app.layout.style;

import image.header.StringUtils2;

public class Insets {

    /**
     * Every caller shares these presets, and both the static references and their byte fields are
     * writable, so a change here is seen everywhere.
     */
    public static Insets ZERO = new Insets((byte) 0, (byte) 0, (byte) 0, (byte) 0);
    public static Insets ONE = new Insets((byte) 1, (byte) 1, (byte) 1, (byte) 1);
    public static Insets TWO = new Insets((byte) 2, (byte) 2, (byte) 2, (byte) 2);
    public byte top = 0;
    public byte right = 0;
    public byte bottom = 0;
    public byte left = 0;

    public Insets(byte top, byte right, byte bottom, byte left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    @Override
    public String toString() {
        // Lists the four widths inside brackets, in top, right, bottom, left order.
        return StringUtils2.startBuilder("[top=")
                .append(top).append(", right=")
                .append(right).append(", bottom=")
                .append(bottom).append(", left=")
                .append(left).
                append("]").toString();
    }

    /**
     * True only when all four match. Example: (1,1,1,1) gives true, while (1,1,2,1) fails at the
     * second comparison.
     */
    public static boolean allEqual(byte first, byte second, byte third, byte fourth) {
        return first == second && second == third
                && third == fourth;
    }

}
