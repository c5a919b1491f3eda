/*
 * Makes ByteArrayInputStream's read position readable and settable, and lets callers cut slices
 * that share its array.
 */
package image.header;

import java.io.ByteArrayInputStream;

public class SlicingByteStream extends ByteArrayInputStream {

    public SlicingByteStream(byte[] data) {
        super(data);
    }

    public SlicingByteStream(byte[] data, int offset, int length) {
        super(data, offset, length);
    }

    public SlicingByteStream slice(int length) {
        // Slice positions are absolute indices into the shared buf, and the parent does not
        // advance.
        return new SlicingByteStream(buf, pos, length);
    }

    public int getPosition() {
        return pos;
    }

    public void setPosition(int pos) {
        this.pos = pos;
    }
}
