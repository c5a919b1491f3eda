/*
 * Reads an image's format and pixel size from the leading bytes of its data without decoding it.
 * parseInfo switches on BlobUtils.readShort of the buffer to PNG, JPEG, GIF or SVG handling and
 * tries the PCX checks of hasValidHeader for anything else, while detectType uses the same switch
 * only to return a type code that formatName maps to an extension. Both turn exceptions into null
 * or TYPE_UNKNOWN, and the fileSize recorded is the length of the buffer given.
 */
package image.header;

import app.io.BlobUtils;
import java.io.ByteArrayInputStream;

public class ImageSniffer {


    public static ImageInfo parseInfo(byte[] headerBuf) {
        // Shorter buffers are rejected up front; PCX further needs more than 128 bytes.
        if (headerBuf==null || headerBuf.length<20) return null;

        try {
            ImageInfo imageInfo;
            switch (BlobUtils.readShort(headerBuf)) {

                case (short) 0x8950: //PNG
                    // The switch match is confirmed against the full eight-byte PNG signature; a
                    // mismatch breaks out to return null.
                    if (headerBuf[0]==(byte)0x89 && headerBuf[1]==0x50 && headerBuf[2]==0x4E && headerBuf[3]==0x47 && headerBuf[4]==0x0D && headerBuf[5]==0x0A &&
                        headerBuf[6]==0x1A && headerBuf[7]==0x0A) {

                        int width;
                        int height;

                        // Width and height sit at offsets 16 and 20, after the signature and the
                        // first chunk's length and type.
                        width = BlobUtils.readInt(headerBuf,16);
                        height = BlobUtils.readInt(headerBuf,20);

                        if (height <= 0 || width <= 0) return null;

                        imageInfo = new ImageInfo(width, height, headerBuf.length);
                        return imageInfo;
                    }
                    break;
                case (short) 0xFFD8: // JPG
                    return parseJpegInfo(headerBuf);
                case (short) 0x4749: // GIF
                    // GIF stores both sizes little-endian at offsets 6 to 9, e.g. bytes 0x40, 0x01
                    // give 0x40 | 0x01 << 8 = 320.
                    int width = (headerBuf[6] & 0xff) | ((headerBuf[7] & 0xff) << 8);
                    int height = (headerBuf[8] & 0xff) | ((headerBuf[9] & 0xff) << 8);

                    if (height <= 0 || width <= 0) return null;
                    imageInfo = new ImageInfo(width, height, headerBuf.length);
                    return imageInfo;
                case (short) 0x3C3F: // SVG
                    // SVG gives no size here; all-zero fields exceed no non-negative limit in
                    // isLargerThan.
                    return new ImageInfo(0, 0, 0);
                default:
                    // any other signature may still be a PCX header
                    if (hasValidHeader(headerBuf)) {

                        // PCX corners are little-endian shorts at offsets 4 to 11 and inclusive,
                        // so width is x2 - x1 + 1, e.g. 0 and 639 give 640; the short cast keeps
                        // results in 16-bit range.
                        short x1=(short)(((headerBuf[5]&0xff)<<8) | (headerBuf[4]&0xff));
                        short y1=(short)(((headerBuf[7]&0xff)<<8) | (headerBuf[6]&0xff));
                        short x2=(short)(((headerBuf[9]&0xff)<<8) | (headerBuf[8]&0xff));
                        short y2=(short)(((headerBuf[11]&0xff)<<8) | (headerBuf[10]&0xff));

                        return new ImageInfo((short)(x2-x1+1),(short)(y2-y1+1),headerBuf.length);
                    } else return null;
            }
        } catch (Exception e) {
            // Any exception, such as an index past the buffer end, gives null.
            return null;
        }
        return null;
    }

    /**
     * Values allowed for header bytes 1 and 3 by hasValidHeader.
     */
    public final static byte[] COLOR_CODES = {0, 2, 3, 4, 5};
    public final static byte[] DEPTH_CODES = {1, 2, 4, 8};

