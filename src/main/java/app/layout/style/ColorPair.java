/*
 * Holds two packed colour ints and a weight, and turns them into one colour: the per-channel
 * average of their low three bytes when blending applies, otherwise the first non-negative of the
 * two. Every returned value goes through applyGamma, which calls ByteUtils.convertColor only when
 * linear was set. The raw getters skip that step. The constructor rejects two negative values, but
 * the public fields and setters can later store any values.
 */
package app.layout.style;

import app.util.ByteUtils;

public class ColorPair {

    public int first;
    public int second;
    public byte weight;
    public final boolean linear;

    public ColorPair(int first, int second, byte weight, boolean linear) {
        this.first = first;
        this.second = second;
        this.weight = weight;
        if (first < 0 && second < 0)
            throw new IllegalArgumentException();
        this.linear = linear;
    }

    public final int applyGamma(int value) {
        return linear ? ByteUtils.convertColor(value) : value;
    }

    public int getFirstValue() {
        return applyGamma(first);
    }

    public int getSecondValue() {
        return applyGamma(second);
    }

    /**
     * Blends only when weight is positive and the two values differ; how large the weight is does
     * not change the mix. Example: 0x00204060 and 0x00406080 give 0x00305070, channel by channel.
     * Bits 24 to 31 are never set, so any top byte of the inputs is lost.
     */
    public int getBlendedValue() {
        if (isBlendable()) {
            int blended = 0;
            // Average each of the three low-order 8-bit channels
            for (int channel = 0; channel < 3; channel++) {
                int first = this.first;
                int shift = channel * 8;
                blended |= ((((first >> shift) & 0xFF) + ((second >> shift) & 0xFF)) / 2 & 0xFF) << shift;
            }
            return applyGamma(blended);
        }
        return getFallbackValue();
    }

    /**
     * Throws IllegalStateException when the pair is blendable, and also when both values are
     * negative, which the setters can cause after construction.
     */
    public int getFallbackValue() {
        if (!isBlendable()) {
            int first = this.first;
            if (first >= 0) {
                return applyGamma(first);
            }
            int second = this.second;
            if (second >= 0) {
                return applyGamma(second);
            }
        }
        throw new IllegalStateException();
    }

    public boolean isBlendable() {
        return weight > 0 && first != second;
    }

    /** The stored values as set, without applyGamma; the customization ids read them back so. */
    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setWeight(byte weight) {
        this.weight = weight;
    }
}
