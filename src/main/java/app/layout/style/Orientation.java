package app.layout.style;

import app.customization.CustomizationManager;

public class Orientation {
    /**
     * These instances are shared and their fields are public and mutable, so changing one changes
     * it for every holder.
     */
    public static final Orientation START = new Orientation((byte) 0, (byte) 1, 0xFF000000); // start
    public static final Orientation END = new Orientation((byte) 2, (byte) 0, 0xFF000000);   // end
    /** The shared style of the chart axis labels and markers (plain, black). */
    public static final Orientation AXIS_LABEL_HOR = new Orientation((byte) 0, (byte) 1, 0xFF000000);
    /** The text style that the chart axes and limit lines take their typeface from. */
    public static Orientation current = START;

    /** Plain text of the default size in black, for measuring. */
    public static final Orientation DEFAULT = new Orientation((byte) 0, (byte) 0, 0xFF000000);

    public byte horizontal;
    public byte vertical;

    public int color;

    public Orientation(byte horizontal, byte vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.color = -1;
    }

    /**
     * Rejected values are ignored and the previous value is kept.
     */
    public void setVertical(byte vertical) {
        if (CustomizationManager.isValidFontSize(vertical)) {
            this.vertical = vertical;
        }
    }

    public void setHorizontal(byte horizontal) {
        // Checked with isValidFontStyle; a rejected value leaves the field unchanged.
        if (CustomizationManager.isValidFontStyle(horizontal)) {
            this.horizontal = horizontal;
        }
    }

    public Orientation(byte horizontal, byte vertical, int color) {
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.color = color;
    }
}
