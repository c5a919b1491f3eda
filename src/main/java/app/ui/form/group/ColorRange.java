package app.ui.form.group;

import app.layout.style.ColorPair;

/**
 * A range of two color values which can be blended.
 */

public class ColorRange extends ColorPair {
    /**
     * The start value of the range.
     */
    public final int startColor;
    /**
     * The end value of the range.
     */
    public final int endColor;

    /**
     * Constructor.
     *
     * @param startColor  The start value of the range.
     * @param endColor    The end value of the range.
     * @param expressBits Passed on to the base class.
     */
    public ColorRange(int startColor,
                      int endColor,
                      byte expressBits) {
        super(1,
              1,
              expressBits,
              true);
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public int getFirstValue() {
        // Return the start value of the range.
        return startColor;
    }

    @Override
    public int getSecondValue() {
        // Return the end value of the range.
        return endColor;
    }

    @Override
    public int getBlendedValue() {
        // If the range is blendable, average the three lowest bytes of start and end.
        if (isBlendable()) {
            int blendedColor = 0;
            // Each of the three low bytes is averaged with truncating division. For example,
            // 0xFF0000 and 0x0000FF give 0x7F007F. The top byte is never copied, so the result
            // always has alpha 0.
            for (int i = 0; i < 3; i++) {
                int startChannel = (startColor >> (8 * i)) & 0xFF;
                int endChannel = (endColor >> (8 * i)) & 0xFF;
                int blendedChannel = (startChannel + endChannel) / 2 & 0xFF;
                blendedColor |= blendedChannel << (8 * i);
            }
            return blendedColor;
        } else {
            return getFallbackValue();
        }
    }

    /**
     * Only valid for a non-blendable range with at least one non-negative color. An int color
     * whose top byte is 0x80 or more is negative, so such colors are passed over here.
     */
    @Override
    public int getFallbackValue() {
        // If the range is not blendable, return the first non-negative value.
        if (isBlendable() || startColor < 0 && endColor < 0) {
            throw new IllegalStateException();
        } else if (startColor >= 0) {
            return startColor;
        } else {
            return endColor;
        }
    }
}
