/*
 * Turns a protocol-message question, with its restrictions, validations and answers, into this
 * flat holder and at the same time into one binary record, which is passed to the supplied codec
 * and kept in encoded. Text fields go through the CipherMode with keys derived from the caller's
 * opts followed by the question's key bytes. Answers and validations append a marker and their
 * position to that material, so each gets its own keys. The record holds the header and layout
 * bytes, the data blobs, the option bytes and nullable settings, then every answer with its items,
 * then the restrictions, then the validations. QuestionRestriction(DataInput) and
 * Validation(DataInput) read their entries back in the order written here.
 */
package app.synevel.data;

import app.crypto.mode.CipherMode;
import app.io.BlobUtils;
import app.storage.codec.Codec;
import app.util.ByteUtils;
import image.header.StringUtils2;
import image.header.ByteArrayHolder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class Question {

    public byte questionType;
    public short questionNumber;

    public byte pageDefault;

    public byte pageType;
    public long pageUsage;

    public String title;
    public String text;

    public byte icon;
    public short pageNumber;

    public byte layoutMode;
    public byte rowIndex;
    public byte columnIndex;

    public String hint;

    /**
     * These blobs are written as given, with no cipher, in the order loe, lot, lvb, pexp, sea,
     * sca, stc.
     */
    public byte[] loeData;
    public byte[] lotData;
    public byte[] lvbData;
    public byte[] pexpData;
    public byte[] seaData;
    public byte[] scaData;

    public int imageId;
    public byte imageType;
    public byte[] stcData;

    public byte navFlags;

    /**
     * toString derives a separate flag from stcValue and ssmValue: it is true only when neither is
     * -1.
     */
    public boolean scaled;
    public byte stcValue;
    public byte ssmValue;
    public QuestionRestriction[] questionRestrictions;
    public Validation[] validations = null;

    /**
     * Taken from the message's messageId by the converting constructor and not written into the
     * record.
     */
    public int count;

    public boolean hasExtension = false;

    // combined with the caller's key material to derive the field keys
    public byte[] key;

    /**
     * Copied from the message blob and kept on the object only; the record does not include it.
     */
    public ByteArrayHolder[] blocks;
    public byte optionFlags;
    public byte optionMode;
    // optional settings, written as nullable values
    public Byte firstOptionalByte;
    public Byte secondOptionalByte;
    public Byte thirdOptionalByte;
    public Byte fourthOptionalByte;
    public Byte fifthOptionalByte;
    public Byte sixthOptionalByte;
    public Integer firstOptionalInt;
    public Integer secondOptionalInt;
    public Byte seventhOptionalByte;
    public Byte eighthOptionalByte;
    public Integer thirdOptionalInt;
    public Byte ninthOptionalByte;
    public Byte tenthOptionalByte;
    public Integer fourthOptionalInt;
    public Integer fifthOptionalInt;

    /**
     * The converting constructor resets these to 0, null, false and null, and writes them right
     * after the optional settings.
     */
    public byte extraFlags;
    public Byte minCount;
    public boolean showIndices;
    public Byte colPriority;

    public Answer[] answers;
    // codec-encoded serialization of this question
    public byte[] encoded;

    public Question() {
    }

    /**
     * These getters return a fresh empty array instead of null, so toString and other callers can
     * take the length directly; each null call allocates a new array.
     */
    public Answer[] getAnswers() {
        return answers == null ? new Answer[0] : answers;
    }

    public QuestionRestriction[] getQuestionRestrictions() {
        return questionRestrictions == null ? new QuestionRestriction[0] : questionRestrictions;
    }

    public Validation[] getValidations() {
        return validations == null ? new Validation[0] : validations;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(256);
        sb.append("question=[");
        sb.append("QNUM=").append(questionNumber);
        sb.append("; ");
        sb.append("QTIT=").append(title);
        sb.append("; ");
        sb.append("QTYP=").append(questionType);
        sb.append("; ");
        sb.append("QICO=").append(icon);
        sb.append("; ");
        sb.append("PDEF=").append(pageDefault);
        sb.append("; ");
        sb.append("PUSE=").append(pageUsage);
        sb.append("; ");

	sb.append("PTYP=").append(pageType);
	sb.append("; ");

        sb.append("QTXT=").append(text);

	sb.append("; ");
        sb.append("IMID=").append(imageId);
	sb.append("; ");
        sb.append("IMTP=").append(imageType);

	sb.append("; ");
        // Only bit 0 of navFlags is shown, so navFlags 0x03 prints true and 0x02 prints false.
        sb.append("BNAV=").append((navFlags & 0x1) > 0);

	sb.append("; ");
        sb.append("ENA=");
	StringUtils2.appendBytes(loeData, sb, "; LOE=");
	StringUtils2.appendBytes(lotData, sb, "; LOT=");
	StringUtils2.appendBytes(lvbData, sb, "; LVB=");
	StringUtils2.appendBytes(pexpData, sb, "; PEXP=");
	StringUtils2.appendBytes(seaData, sb, "; SEA=");
        boolean sca = (ssmValue != -1) && (stcValue != -1);
        sb.append(sca + "; ");
        sb.append("SCA=").append(scaled);

	sb.append("; ");
        sb.append("STC=").append(stcValue);
	sb.append("; ");
        sb.append("SSM=").append(ssmValue);

	sb.append("; ");
        // Restrictions and validations are printed through arrayLengthString, while answers are
        // printed as a plain count.
        sb.append("RSTR=").append(StringUtils2.arrayLengthString(getQuestionRestrictions()));
	sb.append("; ");
        sb.append("VALI=").append(StringUtils2.arrayLengthString(getValidations()));
	sb.append("; ");
        sb.append("ANSW=").append(getAnswers().length).append(']');
        return sb.toString();
    }

    /**
     * opts is caller key material that is placed before the question's own key bytes. The
     * message's child, reply-set and answer arrays must be non-null because their lengths are
     * read. Exceptions from the cipher or the codec propagate, and encoded is then never set.
     */
    public Question(app.protocol.message.Question q, Codec c, CipherMode m, byte[] opts) throws Exception {
        // These locals shadow the fields of the same name until they are assigned below, and the
        // serialization works on the same arrays.
        QuestionRestriction[] questionRestrictions = new QuestionRestriction[q.getChildren().length];
        for (int j = 0; j < questionRestrictions.length; j++) {
            questionRestrictions[j] = new QuestionRestriction(q.getChildren()[j]);
        }
        Validation[] validations = new Validation[q.getReplySets().length];
        for (int j = 0; j < validations.length; j++) {
            validations[j] = new Validation(q.getReplySets()[j]);
        }
        Answer[] answers = new Answer[q.getAnswers().length];
        for (int j = 0; j < answers.length; j++) {
            answers[j] = new Answer(q.getAnswers()[j]);
        }
        // The message names differ from the field names: messageId goes to count, pointType to
        // pageType, hash to key, classCode to layoutMode and label to hint.
        this.questionNumber = q.questionNumber;
        this.count = q.messageId;
        this.blocks = q.blob;
        this.questionType = q.questionType;
        this.pageDefault = q.defaultValue;
        this.pageUsage = q.usage;
        this.pageType = q.pointType;
        this.key = q.hash;
        this.questionRestrictions = questionRestrictions;
        this.validations = validations;
        this.answers = answers;
        this.title = q.title;
        this.text = q.text;
        this.icon = q.icon;
        this.pageNumber = q.pageCount;
        this.layoutMode = q.classCode;
        this.rowIndex = q.rowIndex;
        this.columnIndex = q.columnIndex;
        this.hint = q.label;
        this.loeData = q.enabledBits;
        this.lotData = q.lowerEnds;
        this.lvbData = q.lowerTargets;
        this.pexpData = q.lowerValues;
        this.seaData = q.sequences;
        this.scaData = q.extension;
        this.stcData = q.extraData;
        this.imageId = q.imageId;
        this.imageType = q.imageType;
        this.navFlags = q.navigationFlags;
        this.scaled = q.scalable;
        this.stcValue = q.startCount;
        this.ssmValue = q.sliderMode;
        this.optionFlags = q.extraFlags;
        this.optionMode = q.extraMode;
        // Every optional setting is null here, so each nullable write below emits its null form.
        this.firstOptionalByte = null;
        this.secondOptionalByte = null;
        this.thirdOptionalByte = null;
        this.fourthOptionalByte = null;
        this.fifthOptionalByte = null;
        this.sixthOptionalByte = null;
        this.firstOptionalInt = null;
        this.secondOptionalInt = null;
        this.seventhOptionalByte = null;
        this.eighthOptionalByte = null;
        this.thirdOptionalInt = null;
        this.ninthOptionalByte = null;
        this.tenthOptionalByte = null;
        this.fourthOptionalInt = null;
        this.fifthOptionalInt = null;
        this.extraFlags = 0;
        this.minCount = null;
        this.showIndices = false;
        this.colPriority = null;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        dos.writeByte(questionType);
        dos.writeByte(pageDefault);
        dos.writeByte(pageType);
        BlobUtils.writeLong(pageUsage, dos);
        // The raw key bytes go into the record before they are used as key material for the text
        // fields.
        BlobUtils.writeBytes(key, dos);
        // per-question key material; each text field uses its own derived key
        byte[] o = ByteUtils.concat(opts, key);
        // The sub-key index selects the field: 1 for title, 0 for text and 2 for hint. A reader
        // must use the same index for each field, or that field will not come back.
        byte[] d = m.decryptString(title, ByteUtils.deriveSubKey(o, (byte) 1));
        BlobUtils.writeBytes(d, dos);
        byte[] e = m.decryptString(text, ByteUtils.deriveSubKey(o, (byte) 0));
        BlobUtils.writeBytes(e, dos);
        dos.writeByte(icon);
        BlobUtils.writeShort(pageNumber, dos);
        dos.writeByte(layoutMode);
        dos.writeByte(rowIndex);
        dos.writeByte(columnIndex);
        byte[] f = m.decryptString(hint, ByteUtils.deriveSubKey(o, (byte) 2));
        BlobUtils.writeBytes(f, dos);
        dos.writeByte(navFlags);
        BlobUtils.writeShort(imageId, dos);
        dos.writeByte(imageType);
        BlobUtils.writeBytes(loeData, dos);
        BlobUtils.writeBytes(lotData, dos);
        BlobUtils.writeBytes(lvbData, dos);
        BlobUtils.writeBytes(pexpData, dos);
        BlobUtils.writeBytes(seaData, dos);
        BlobUtils.writeBytes(scaData, dos);
        BlobUtils.writeBytes(stcData, dos);
        dos.writeBoolean(scaled);
        dos.writeByte(stcValue);
        dos.writeByte(ssmValue);

        // The cast keeps only the low 8 bits, so each count must stay below 256 for a reader to
        // recover it; 300 restrictions would be written as 44.
        dos.writeByte((byte) questionRestrictions.length);
        dos.writeByte((byte) validations.length);

        dos.writeByte(optionFlags);
        dos.writeByte(optionMode);

        BlobUtils.writeNullableByte(firstOptionalByte, dos);
        BlobUtils.writeNullableByte(secondOptionalByte, dos);
        BlobUtils.writeNullableByte(thirdOptionalByte, dos);
        BlobUtils.writeNullableByte(fourthOptionalByte, dos);
        BlobUtils.writeNullableByte(fifthOptionalByte, dos);
        BlobUtils.writeNullableByte(sixthOptionalByte, dos);
        BlobUtils.writeNullableInt(firstOptionalInt, dos);
        BlobUtils.writeNullableInt(secondOptionalInt, dos);
        BlobUtils.writeNullableByte(seventhOptionalByte, dos);
        BlobUtils.writeNullableByte(eighthOptionalByte, dos);
        BlobUtils.writeNullableInt(thirdOptionalInt, dos);
        BlobUtils.writeNullableByte(ninthOptionalByte, dos);
        BlobUtils.writeNullableByte(tenthOptionalByte, dos);
        BlobUtils.writeNullableInt(fourthOptionalInt, dos);
        BlobUtils.writeNullableInt(fifthOptionalInt, dos);

        dos.writeByte(extraFlags);
        BlobUtils.writeNullableByte(minCount, dos);
        dos.writeBoolean(showIndices);
        BlobUtils.writeNullableByte(colPriority, dos);

        // Each answer is written completely, including its items, before the next one starts.
        for (int j = 0; j < answers.length; j++) {
            Answer answer = answers[j];
            BlobUtils.writeShort(answer.answerId, dos);
            BlobUtils.writeShort(answer.position, dos);
            BlobUtils.writeValue(answer.hotkey, dos);
            // per-answer key material: marker byte plus the answer position
            byte[] p = ByteUtils.concat(o, new byte[]{65, (byte)(answer.position >> 8), (byte)(answer.position >> 0)});
            // Within an answer, the sub-key indices are 3 for clientKey, 0 for text, 1 for
            // predefinedValue, 4 for subText, 6 for valueHint, 5 for valueInfo, and 13 and 14 for
            // item key and value. The position goes in as two big-endian bytes, so position 0x0102
            // appends 0x01, 0x02.
            byte[] ck = m.decryptString(answer.clientKey, ByteUtils.deriveSubKey(p, (byte) 3));
            BlobUtils.writeBytes(ck, dos);
            BlobUtils.writeShort(answer.nextQuestionNo, dos);
            byte[] t = m.decryptString(answer.answerText, ByteUtils.deriveSubKey(p, (byte) 0));
            BlobUtils.writeBytes(t, dos);
            dos.writeByte(answer.attributeType);
            byte[] pd = m.decryptString(answer.predefinedValue, ByteUtils.deriveSubKey(p, (byte) 1));
            BlobUtils.writeBytes(pd, dos);
            dos.writeByte(answer.fieldLength);
            // The item count is written here, but the items themselves come last in the answer
            // entry.
            BlobUtils.writeShort((short) answer.items.length, dos);
            // Actions above 16 are shifted down by 12 so they fit the top three bits. Value
            // alignment takes bits 3-4, label alignment bits 1-2, and dummy bit 0. For example,
            // action 18 becomes 6, which gives 0xC0; with valueAlignment 2, labelAlignment 1 and
            // dummy set, the byte is 0xD3.
            byte at = (byte) (answer.action > 16 ? answer.action - 12 : answer.action);
            byte b1 = (byte) (at << 5);
            byte b2 = (byte) (b1 | (byte) (answer.valueAlignment << 3));
            byte b3 = (byte) (b2 | (byte) (answer.labelAlignment << 1));
            byte b4 = (byte) (b3 | (byte) (answer.dummy ? 0x1 : 0x0));
            dos.writeByte(b4);
            // columnSizeType is stored minus one in bits 5-6, the sort flag in bit 7, the label
            // font size in bits 3-4, the label font style in bits 1-2, and hidden in bit 0. For
            // example, size type 2 with sorting on gives 0xA0 before the lower fields are added.
            byte cst = (byte) (answer.columnSizeType - 1);
            byte sizeBits = (byte) (cst << 5);
            byte withSortFlag = (byte) (sizeBits | (byte) ((answer.sortItemsByClientKey ? 0x1 : 0x0) << 7));
            byte withFontSize = (byte) (withSortFlag | (byte) (answer.labelFontSize << 3));
            byte withFontStyle = (byte) (withFontSize | (byte) (answer.labelFontStyle << 1));
            byte columnFlags = (byte) (withFontStyle | (byte) (answer.hidden ? 0x1 : 0x0));
            dos.writeByte(columnFlags);
            dos.writeByte(answer.colIndex);
            dos.writeByte(answer.colWidth);
            // The bits hold, in order: 0 searchable, 1 sort descending, 2 sortable, 3 showAnswer,
            // 4-5 value font style, 6-7 value font size. Each field must fit its width, because a
            // wider value spills into the next field's bits.
            byte de1 = (byte) ((answer.colSearchable ? 0x1 : 0x0) | (answer.colSortDesc ? 0x1 : 0x0) << 1);
            byte de2 = (byte) (de1 | (answer.colSortable ? 0x1 : 0x0) << 2);
            byte de3 = (byte) (de2 | (byte) (answer.showAnswer << 3));
            byte de4 = (byte) (de3 | (byte) (answer.valueFontStyle << 4));
            byte de5 = (byte) (de4 | (byte) (answer.valueFontSize << 6));
            dos.writeByte(de5);
            dos.writeByte(answer.groupId);
            dos.writeByte(answer.colPriority);
            // These are four two-bit fields, from low to high: border style, sub-label font style,
            // sub-label font size and sub-label alignment.
            byte df1 = (byte) (answer.borderStyle << 0);
            byte df2 = (byte) (df1 | (byte) (answer.subLabelFontStyle << 2));
            byte df3 = (byte) (df2 | (byte) (answer.subLabelFontSize << 4));
            byte df4 = (byte) (df3 | (byte) (answer.subLabelAlignment << 6));
            dos.writeByte(df4);
            // The value-info style, size, alignment and padding take two bits each, starting at
            // bit 0.
            byte dg1 = (byte) (answer.valueInfoFontStyle << 0);
            byte dg2 = (byte) (dg1 | (byte) (answer.valueInfoFontSize << 2));
            byte dg3 = (byte) (dg2 | (byte) (answer.valueInfoAlignment << 4));
            byte dg4 = (byte) (dg3 | (byte) (answer.valueInfoPadding << 6));
            dos.writeByte(dg4);
            // The date format takes bits 0-1 and the date flag starts at bit 2.
            byte dh1 = (byte) (answer.dateFormat << 0);
            byte dh2 = (byte) (dh1 | (byte) (answer.dateFlag << 2));
            dos.writeByte(dh2);
            BlobUtils.writeNullableByte(answer.tag, dos);
            BlobUtils.writeNullableByte(answer.minLength, dos);
            BlobUtils.writeNullableByte(answer.maxLength, dos);
            BlobUtils.writeShort(answer.lowerBound, dos);
            BlobUtils.writeShort(answer.upperBound, dos);
            byte[] sl = m.decryptString(answer.subText, ByteUtils.deriveSubKey(p, (byte) 4));
            BlobUtils.writeBytes(sl, dos);
            byte[] vh = m.decryptString(answer.valueHint, ByteUtils.deriveSubKey(p, (byte) 6));
            BlobUtils.writeBytes(vh, dos);
            byte[] vi = m.decryptString(answer.valueInfo, ByteUtils.deriveSubKey(p, (byte) 5));
            BlobUtils.writeBytes(vi, dos);
            // The four extra bytes follow only when this flag is true, so a reader must check the
            // flag before reading them.
            dos.writeBoolean(answer.hasExtra);
            if (answer.hasExtra) {
                dos.writeByte(answer.extraType);
                // The extra flags take bits 0-1, the alignment bits 2-3, and the style starts at
                // bit 4.
                byte di1 = (byte) (answer.extraFlags << 0);
                byte di2 = (byte) (di1 | (byte) (answer.extraAlign << 2));
                byte di3 = (byte) (di2 | (byte) (answer.extraStyle << 4));
                dos.writeByte(di3);
                dos.writeByte(answer.extraValue1);
                dos.writeByte(answer.extraValue2);
            }
            BlobUtils.writeNullableInt(answer.labelColor, dos);
            BlobUtils.writeNullableInt(answer.subColor, dos);
            BlobUtils.writeNullableInt(answer.valueColor, dos);
            BlobUtils.writeNullableInt(answer.valueInfoColor, dos);
            BlobUtils.writeNullableInt(answer.offsetValue, dos);
            BlobUtils.writeNullableInt(answer.minValueInt, dos);
            BlobUtils.writeNullableInt(answer.maxValueInt, dos);
            BlobUtils.writeNullableInt(answer.stepValue, dos);
            // p depends only on the answer, so every item of one answer uses the same two
            // sub-keys.
            for (int k = 0; k < answer.items.length; k++) {
                AnswerItem item = answer.items[k];
                byte[] key = m.decryptString(item.key, ByteUtils.deriveSubKey(p, (byte) 13));
                BlobUtils.writeBytes(key, dos);
                byte[] value = m.decryptString(item.value, ByteUtils.deriveSubKey(p, (byte) 14));
                BlobUtils.writeBytes(value, dos);
            }
        }

        // Restrictions are written without any cipher, in the field order that
        // QuestionRestriction(DataInput) reads.
        for (int k = 0; k < questionRestrictions.length; k++) {
            QuestionRestriction questionRestriction = questionRestrictions[k];
            BlobUtils.writeBytes(questionRestriction.condition, dos);
            BlobUtils.writeBytes(questionRestriction.expression, dos);
            BlobUtils.writeShort(questionRestriction.nextQuestionId, dos);
            BlobUtils.writeShort(questionRestriction.position, dos);
        }

        for (int k = 0; k < validations.length; k++) {
            Validation validation = validations[k];
            // The position is written first because the reader needs it to rebuild p before it
            // reaches the text.
            BlobUtils.writeShort(validation.position, dos);
            byte[] p = ByteUtils.concat(o, new byte[]{86, (byte)(validation.position >> 8), (byte)(validation.position >> 0)});
            BlobUtils.writeBytes(validation.condition, dos);
            BlobUtils.writeBytes(validation.expression, dos);
            // Here the combined material p is used directly, with no sub-key derivation, and
            // Validation(DataInput) passes the same p when reading.
            byte[] textBytes = m.decryptString(validation.text, p);
            BlobUtils.writeBytes(textBytes, dos);
            dos.writeByte(validation.type);
            dos.writeBoolean(validation.backEnabled);
        }

        // The whole record is encoded in one step only after every section has been written.
        this.encoded = c.encode(bos.toByteArray());
    }
}
