/*
 * Holds one question with many public attributes. The constructor sets only the number, messageId,
 * the raw records and the extension, and other code assigns the rest directly. The constructor
 * splits the blob into a sequence of byte records, one per ByteArrayHolder. The null-safe getters
 * let toString report child, reply-set and answer counts without null checks, and toString
 * condenses several flags to booleans.
 */
package app.protocol.message;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import app.io.BlobUtils;
import app.util.text.buffer.BufferUtils;
import image.header.ByteArrayHolder;
import image.header.StringUtils2;
import survey.model.item.Answer;
import survey.model.item.QuestionRestriction;
import survey.model.item.Validation;

public class Question
{
    public short questionNumber;
    public String title;
    public byte questionType;
    public byte icon;
    public byte defaultValue;
    public byte pointType;
    public long usage;
    public String text;
    public int imageId;
    public byte imageType;
    public byte navigationFlags;
    public byte[] enabledBits;
    public byte[] lowerEnds;
    public byte[] lowerValues;
    public byte[] lowerTargets;
    public byte[] sequences;
    public byte sliderMode;
    public byte startCount;
    public QuestionRestriction[] children;
    public Answer[] answers;
    public Validation[] replySets = null;
    public boolean ready;
    public ByteArrayHolder[] blob;
    public int messageId;
    public boolean scalable;
    public byte[] hash;
    public byte[] pointValues;
    public byte[] extraData;
    public short pageCount;
    public byte classCode;
    public byte rowIndex;
    public byte columnIndex;
    public String label;
    public byte extraFlags;
    public byte extraMode;
    public byte[] extension;

public Answer[] getAnswers()
{
// Each call returns a new empty array while the field is null, so callers can always take the
// length or loop over the result.
return (this.answers != null) ? this.answers : new Answer[]{};
}
public QuestionRestriction[] getChildren()
{
return (this.children != null) ? this.children : new QuestionRestriction[]{};
}
public Validation[] getReplySets()
{
return (this.replySets != null) ? this.replySets : new Validation[]{};
}
@Override
public String toString()
{
StringBuffer sbuf = new StringBuffer(256);
sbuf.append("question=[");
sbuf.append("QNUM=");
sbuf.append(this.questionNumber);
sbuf.append("; QTIT=");
sbuf.append(this.title);
sbuf.append("; QTYP=");
sbuf.append(this.questionType);
sbuf.append("; QICO=");
sbuf.append(this.icon);
sbuf.append("; PDEF=");
sbuf.append(this.defaultValue);
sbuf.append("; PUSE=");
sbuf.append(this.usage);
sbuf.append("; PTYP=");
sbuf.append(this.pointType);
sbuf.append("; QTXT=");
sbuf.append(this.text);
sbuf.append("; IMID=");
sbuf.append(this.imageId);
sbuf.append("; IMTP=");
sbuf.append(this.imageType);
sbuf.append("; BNAV=");
// Only the lowest bit counts: navigationFlags 3 gives true and 2 gives false.
sbuf.append(((this.navigationFlags & 1) > 0));
sbuf.append("; ENA=");
// Each appendBytes call receives the label of the field that follows it, and those labels are not
// appended anywhere else, so reordering these calls means moving the labels too.
BufferUtils.appendBytes(this.enabledBits, sbuf, "; LOE=");
BufferUtils.appendBytes(this.lowerEnds, sbuf, "; LOT=");
BufferUtils.appendBytes(this.lowerTargets, sbuf, "; LVB=");
BufferUtils.appendBytes(this.lowerValues, sbuf, "; PEXP=");
BufferUtils.appendBytes(this.sequences, sbuf, "; SEA=");
// SEA is true only when neither sliderMode nor startCount holds -1.
sbuf.append(((this.sliderMode != -1) && (this.startCount != -1)));
sbuf.append("; SCA=");
sbuf.append(this.scalable);
sbuf.append("; STC=");
sbuf.append(this.startCount);
sbuf.append("; SSM=");
sbuf.append(this.sliderMode);
sbuf.append("; RSTR=");
sbuf.append(StringUtils2.arrayLengthString(this.getChildren()));
sbuf.append("; VALI=");
sbuf.append(StringUtils2.arrayLengthString(this.getReplySets()));
sbuf.append("; ANSW=");
sbuf.append(this.getAnswers().length);
sbuf.append(']');
return sbuf.toString();
}
public Question(short questionNumber, int messageId, byte[] blob, byte[] extension) throws IOException
{
super();
this.ready = false;
this.questionNumber = questionNumber;
this.messageId = messageId;
// messageId serves both as the stored id and as the number of records to read; a negative value
// makes this allocation throw NegativeArraySizeException.
this.blob = new ByteArrayHolder[messageId];
DataInputStream in = new DataInputStream(new ByteArrayInputStream(blob));
for (int idx = 0, limit = this.messageId; idx < limit; idx++)
{
this.blob[idx] = new ByteArrayHolder(BlobUtils.readBytes(in));
}
this.extension = extension;
}
}