    /**
     * detectType itself never returns TYPE_PCX.
     */
    public static final byte TYPE_PNG = 0;
    public static final byte TYPE_GIF = 1;
    public static final byte TYPE_JPG = 2;
    public static final byte TYPE_PCX = 3;
    public static final byte TYPE_SVG = 4;
    public static final byte TYPE_UNKNOWN = -1;

    public static byte detectType(byte[] header) {
        if (header == null || header.length < 20) return TYPE_UNKNOWN;

        try {
            switch (BlobUtils.readShort(header)) {
                case (short) 0x8950: //PNG
                    return TYPE_PNG;
                case (short) 0xFFD8: // JPG
                    return TYPE_JPG;
                case (short) 0x4749: // GIF
                    return TYPE_GIF;
                case (short) 0x3C3F: // SVG
                    return TYPE_SVG;
                default:
                    return TYPE_UNKNOWN;
            }
        } catch (Exception e) {
            return TYPE_UNKNOWN;
        }
    }


    // retrieves image info from JPEG buffer
    public static ImageInfo parseJpegInfo(byte[] jpegStream) throws Exception {
        // Walks segments after the SOI: each is 0xFF, a marker byte and a big-endian length
        // counting its own two bytes, so segLength - 2 skips the payload, e.g. a length of 16
        // skips 14.
        ByteArrayInputStream in = new ByteArrayInputStream(jpegStream);
        {
            int marker;
            int skipCnt;
            int height;
            int width;
            int segLength;
            try {
                in.skip(2); // skip the two bytes of SOI
                // walk the segments looking for a C0 or C2 frame marker
                while (in.read() == 0xff) {
                    marker = in.read();
                    segLength = (in.read() << 8) | in.read();

                    if ((marker != 0xc0) && (marker != 0xc2)) { // marker not found, skip
                        skipCnt = segLength - 2;
                        in.skip(skipCnt);
                        continue;
                    }

                    // marker is right, read from stream
                    in.skip(1); // skip one

                    // After the one-byte precision come big-endian height and width, e.g. 0x01,
                    // 0xE0 gives 480.
                    height = (in.read() << 8) | in.read();
                    width = (in.read() << 8) | in.read();

                    // The throw lands in the empty catch, so a zero or negative size gives null.
                    if (width <= 0 || height <= 0) throw new Exception();
                    return new ImageInfo(width, height, jpegStream.length);
                }
                // Reached once a segment start is not 0xFF, including -1 at end of stream.
                in.close();
                return null;
            } catch (Exception e) {
            } finally {
                in.close();
            }
        }

        return null;
    }

    /**
     * returns true if the buffer looks like a valid PCX header
     */
    public static boolean hasValidHeader(byte[] header) {
        int l = header.length;
        // All must hold: more than 128 bytes, byte 0 equal to 0x0A, byte 64 zero, byte 2 equal to
        // 1, byte 1 in COLOR_CODES and byte 3 in DEPTH_CODES.
        boolean isValidHeader = header[0] == 0x0a;

        if (l > 128) {
            if (isValidHeader) {
                isValidHeader &= header[64] == 0x00; // reserved
                isValidHeader &= header[2] == 0x01; // run length encoded
                boolean isValidColor = false;
                for (int i = 0; i < COLOR_CODES.length; i++) {
                    if (header[1] == COLOR_CODES[i]) {
                        isValidColor = true;
                        break;
                    }
                }
                boolean isValidDepth = false;
                for (int i = 0; i < DEPTH_CODES.length; i++) {
                    if (header[3] == DEPTH_CODES[i]) {
                        isValidDepth = true;
                        break;
                    }
                }
                isValidHeader &= isValidColor && isValidDepth;
            }
        } else {
            isValidHeader = false;
        }
        return isValidHeader;
    }

    public static final String formatName(byte type) {
        switch (type) {
            case TYPE_PNG:
                return "png";
            case TYPE_GIF:
                return "gif";
            case TYPE_JPG:
                return "jpg";
            case TYPE_PCX:
                return "pcx";
            case TYPE_SVG:
                return "svg";
        }
        // Any other code, TYPE_UNKNOWN included, gives null.
        return null;
    }
}
