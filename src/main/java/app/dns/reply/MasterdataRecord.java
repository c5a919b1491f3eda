/*
 * Holds one masterdata entry: three filter strings, three optional long filters, a description and
 * an arbitrary value. Alongside these it keeps their encoded forms plus the IV, HMAC and algorithm
 * byte used with them. initialize stores the plain fields and encodes value into data. writeFields
 * fills in any missing encoded strings and writes a stream, which readFields reads back into the
 * encoded fields; decryptFields then restores the strings and decryptData restores value. key, the
 * IV, the HMAC and the algorithm byte are not part of that stream and must be set separately.
 */
package app.dns.reply;

import app.cache.store.index.ByteCodec;
import app.crypto.digest.DigestBuilder;
import app.crypto.mode.CipherMode;
import app.crypto.sync.SyncLock;
import app.error.CodedException;
import app.io.BlobUtils;
import app.storage.codec.Codec;
import app.util.text.buffer.BufferUtils;
import app.util.ByteUtils;
import image.header.StringUtils2;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class MasterdataRecord implements ByteCodec {
    /**
     * A single lock shared by every record and handed to BlobUtils on each value encode and
     * decode.
     */
    public static final SyncLock lock = new SyncLock();

    public final long poolId;
    public String poolGroup;
    public String key;
    public String filter1;
    public String filter2;
    public String filter3;
    public Long filter4;
    public Long filter5;
    public Long filter6;
    public String description;

    public byte encryptionAlgorithm;
    public byte[] encryptionIV;
    public byte[] encryptionHMAC;
    public byte[] data;

    public byte[] encFilter1;
    public byte[] encFilter2;
    public byte[] encFilter3;
    public byte[] encDescription;

    /**
     * Decoded form of data, set by initialize and by decryptData.
     */
    public Object value;

    public MasterdataRecord(final long poolId) {
        super();
        this.poolId = poolId;
    }

    public MasterdataRecord(final long poolId, final String poolGroup, final String key, final String filter1, final String filter2, final String filter3, final Long filter4, final Long filter5, final Long filter6, final String description, final byte encryptionAlgorithm, final byte[] encryptionIV, final byte[] encryptionHMAC, final byte[] data) {
        super();
        this.poolId = poolId;
        this.poolGroup = poolGroup;
        this.key = key;
        this.filter1 = filter1;
        this.filter2 = filter2;
        this.filter3 = filter3;
        this.filter4 = filter4;
        this.filter5 = filter5;
        this.filter6 = filter6;
        this.description = description;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.encryptionIV = encryptionIV;
        this.encryptionHMAC = encryptionHMAC;
        this.data = data;
    }

    public MasterdataRecord(final long poolId, final String key) {
        super();
        this.poolId = poolId;
        this.key = key;
    }

    /**
     * In the ByteCodec view, version, header and payload map to the algorithm byte, the IV and the
     * stored HMAC.
     */
    @Override
    public byte getVersion() {
        return encryptionAlgorithm;
    }

	/**
	 * returns the IV to use for encryption
	 */
    @Override
	public byte[] getHeader() {
        return encryptionIV;
    }

	/**
	 * returns the stored hmac
	 */
    @Override
	public byte[] getPayload() {
        return encryptionHMAC;
    }

	/**
	 * computes an hmac over the IV, pool group and key with the given secret, truncated to 10 bytes
	 */
    @Override
	public byte[] transform(byte[] secret) {
        // inner string
        final DigestBuilder hmacDig = new DigestBuilder();
        // Inner pass: the builder takes the secret XORed byte by byte with 0x36, then the IV, then
        // poolGroup and key as UTF-8.
        hmacDig.reset();
        for (byte b : secret) {
            hmacDig.updateByte((byte) (b ^ 0x36));
        }

        hmacDig.updateBytes(this.encryptionIV);
        hmacDig.updateBytes(StringUtils2.toUtf8Bytes(this.poolGroup));
        hmacDig.updateBytes(StringUtils2.toUtf8Bytes(this.key));

        byte[] h1 = hmacDig.digest();

        // outer string
        for (byte b : secret) {
            // Outer pass: the secret XORed with 0x5C, followed by the inner digest h1.
            hmacDig.updateByte((byte) (b ^ 0x5C));
        }
        hmacDig.updateBytes(h1);

        // The outer digest overwrites h1 in place. Only its first 10 bytes are returned, so
        // arraycopy fails if the digest is shorter than 10 bytes.
        hmacDig.digestInto(h1, 0);
        byte[] rc = new byte[10];
        System.arraycopy(h1, 0, rc, 0, 10);
        return rc;
    }


    /**
     * Reverses the conversion in writeFields. Each encoded field goes through mode.encodeToString
     * with a subkey derived from the IV and a fixed index: 1 to 3 for the filters and 4 for the
     * description. Both methods must use the same index for each field. When encodeToEmptyString
     * is set, each result is then passed through StringUtils2.valueOrEmpty.
     */
    public void decryptFields(CipherMode mode, boolean encodeToEmptyString) {
        this.filter1 = mode.encodeToString(this.encFilter1, ByteUtils.deriveSubKey(this.encryptionIV, (byte) 1));
        this.filter2 = mode.encodeToString(this.encFilter2, ByteUtils.deriveSubKey(this.encryptionIV, (byte) 2));
        this.filter3 = mode.encodeToString(this.encFilter3, ByteUtils.deriveSubKey(this.encryptionIV, (byte) 3));
        this.description = mode.encodeToString(this.encDescription, ByteUtils.deriveSubKey(this.encryptionIV, (byte) 4));

        if (encodeToEmptyString) {
            this.filter1 = StringUtils2.valueOrEmpty(this.filter1);
            this.filter2 = StringUtils2.valueOrEmpty(this.filter2);
            this.filter3 = StringUtils2.valueOrEmpty(this.filter3);
            this.description = StringUtils2.valueOrEmpty(this.description);
        }
    }

    /**
     * data is codec-decoded first, then BlobUtils.decodeObject is given mode, the shared lock and
     * the IV. Any failure becomes CodedException code 16.
     */
    public void decryptData(Codec codec, CipherMode mode) throws CodedException {
        try {
            this.value = BlobUtils.decodeObject(codec.decode(this.data), mode, lock, this.encryptionIV);
        } catch (Exception E) {
            throw new CodedException((short) 16, codec, E, (byte) 3);
        }
    }

    /**
     * Reads exactly what writeFields writes, in the same order. Only the encoded strings arrive,
     * so filter1 to filter3 and description keep their old values until decryptFields runs.
     */
    public void readFields(DataInput in) throws IOException {
        this.poolGroup = BlobUtils.readString(in);
        this.encFilter1 = BlobUtils.readBytes(in);
        this.encFilter2 = BlobUtils.readBytes(in);
        this.encFilter3 = BlobUtils.readBytes(in);

        this.filter4 = BlobUtils.readNullableLong(in);
        this.filter5 = BlobUtils.readNullableLong(in);
        this.filter6 = BlobUtils.readNullableLong(in);

        this.encDescription = BlobUtils.readBytes(in);

        this.data = BlobUtils.readBytes(in);
    }

    /**
     * An encoded field is computed only when its plain string is set and no encoded form exists
     * yet. An existing encoded value is therefore written even if the plain string has changed
     * since; set it to null to force a new conversion.
     */
    public void writeFields(DataOutput out, CipherMode mode) throws IOException {
        if (this.filter1 != null && encFilter1 == null) {
            this.encFilter1 = mode.decryptString(this.filter1, ByteUtils.deriveSubKey(this.encryptionIV, (byte) 1));
        }
        if (this.filter2 != null && encFilter2 == null) {
            this.encFilter2 = mode.decryptString(this.filter2, ByteUtils.deriveSubKey(this.encryptionIV, (byte) 2));
        }
        if (this.filter3 != null && encFilter3 == null) {
            this.encFilter3 = mode.decryptString(this.filter3, ByteUtils.deriveSubKey(this.encryptionIV, (byte) 3));
        }
        if (this.description != null && encDescription == null) {
            this.encDescription = mode.decryptString(this.description, ByteUtils.deriveSubKey(this.encryptionIV, (byte) 4));
        }

        BlobUtils.writeString(this.poolGroup, out);
        BlobUtils.writeBytes(this.encFilter1, out);
        BlobUtils.writeBytes(this.encFilter2, out);
        BlobUtils.writeBytes(this.encFilter3, out);

        BlobUtils.writeNullableLong(this.filter4, out);
        BlobUtils.writeNullableLong(this.filter5, out);
        BlobUtils.writeNullableLong(this.filter6, out);

        BlobUtils.writeBytes(this.encDescription, out);

        BlobUtils.writeBytes(this.data, out);
    }

    /**
     * Replaces the plain fields and value, and sets data to codec.encode of
     * BlobUtils.encodeObject(value), keyed by the current IV, which decryptData will pass again.
     * The encoded string fields are left as they are, and failures become CodedException code 19.
     */
    public void initialize(final String poolGroup, final String filter1, final String filter2,
                           final String filter3, final Long filter4, final Long filter5,
                           final Long filter6, final String description, final Object value,
                           Codec codec, CipherMode mode) {
        try {
            this.poolGroup = poolGroup;
            this.filter1 = filter1;
            this.filter2 = filter2;
            this.filter3 = filter3;
            this.filter4 = filter4;
            this.filter5 = filter5;
            this.filter6 = filter6;
            this.description = description;

            this.data = codec.encode(BlobUtils.encodeObject(value, mode, lock, this.encryptionIV));

            this.value = value;

        } catch (Exception e) {
            throw new CodedException((short) 19, codec, e, (byte) 3);
        }
    }

    @Override
    public String toString() {
        final StringBuffer buf = BufferUtils.startWith("MasterdataCBO [poolId=").append(this.poolId);
        buf.append(", poolGroup=").append(this.poolGroup);
        buf.append(", key=").append(this.key);
        buf.append(", filter1=").append(this.filter1);
        buf.append(", filter2=").append(this.filter2);
        buf.append(", filter3=").append(this.filter3);
        buf.append(", filter4=").append(this.filter4);
        buf.append(", filter5=").append(this.filter5);
        buf.append(", filter6=").append(this.filter6);
        buf.append(", description=").append(this.description);
        buf.append(", encryptionAlgorithm=").append(this.encryptionAlgorithm);
        buf.append(", encryptionIV=").append(StringUtils2.toHex(this.encryptionIV));
        buf.append(", encryptionHMAC=").append(StringUtils2.toHex(this.encryptionHMAC));
        // data appears only as its length, or -1 when null.
        buf.append(", data=").append(this.data == null ? -1 : this.data.length).append("]");

        return buf.toString();
    }
}
