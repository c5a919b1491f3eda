/*
 * Holds one message fragment whose data parse decodes on demand into a large set of fields, read
 * in one fixed order from the decoded bytes. The ByteCodec methods expose state, key and iv.
 * transform digests key, entryKeys and trailer, and only parse assigns these, so parse must
 * succeed before any of them is used. Calling transform on an unparsed object throws
 * NullPointerException at entryKeys.length. The copy constructor carries over only the raw
 * fragment fields.
 */
package app.protocol.message;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import app.cache.store.index.ByteCodec;
import app.crypto.digest.DigestBuilder;
import app.storage.codec.Codec;
import app.io.BlobUtils;
import app.error.CodedException;

public class Synevel implements ByteCodec
{
    public int messageId;
    public int messageCount;
    public byte[] prefix;
    public byte flags;
    public byte[] data;
    public boolean marked;
    public byte[] spare;

    public Synevel(int messageId, int messageCount, byte[] prefix, byte flags, byte[] data)
    {
        super();
        this.messageId = messageId;
        this.messageCount = messageCount;
        this.prefix = prefix;
        this.flags = flags;
        this.data = data;
    }

@Override
public byte getVersion()
{
return this.state;
}
@Override
public byte[] getHeader()
{
return this.key;
}
@Override
public byte[] getPayload()
{
return this.iv;
}
// HMAC-style keyed digest (0x36 / 0x5c pads), truncated to 10 bytes
@Override
public byte[] transform(byte[] input)
{
byte[] result = null;
DigestBuilder digester = new DigestBuilder();
digester.reset();
for (int idx = 0, limit = input.length; idx < limit; idx++)
{
digester.updateByte((byte)((int)input[idx] ^ 0x36));
}
digester.updateBytes(this.key);
// Every entry key is fed in table order, after key and before trailer, so changing the entry order
// changes the result.
for (int idx = 0, limit = this.entryKeys.length; idx < limit; idx++)
{
digester.updateBytes(this.entryKeys[idx]);
}
digester.updateBytes(this.trailer);
result = digester.digest();
for (int idx = 0, limit = input.length; idx < limit; idx++)
{
digester.updateByte((byte)((int)input[idx] ^ 0x5c));
}
digester.updateBytes(result);
digester.digestInto(result, 0);
// Only the first 10 bytes of the outer digest are returned.
byte[] truncated = new byte[10];
System.arraycopy(result, 0, truncated, 0, 10);
return truncated;
}
    public short version;
    public boolean enabled;
    public short itemCount;
    public short rowCount;
    public byte[] trailer;
    public byte[][] entryKeys;
    public byte[] entryTypes;
    public byte[][] entryNames;
    public byte[] entryFlags;
    public byte[] entryCodes;
    public byte[][] entryValues;
    public byte mode;
    public byte level;
    public byte[] tag;
    public byte state;
    public byte[] key;
    public byte[] iv;
    public boolean secure;
    public byte kind;
    public byte[] signatureKey;
    public boolean locked;
    public String title;
    public byte[] digest;
    public byte[] salt;
    public byte[] challenge;
    public byte[] response;
    public byte[] token;
    public byte[] signature;
    public byte[] certificate;
    public short revision;
    public byte[] extra;
    public long[] timestamps;
    public String[] labels;
    public byte[] payload;
    public long[] durations;
    public boolean hasDetail;
    public String detailName;
    public boolean detailEnabled;
    public boolean detailHidden;
    public byte detailMode;
    public byte detailLevel;
    public byte detailKind;
    public byte detailState;
    public boolean detailLocked;
    public byte detailOrder;
    public boolean detailVisible;
    public String[] names;
    public byte[][] values;
    public byte[][] hints;

public void parse(Codec stc)
{
try
{
// The whole parse is gated on certificate being null, and certificate is assigned only inside it.
// Once a parse has stored a non-null certificate, later calls do nothing, even with a different
// codec.
if (this.certificate == null)
{
if (this.data != null)
{
// Decoding uses the passed codec; a failure here or in any later read ends in the catch below.
byte[] pt = stc.decode(this.data);
DataInputStream in = new DataInputStream(new ByteArrayInputStream(pt));
this.version = (short)BlobUtils.readInt(in);
this.enabled = in.readBoolean();
this.itemCount = (short)BlobUtils.readInt(in);
this.rowCount = (short)BlobUtils.readInt(in);
this.trailer = BlobUtils.readBytes(in);
// The entry count is read as an int and narrowed to short, and a negative result makes the six
// parallel arrays throw NegativeArraySizeException. Each index holds the six values of one entry,
// read in the order shown.
short comod = (short)BlobUtils.readInt(in);
this.entryKeys = new byte[comod][];
this.entryTypes = new byte[comod];
this.entryNames = new byte[comod][];
this.entryFlags = new byte[comod];
this.entryCodes = new byte[comod];
this.entryValues = new byte[comod][];
for (int idx = 0, count = comod; idx < count; idx++)
{
this.entryKeys[idx] = BlobUtils.readBytes(in);
this.entryTypes[idx] = in.readByte();
this.entryNames[idx] = BlobUtils.readBytes(in);
this.entryFlags[idx] = in.readByte();
this.entryCodes[idx] = in.readByte();
this.entryValues[idx] = BlobUtils.readBytes(in);
}
this.mode = in.readByte();
this.level = in.readByte();
this.tag = BlobUtils.readBytes(in);
this.state = in.readByte();
this.key = BlobUtils.readBytes(in);
this.iv = BlobUtils.readBytes(in);
this.secure = in.readBoolean();
this.kind = in.readByte();
this.signatureKey = BlobUtils.readBytes(in);
this.locked = in.readBoolean();
this.title = BlobUtils.readString(in);
this.digest = BlobUtils.readBytes(in);
this.salt = BlobUtils.readBytes(in);
this.challenge = BlobUtils.readBytes(in);
this.response = BlobUtils.readBytes(in);
this.token = BlobUtils.readBytes(in);
this.signature = BlobUtils.readBytes(in);
this.certificate = BlobUtils.readBytes(in);
this.revision = (short)BlobUtils.readInt(in);
this.extra = BlobUtils.readBytes(in);
// The list lengths here are single signed bytes, so at most 127 items fit; a raw byte 200 reads as
// -56 and the allocation throws.
byte leno = in.readByte();
this.timestamps = new long[(int)leno];
this.labels = new String[(int)leno];
for (int idx = 0, count = (int)leno; idx < count; idx++)
{
this.timestamps[idx] = BlobUtils.readLong(in);
this.labels[idx] = BlobUtils.readString(in);
}
this.payload = BlobUtils.readBytes(in);
leno = in.readByte();
this.durations = new long[(int)leno];
for (int idx = 0, count = (int)leno; idx < count; idx++)
{
this.durations[idx] = BlobUtils.readLong(in);
}
this.hasDetail = in.readBoolean();
// When the flag is false, the detail fields are left alone and keep any earlier values.
if (this.hasDetail)
{
this.detailName = BlobUtils.readString(in);
this.detailEnabled = in.readBoolean();
this.detailHidden = in.readBoolean();
this.detailMode = in.readByte();
this.detailLevel = in.readByte();
this.detailKind = in.readByte();
this.detailState = in.readByte();
this.detailLocked = in.readBoolean();
this.detailOrder = in.readByte();
this.detailVisible = in.readBoolean();
}
leno = in.readByte();
this.names = new String[(int)leno];
this.values = new byte[(int)leno][];
this.hints = new byte[(int)leno][];
for (int idx = 0, count = (int)leno; idx < count; idx++)
{
this.names[idx] = BlobUtils.readString(in);
this.values[idx] = BlobUtils.readBytes(in);
this.hints[idx] = BlobUtils.readBytes(in);
}
}
}
}
catch (Exception ex)
{
// Every failure, whether from decoding, a short stream or a negative length, is rethrown as a
// CodedException carrying the codec and the original cause. Fields assigned before the failure
// keep their new values.
throw new CodedException((short)12, stc, ex, (byte)3);
}
}
@Override
public String toString()
{
StringBuffer sbuf = new StringBuffer(512);
sbuf.append("synevel=[");
sbuf.append(" MUID=");
sbuf.append(this.messageId);
sbuf.append("; FLAG=");
sbuf.append(this.flags);
sbuf.append("; MCNT=");
sbuf.append(this.messageCount);
sbuf.append("; DATA=");
// Only whether data is present is shown, never its bytes or the parsed fields.
sbuf.append((this.data != null));
sbuf.append(']');
return sbuf.toString();
}

	public Synevel(Synevel messageFragment)
	{
		super();
		// Array fields are shared by reference, not copied. Parsed fields such as key, entryKeys
		// and trailer stay unset, so the copy needs its own parse before transform.
		this.messageId = messageFragment.messageId;
		this.messageCount = messageFragment.messageCount;
		this.prefix = messageFragment.prefix;
		this.marked = messageFragment.marked;
		this.spare = messageFragment.spare;
		this.data = messageFragment.data;
		this.flags = messageFragment.flags;
	}
}
