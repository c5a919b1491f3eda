/*
 * Carries the header counters for one reply set and acts as a ByteCodec. Its version, header and
 * payload come from the status, blob and cache fields rather than from constructor arguments, and
 * other code assigns those three fields. transform mixes blob and messageCount into its digest, so
 * its result depends on both being set first. toString lists the counters and any filled page id
 * slots.
 */
package app.protocol.message;

import java.util.Date;

import app.cache.store.index.ByteCodec;
import app.crypto.digest.DigestBuilder;
import image.header.StringUtils2;

public class ReplySet implements ByteCodec
{
    public int messageId;
    public int messageCount;
    public short questionNumber;
    public short partNumber;
    public short questionCount;
    public short questionAnswers;
    public short partCount;
    public byte flags;
    public byte[] extra;
    public int groupCount;
    public java.util.Date created;
    public int presenterId;
    public int presenterCount;
    public final byte[][] pageIds = new byte[64][];
    /** The header fields that the encoded header (extra) holds, once the migration decoded it. */
    public byte state;
    public byte[] title;
    public byte[] description;
    public int progress;
    public long timestamp;
    public int answerCount;
    
    public ReplySet(int messageId, int messageCount, short questionNumber, short partNumber, short questionCount, short questionAnswers, short partCount, byte flags, byte[] extra)
    {
        super();
        this.messageId = messageId;
        this.messageCount = messageCount;
        this.questionNumber = questionNumber;
        this.partNumber = partNumber;
        this.questionCount = questionCount;
        this.questionAnswers = questionAnswers;
        this.partCount = partCount;
        this.flags = flags;
        this.extra = extra;
    }

@Override
public byte getVersion()
{
return this.status;
}
@Override
public byte[] getHeader()
{
return this.blob;
}
@Override
public byte[] getPayload()
{
return this.cache;
}

public byte status;
public byte[] blob;
public byte[] cache;

    // HMAC-style keyed digest (0x36 / 0x5c pads), truncated to 10 bytes
    @Override
    public byte[] transform(byte[] input)
    {
        byte[] result = null;
        DigestBuilder digester = new DigestBuilder();
        digester.reset();
        for (int idx = 0, limit = input.length; idx < limit; idx++)
        {
            digester.updateByte((byte) ( (int)input[idx] ^ 0x36) );
        }
        digester.updateBytes(this.blob);
        // The message count is fed as two bytes of its low 16 bits, high byte first: 300 gives
        // 0x01 0x2C, and 70000 (0x11170) gives 0x11 0x70.
        byte[] count = new byte[2];
        short messcoun = (short)this.messageCount;
        count[0] = (byte)(messcoun >>> 8);
        count[1] = (byte)messcoun;
        digester.updateBytes(count);
        // The inner digest is kept in result. The outer pass then covers the 0x5c-masked input and
        // that inner digest, and writes its output back into the same array.
        result = digester.digest();
        for (int idx = 0, limit = input.length; idx < limit; idx++)
        {
            digester.updateByte((byte) ( (int)input[idx] ^ 0x5c) );
        }
        digester.updateBytes(result);
        digester.digestInto(result, 0);
        // Only the first 10 bytes are returned, so the digest must be at least that long or
        // arraycopy throws.
        byte[] truncated = new byte[10];
        System.arraycopy(result, 0, truncated, 0, 10);
        return truncated;
    }

@Override
public String toString()
{
StringBuffer sbuf = new StringBuffer(256);
sbuf.append("replyset=[");
sbuf.append("MUID=");
sbuf.append(this.messageId);
sbuf.append("; MCNT=");
sbuf.append(this.messageCount);
sbuf.append("; QNUM=");
sbuf.append(this.questionNumber);
sbuf.append("; PNUM=");
sbuf.append(this.partNumber);
sbuf.append("; QCTN=");
sbuf.append(this.questionCount);
sbuf.append("; QCTA=");
sbuf.append(this.questionAnswers);
sbuf.append("; FLAG=");
sbuf.append(this.flags);
sbuf.append("; GCNT=");
sbuf.append(this.groupCount);
sbuf.append("; CDAT=");
// A null creation date prints as 0 instead of failing.
sbuf.append(((this.created != null) ? this.created.getTime() : 0L));
sbuf.append("; PMID=");
sbuf.append(this.presenterId);
sbuf.append("; PMC=");
sbuf.append(this.presenterCount);
if (this.pageIds != null)
{
// The fixed bound of 64 matches the size of the pageIds table.
for (int idx = 0, count = 64; idx < count; idx++)
{
if (this.pageIds[idx] != null)
{
sbuf.append(("; PPID" + idx) + "=");
sbuf.append(StringUtils2.toHex(this.pageIds[idx]));
}
}
sbuf.append(']');
}
return sbuf.toString();
}
}
