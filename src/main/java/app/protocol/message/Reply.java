/*
 * Holds one reply: a 64-slot table of pid byte arrays, byte blocks split out of one buffer, and
 * optional invalidation and trailer data. parseBlocks builds a 64-slot table of the same shape
 * from hex text. toString lists only the filled slots.
 */
package app.protocol.message;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import app.io.BlobUtils;
import app.util.text.buffer.BufferUtils;
import image.header.StringUtils2;
import survey.model.item.ReplyItem;

public class Reply
{
    public short questionNumber;
    public short partNumber;
    public short questionCount;
    public short questionAnswerCount;
    public final byte[][] pids = new byte[64][];
    public byte[][] blocks;
    public Reply(short questionNumber, short questionCount, int count, byte[][] pids, byte[] blockdata, Long invalidation, byte[] trailer) throws IOException
    {
        super();
        this.questionNumber = questionNumber;
        this.questionCount = questionCount;
        this.count = count;
        // Rows are copied by reference into the fixed table; more than 64 rows makes arraycopy
        // throw, and slots past the input length stay null.
        System.arraycopy(pids, 0, this.pids, 0, pids.length);
        // count must already be set here, because it sizes the array and bounds the read loop.
        this.blocks = new byte[this.count][];
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(blockdata));
        for (int idx = 0, limit = this.count; idx < limit; idx++)
        {
            this.blocks[idx] = BlobUtils.readBytes(in);
        }
        this.invalidation = invalidation;
        this.trailer = trailer;
    }

    public int count = 0;
    public Long invalidation = null;
    public byte[] trailer;
    public ReplyItem[] items = null;
    /** The answer's type, state and flags that the trailer holds, once the migration decoded it. */
    public short answerType;
    public short answerState;
    public short answerFlags;
    
// Parses "<hexId>K<hexValue>V..." entries into a table indexed by id
public static byte[][] parseBlocks(String text)
{
String temp = null;
int kidx = 0;
int vidx = 0;
byte[][] result = new byte[64][];
// Each pass consumes one entry up to its V. For "3K0aV", kidx is 1 and vidx is 3, so slot 3 gets
// fromHex("0a") and the remainder is empty. An entry lacking K or V makes substring throw, and a
// repeated id overwrites the earlier slot.
for (temp = text.trim(); temp.length() > 0; temp = temp.substring(vidx + 1))
{
kidx = temp.indexOf('K');
vidx = temp.indexOf('V');
String suid = temp.substring(0, kidx);
String svat = temp.substring(kidx + 1, vidx);
long id = StringUtils2.parseHexLong(suid);
if (id < 0L || id >= result.length)
{
throw new IllegalArgumentException("block id out of range: " + suid);
}
result[(int)id] = StringUtils2.fromHex(svat);
}
return result;
}

@Override
public String toString()
{
StringBuffer sbuf = BufferUtils.newBuffer("reply=[QNUM=");
sbuf.append(this.questionNumber);
sbuf.append("; PNUM=");
sbuf.append(this.partNumber);
sbuf.append("; NNUM=");
// NNUM reports itemCount, not count.
sbuf.append(this.itemCount);
sbuf.append("; QCTN=");
sbuf.append(this.questionCount);
sbuf.append("; QCTA=");
sbuf.append(this.questionAnswerCount);
sbuf.append("; INVAL=");
sbuf.append(this.invalidation);
if (this.pids != null)
{
for (int idx = 0, limit = this.pids.length; idx < limit; idx++)
{
if (this.pids[idx] != null)
{
sbuf.append("; PID");
sbuf.append(idx);
sbuf.append('=');
sbuf.append(StringUtils2.toHex(this.pids[idx]));
}
}
}
sbuf.append(']');
return sbuf.toString();
}
public short itemCount;
}
