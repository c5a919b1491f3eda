/*
 * Expands packed bytes into booleans, most significant bit first, keeping exactly bitsExpected
 * values; e.g. 0xA0 with 3 bits gives true, false, true.
 */
package image.header;

public class BitUnpacker {
    public final static byte[] BIT_MASKS = {(byte) 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01};
    public final boolean[] bits;

    public BitUnpacker(byte[] bytes, int bitsExpected) {
        bits = new boolean[bitsExpected];

        int bytePos = 0;
        int bitPos = 0;


        while (bitPos < bitsExpected) {
            // bytes must hold at least ceil(bitsExpected / 8) entries, or indexing fails.
            byte value = bytes[bytePos++];
            for (byte mask : BIT_MASKS) {
                boolean bit = (value & mask) != 0;
                bits[bitPos++] = bit;
                if (bitPos >= bits.length) {
                    // we reached end of the storage
                    return;
                }
            }

        }

    }


}
