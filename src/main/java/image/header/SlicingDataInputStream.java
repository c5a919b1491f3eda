/*
 * Adds position access and slicing to DataInputStream by delegating to its SlicingByteStream;
 * DataInputStream reads through unbuffered, so the position tracks each typed read.
 */
package image.header;

import java.io.DataInputStream;

public class SlicingDataInputStream extends DataInputStream {
    public final SlicingByteStream source;

    public SlicingDataInputStream(SlicingByteStream source) {
        super(source);
        this.source = source;
    }

    public SlicingDataInputStream slice(int length) {
        return new SlicingDataInputStream(source.slice(length));
    }

    public int getPosition() {
        return source.getPosition();
    }

    public void setPosition(int pos) {
        source.setPosition(pos);
    }
}
