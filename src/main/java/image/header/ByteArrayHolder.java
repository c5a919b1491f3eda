/*
 * Holds one byte array in a public field that callers can reassign.
 */
package image.header;

public class ByteArrayHolder {
    public byte[] data;

    public ByteArrayHolder(byte[] data) {
        this.data = data;
    }
}
