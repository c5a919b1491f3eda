/*
 * Holds the header of one reply message: message ids and counts, question and page numbers,
 * progress totals, flags, key bytes, creation date and a 64-slot page-id table. Through ByteCodec
 * it exposes replyType, hmacKey and nonce, and transform yields a 10-byte keyed tag over hmacKey
 * and the message count. Instances come from the full-argument constructor, from a copy of another
 * ReplySet, or from a protocol ReplySet. The first and last leave replyType, hmacKey, nonce,
 * groupCount, createdDate and the page-message fields at their defaults.
 */
package app.synevel.data;

import app.cache.store.index.ByteCodec;
import app.crypto.digest.DigestBuilder;
import image.header.StringUtils2;

import java.util.Date;

public class ReplySet implements ByteCodec {

    public int messageId;
    public int messageCount;
    public short questionNumber;
    public short pageNumber;
    public short questionTotal;
    public short questionAnswered;
    public short partCount;
    public byte flag;
    public int groupCount;
    public byte[] keyBytes;
    public byte replyType;
    public Date createdDate;
    public byte[] hmacKey;
    public byte[] nonce;

    public final byte[][] pageIds = new byte[64][];

    public int pageMessageId;
    public int pageMessageCount;

    public ReplySet(int messageId, int messageCount, short questionNumber, short pageNumber,
            short questionTotal, short questionAnswered, short partCount, byte flag, byte[] keyBytes) {
        this.messageId = messageId;
        this.messageCount = messageCount;
        this.questionNumber = questionNumber;
        this.pageNumber = pageNumber;
        this.questionTotal = questionTotal;
        this.questionAnswered = questionAnswered;
        this.partCount = partCount;
        this.flag = flag;
        this.keyBytes = keyBytes;
    }

    /**
     * These three methods map the ByteCodec accessors onto fields: the version is replyType, the
     * header is hmacKey, and the payload is nonce.
     */
    @Override
    public byte getVersion() {
        return replyType;
    }
    @Override
    public byte[] getHeader() {
        return hmacKey;
    }
    @Override
    public byte[] getPayload() {
        return nonce;
    }
    @Override
    public byte[] transform(byte[] key) {
        DigestBuilder digester = new DigestBuilder();
        digester.reset();
        for (int i = 0; i < key.length; i++) {
            digester.update((byte)(key[i] ^ 0x36));
        }
        digester.update(hmacKey);
        byte[] messageIdBytes = new byte[2];
        // Only the low 16 bits of messageCount are used, in big-endian order; for example, 0x12345
        // becomes the bytes 0x23, 0x45.
        messageIdBytes[0] = (byte)((short) messageCount >>> 8);
        messageIdBytes[1] = (byte)((short) messageCount);
        digester.update(messageIdBytes);
        byte[] temp = digester.digest();
        for (int i = 0; i < key.length; i++) {
            digester.update((byte)(key[i] ^ 0x5c));
        }
        digester.update(temp);
        // hash is the same array as temp, so finish writes the outer digest over the inner result,
        // starting at offset 0.
        byte[] hash = temp;
        digester.finish(hash, 0);
        // Only the first 10 bytes of the outer digest are returned.
        byte[] truncated = new byte[10];
        System.arraycopy(hash, 0, truncated, 0, truncated.length);
        return truncated;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(256);
        sb.append("replyset=[");
        sb.append("MUID=").append(messageId);
        sb.append("; ");
        sb.append("MCNT=").append(messageCount);
	sb.append("; ");
        sb.append("QNUM=").append(questionNumber);
	sb.append("; ");
        sb.append("PNUM=").append(pageNumber);
	sb.append("; ");
        sb.append("QCTN=").append(questionTotal);
	sb.append("; ");
        sb.append("QCTA=").append(questionAnswered);
	sb.append("; ");
        sb.append("FLAG=").append(flag);

	sb.append("; ");
        sb.append("GCNT=").append(groupCount);

	sb.append("; ");
        // When no creation date is set, 0 is printed.
        sb.append("CDAT=").append(createdDate != null ? createdDate.getTime() : 0L);
	sb.append("; ");
        sb.append("PMID=").append(pageMessageId);
	sb.append("; ");
        sb.append("PMC=").append(pageMessageCount);

	if (pageIds != null) {
            for (int i = 0; i < pageIds.length; i++) {
                if (pageIds[i] != null) {
                    sb.append("; PPID" + i + "=");
                    sb.append(StringUtils2.toHex(pageIds[i]));
                }
            }
            sb.append(']');
        }
        return sb.toString();
    }

    /**
     * Arrays and the Date are shared with the template, not copied. The page-id table is this
     * object's own, but its slots point to the template's byte arrays. Replacing a slot in the
     * copy leaves the template alone, while changing bytes inside a slot affects both.
     */
    public ReplySet(ReplySet template) {
        this.messageId = template.messageId;
        this.messageCount = template.messageCount;
        this.questionNumber = template.questionNumber;
        this.pageNumber = template.pageNumber;
        this.questionAnswered = template.questionAnswered;
        this.questionTotal = template.questionTotal;
        this.flag = template.flag;
        this.partCount = template.partCount;
        this.keyBytes = template.keyBytes;
        this.replyType = template.replyType;
        this.hmacKey = template.hmacKey;
        this.nonce = template.nonce;
        this.groupCount = template.groupCount;
        this.createdDate = template.createdDate;
        this.pageMessageId = template.pageMessageId;
        this.pageMessageCount = template.pageMessageCount;
        System.arraycopy(template.pageIds, 0, this.pageIds, 0, template.pageIds.length);
    }

    /**
     * The protocol names map as follows: partNumber goes to pageNumber, questionCount to
     * questionTotal, questionAnswers to questionAnswered, flags to flag and extra to keyBytes.
     */
    public ReplySet(app.protocol.message.ReplySet replySet) {
        this.messageId = replySet.messageId;
        this.messageCount = replySet.messageCount;
        this.questionNumber = replySet.questionNumber;
        this.pageNumber = replySet.partNumber;
        this.questionTotal = replySet.questionCount;
        this.questionAnswered = replySet.questionAnswers;
        this.partCount = replySet.partCount;
        this.flag = replySet.flags;
        this.keyBytes = replySet.extra;
    }
}
