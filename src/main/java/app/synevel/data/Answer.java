/*
 * Holds one answer option of a question, built either by copying a survey.model.item.Answer or by
 * reading a binary record from a DataInput. The stream constructor reads fields in a fixed order,
 * so changing the order or the width of any read shifts every later field. It turns each text
 * field into a string with crypt.encodeToString, using a key from ByteUtils.deriveKey. Several
 * display settings arrive packed into bit fields of single bytes. The answer's AnswerItem children
 * are read last and take on its sort flag. Answers order by position, and getItems never returns
 * null.
 */
package app.synevel.data;

import app.crypto.mode.CipherMode;
import app.io.BlobUtils;
import app.list.sort.Orderable;
import app.util.ByteUtils;
import image.header.StringUtils2;

import java.io.DataInput;

public class Answer implements Orderable {
    /**
     * Null after the model constructor; the stream constructor reads it as an optional byte.
     */
    public Byte tag;
    /**
     * When false, the extra* fields keep the defaults set by the no-arg constructor: type -1,
     * flags 0, values -1, align 2 and style 0.
     */
    public boolean hasExtra;
    public byte extraType;
    public byte extraFlags;
    public byte extraValue1;
    public byte extraValue2;
    public byte extraAlign;
    public byte extraStyle;
    public short answerId;
    public String clientKey;
    public boolean dummy;
    public short position;
    public String hotkey;
    public short nextQuestionNo;
    public byte action;
    /**
     * Both bounds come from unsigned 16-bit reads in the stream constructor, so they range from 0
     * to 65535. The model constructor copies them from flagsA and flagsB.
     */
    public int lowerBound;
    public int upperBound;
    public String answerText;
    public String predefinedValue;
    public byte columnSizeType;
    /**
     * Only the stream constructor copies this into each item's sortByKey. The model constructor
     * takes each item's flag from the model item's useKey instead.
     */
    public boolean sortItemsByClientKey;
    public byte labelAlignment;
    public byte valueAlignment;
    public byte labelFontSize;
    public byte labelFontStyle;
    public Integer labelColor;
    public byte valueFontSize;
    public byte valueFontStyle;
    public Integer valueColor;
    public AnswerItem[] items;    
    public boolean colSortDesc;
    public byte colIndex;
    public byte colWidth;
    public boolean colSearchable;
    public byte colPriority;
    public boolean colSortable;
    public byte groupId;
    public boolean hidden;
    public String valueHint;
    public String subText;    
    public byte subLabelAlignment;
    public byte valueInfoAlignment;
    public byte subLabelFontSize;
    public byte valueInfoFontSize;
    public byte subLabelFontStyle;
    public String valueInfo;
    public byte valueInfoFontStyle;
    public byte borderStyle;
    public byte showAnswer;
    public byte valueInfoPadding;

    public byte attributeType = 0;
    public byte dateFormat;
    public Byte minLength;
    public Byte maxLength;
    public Integer minValueInt;
    public Integer maxValueInt;
    public Integer stepValue;
    public Integer offsetValue;
    public byte dateFlag;
    public Integer subColor;
    public Integer valueInfoColor;    
    /**
     * Default 127; both constructors overwrite it, from flagsType or from one stream byte.
     */
    public byte fieldLength = 127;

    /**
     * Sets only the extra* defaults; every other field keeps its Java default or its initializer.
     */
    public Answer() {
        this.hasExtra     = false;
        this.extraType    = -1;
        this.extraFlags   =  0;
        this.extraValue1  = -1;
        this.extraValue2  = -1;
        this.extraAlign   =  2;
        this.extraStyle   =  0;
    }

    /**
     * Copies the model field by field, wrapping each model item in a new AnswerItem. It sets
     * borderStyle to 1 when hasAttributes is true and 0 otherwise, hidden from reserved1 and
     * fieldLength from flagsType. Colors, sub texts, value info and numeric limits are left null,
     * and showAnswer becomes 1.
     */
    public Answer(survey.model.item.Answer o) {
        this();
        final int len = o.getAnswerItems().length;
        final AnswerItem[] it = new AnswerItem[len];
        for (int i=0; i<len; i++) {
            it[i] = new AnswerItem(o.getAnswerItems()[i]);
        }
        // Despite its name, this value only feeds borderStyle.
        final int alignment = o.hasAttributes ? 1 : 0;
        answerId = o.answerID;
        clientKey = o.clientKey;
        dummy = o.isDummy;
        position = o.position;
        hotkey = o.hotkey;
        nextQuestionNo = o.nextQuestionNo;
        action = o.action;
        lowerBound = o.flagsA;
        upperBound = o.flagsB;
        answerText = o.answerText;
        attributeType = o.attributeType;
        predefinedValue = o.predefinedValue;
        items = it;
        columnSizeType = o.columnSizeType;
        sortItemsByClientKey = o.sortItemsByClientKey;
        borderStyle = (byte)alignment;
        fieldLength = o.flagsType;
        tag = null;
        labelAlignment = o.labelAlignment;
        valueAlignment = o.valueAlignment;
        labelFontSize = o.labelFontSize;
        labelFontStyle = o.labelFontStyle;
        labelColor = null;
        valueFontSize = o.valueFontSize;
        valueFontStyle = o.valueFontStyle;
        valueColor = null;
        colSortDesc = o.colSortDesc;
        colIndex = o.colIndex;
        colWidth = o.colWidth;
        colSearchable = o.colSearchable;
        colPriority = o.colPriority;
        colSortable = o.colSortable;
        groupId = o.groupId;
        hidden = o.reserved1;
        valueHint = null;
        subText = null;
        subLabelAlignment = (byte) 0;
        subLabelFontSize = (byte) 0;
        subLabelFontStyle = (byte) 0;
        subColor = null;
        valueInfo = null;
        valueInfoAlignment = (byte) 0;
        valueInfoFontSize = (byte) 0;
        valueInfoFontStyle = (byte) 0;
        valueInfoColor = null;
        showAnswer = (byte) 1;
        valueInfoPadding = (byte) 0;
        dateFormat = (byte) 0;
        minLength = null;
        maxLength = null;
        minValueInt = null;
        maxValueInt = null;
        stepValue = null;
        offsetValue = null;
        dateFlag = (byte) 0;
        this.hasExtra     = false;
        this.extraType    = -1;
        this.extraFlags   =  0;
        this.extraValue1  = -1;
        this.extraValue2  = -1;
        this.extraAlign   =  2;
        this.extraStyle   =  0;
    }

    /**
     * The stream layout is: the ids and hotkey, then texts and flag bytes, then three packed style
     * bytes, then optional bytes, the bounds and three more texts. After those come an optional
     * extra block, eight optional ints, and finally subCount items.
     */
    public Answer(DataInput src, byte[] version, CipherMode crypt, byte[] keys) throws Exception {
        this();
        int byt = 0;
        // Both values are read as unsigned 16-bit and then cast to short, so a value above 32767
        // becomes negative.
        this.answerId = (short) BlobUtils.readUnsignedShort(src);
        this.position = (short) BlobUtils.readUnsignedShort(src);
        this.hotkey = BlobUtils.readString(src);
        // Appends 'A' and the high and low bytes of position to the key material. For example,
        // position 258 (0x0102) adds the bytes 'A', 1, 2. Every derived key below, including the
        // items' keys, therefore depends on this answer's position.
        byte[] tmp = new byte[3];
        tmp[0] = (byte) 'A';
        tmp[1] = (byte) (this.position >> 8);
        tmp[2] = (byte) (this.position >> 0);
        tmp = ByteUtils.concat(keys, tmp);
        keys = tmp;
        // deriveKey indexes by field: 0 answerText, 1 predefinedValue, 2 the version transform, 3
        // clientKey, 4 subText, 5 valueInfo and 6 valueHint. The items use 13 and 14.
        this.clientKey = crypt.encodeToString(
            BlobUtils.readBytes(src),
            ByteUtils.deriveKey(keys, (byte) 3)
        );
        this.nextQuestionNo = (short) BlobUtils.readUnsignedShort(src);
        this.answerText = crypt.encodeToString(
            BlobUtils.readBytes(src),
            ByteUtils.deriveKey(keys, (byte) 0)
        );
        attributeType = src.readByte();
        this.predefinedValue = crypt.encodeToString(
            BlobUtils.readBytes(src),
            ByteUtils.deriveKey(keys, (byte) 1)
        );
        // Reads nothing from src, and nothing it returns is stored in this object.
        crypt.transform(
            version,
            ByteUtils.deriveKey(keys, (byte) 2)
        );
        this.fieldLength = src.readByte();
        // Read here, but used only at the end, after every optional field has been read.
        final short subCount = (short) BlobUtils.readUnsignedShort(src);
        // The read order is b0, b1, colIndex, colWidth, b2, groupId, colPriority. The three flag
        // bytes are decoded afterward.
        byte b0 = src.readByte();
        byte b1 = src.readByte();
        this.colIndex = src.readByte();
        this.colWidth = src.readByte();
        byte b2 = src.readByte();
        this.groupId = src.readByte();
        this.colPriority = src.readByte();
        // b0 holds dummy in bit 0, labelAlignment in bits 1-2, valueAlignment in bits 3-4 and
        // action in bits 5-7. Masking with 255 stops sign extension. Example: b0 = 0xA5 (165)
        // gives dummy true, labelAlignment (165>>>1)&3 = 2, valueAlignment (165>>>3)&3 = 0, and
        // action (165>>>5)&7 = 5, which then becomes 17.
        this.dummy = (b0 & 1) == 1;
        this.labelAlignment = (byte)(((b0 & 255) >>> 1) & 3);
        this.valueAlignment = (byte)(((b0 & 255) >>> 3) & 3);
        this.action = (byte)(((b0 & 255) >>> 5) & 7);
        final byte act = this.action;
        // action codes from 5 upward are shifted up by 12
        if (act >= 5) {
            // After this step, action is 0 to 4 or 17 to 19.
            this.action = (byte) (act + 12);
        }
        // b1 holds hidden in bit 0, labelFontStyle in bits 1-2, labelFontSize in bits 3-4,
        // columnSizeType in bits 5-6 and sortItemsByClientKey in bit 7.
        this.hidden = (b1 & 1) == 1;
        this.sortItemsByClientKey = (byte)(((b1 & 255) >>> 7) & 1) == 1;
        this.columnSizeType = (byte)(((b1 & 255) >>> 5) & 3);
        this.labelFontSize = (byte)(((b1 & 255) >>> 3) & 3);
        this.labelFontStyle = (byte)(((b1 & 255) >>> 1) & 3);
        // b2 holds colSearchable in bit 0, colSortDesc in bit 1, colSortable in bit 2, showAnswer
        // in bit 3, valueFontStyle in bits 4-5 and valueFontSize in bits 6-7. Each result is
        // masked, so sign extension from a negative byte does not change the values.
        this.colSearchable = (b2 & 1) == 1;
        this.colSortDesc = (b2 & 2) == 2;
        this.colSortable = (b2 & 4) == 4;
        this.showAnswer    = (byte)((( b2            ) >>> 3) & 1);
        this.valueFontStyle= (byte)((( b2            ) >>> 4) & 3);
        this.valueFontSize = (byte)((( b2            ) >>> 6) & 3);
        // Three packed bytes follow: two-bit style fields for the border and sub label, then for
        // value info, then a last byte that uses only bits 0-2 for dateFormat and dateFlag. Here
        // borderStyle can be 0 to 3, whereas the model constructor sets only 0 or 1.
        byte seventyguns = src.readByte();
        this.borderStyle    = (byte)((seventyguns >>> 0) & 0x03);
        this.subLabelFontStyle = (byte)((seventyguns >>> 2) & 0x03);
        this.subLabelFontSize = (byte)((seventyguns >>> 4) & 0x03);
        this.subLabelAlignment = (byte)((seventyguns >>> 6) & 0x03);
        seventyguns = src.readByte();
        this.valueInfoFontStyle = (byte)((seventyguns >>> 0) & 0x03);
        this.valueInfoFontSize = (byte)((seventyguns >>> 2) & 0x03);
        this.valueInfoAlignment = (byte)((seventyguns >>> 4) & 0x03);
        this.valueInfoPadding = (byte)((seventyguns >>> 6) & 0x03);
        seventyguns = src.readByte();
        this.dateFormat = (byte)((seventyguns >>> 0) & 0x03);
        this.dateFlag   = (byte)((seventyguns >>> 2) & 0x01);

        // maxLength is read before minLength.
        this.tag = BlobUtils.readOptionalByte(src);
        this.maxLength = BlobUtils.readOptionalByte(src);
        this.minLength = BlobUtils.readOptionalByte(src);
        // Unsigned 16-bit values are stored in int without a cast, so they stay non-negative.
        this.lowerBound = BlobUtils.readUnsignedShort(src);
        this.upperBound = BlobUtils.readUnsignedShort(src);
        // The read order is subText, valueHint, valueInfo, which uses key indexes 4, 6 and 5, not
        // ascending order.
        this.subText = crypt.encodeToString(
            BlobUtils.readBytes(src),
            ByteUtils.deriveKey(keys, (byte) 4)
        );
        this.valueHint = crypt.encodeToString(
            BlobUtils.readBytes(src),
            ByteUtils.deriveKey(keys, (byte) 6)
        );
        this.valueInfo = crypt.encodeToString(
            BlobUtils.readBytes(src),
            ByteUtils.deriveKey(keys, (byte) 5)
        );

        // When the flag is false, no extra bytes follow. When it is true, four bytes follow: the
        // type, a packed byte with flags in bits 0-1, align in 2-3 and style in 4-5, then the two
        // values.
        this.hasExtra = src.readBoolean();
        if (hasExtra) {
            this.extraType   = src.readByte();
            seventyguns = src.readByte();
            this.extraFlags  = (byte)((seventyguns >>> 0) & 0x03);
            this.extraAlign  = (byte)((seventyguns >>> 2) & 0x03);
            this.extraStyle  = (byte)((seventyguns >>> 4) & 0x03);
            this.extraValue1 = src.readByte();
            this.extraValue2 = src.readByte();
        }

        // Eight optional ints are read in this fixed order; each may be null.
        this.labelColor      = BlobUtils.readOptionalInt(src);
        this.subColor         = BlobUtils.readOptionalInt(src);
        this.valueColor       = BlobUtils.readOptionalInt(src);
        this.valueInfoColor  = BlobUtils.readOptionalInt(src);
        this.offsetValue      = BlobUtils.readOptionalInt(src);
        this.minValueInt      = BlobUtils.readOptionalInt(src);
        this.maxValueInt      = BlobUtils.readOptionalInt(src);
        this.stepValue       = BlobUtils.readOptionalInt(src);

        // The stream stores columnSizeType as 0 to 3, and it becomes 1 to 4 here. The model
        // constructor copies its value without this increment.
        this.columnSizeType++;

        // Items come last. Each takes this answer's sortItemsByClientKey, so AnswerItem.compareTo
        // orders them by key or by value.
        this.items = new AnswerItem[subCount];
        for(byt = 0; byt < subCount; ++byt) {
            this.items[byt] = new AnswerItem(src, crypt, keys);
            this.items[byt].sortByKey = this.sortItemsByClientKey;
        }

    }

    /**
     * items is null after the no-arg constructor, so callers get an empty array instead.
     */
    public AnswerItem[] getItems() {
        return items == null ? new AnswerItem[0] : items;
    }
    
    /**
     * Orders by position ascending; null or a non-Answer compares as 0. The difference of two
     * shorts cannot overflow an int; for example, position 3 against 7 gives -4.
     */
    public int compareTo(Object obj) {
        final Answer item;
        if (obj == null || !(obj instanceof Answer)) {
            return 0;
        }
        item = (Answer)obj;
        return position - item.position;
    }

    /**
     * Lists the main fields and only the item count. Colors, bounds, length and value limits, and
     * the extra* fields are left out.
     */
    public String toString() {
        return StringUtils2.startBuilder("answer=[")
            .append("answerID=")
            .append(this.answerId)
            .append("; " )
            .append("clientKey=")
            .append(this.clientKey)
            .append("; " )
            .append("isDummyAnswer=")
            .append(this.dummy)
            .append("; " )
            .append("position=")
            .append(this.position)
            .append("; " )
            .append("hotkey=")
            .append(this.hotkey)
            .append("; " )
            .append("nextQuestionNo=")
            .append(this.nextQuestionNo)
            .append("; " )
            .append("action=")
            .append(this.action)
            .append("; " )
            .append("answerText=")
            .append(this.answerText)
            .append("; " )
            .append("attributeType=")
            .append(this.attributeType)
            .append("; " )
            .append("predefinedValue=")
            .append(this.predefinedValue)
            .append("; " )
            .append("columnSizeType=")
            .append(this.columnSizeType)
            .append("; " )
            .append("sortItemsByClientKey=")
            .append(this.sortItemsByClientKey)
            .append("; " )
            .append("labelAlignment=")
            .append(this.labelAlignment)
            .append("; " )
            .append("valueAlignment=")
            .append(this.valueAlignment)
            .append("; " )
            .append("labelFontSize=")
            .append(this.labelFontSize)
            .append("; " )
            .append("valueFontSize=")
            .append(this.valueFontSize)
            .append("; " )
            .append("labelFontStyle=")
            .append(this.labelFontStyle)
            .append("; " )
            .append("valueFontStyle=")
            .append(this.valueFontStyle)
            .append("; " )
            .append("subLabelAlignment=")
            .append(this.subLabelAlignment)
            .append("; " )
            .append("valueInfoAlignment=")
            .append(this.valueInfoAlignment)
            .append("; " )
            .append("subLabelFontSize=")
            .append(this.subLabelFontSize)
            .append("; " )
            .append("valueInfoFontSize=")
            .append(this.valueInfoFontSize)
            .append("; " )
            .append("subLabelFontStyle=")
            .append(this.subLabelFontStyle)
            .append("; " )
            .append("valueInfoFontStyle=")
            .append(this.valueInfoFontStyle)
            .append("; " )
            .append("subText=")
            .append(this.subText)
            .append("; " )
            .append("valueHint=")
            .append(this.valueHint)
            .append("; ")
            .append("valueInfo=")
            .append(this.valueInfo)
            .append("; ")
            .append("dateFormat=")
            .append(this.dateFormat)
            .append("; ")
            .append("colSortDesc=")
            .append(this.colSortDesc)
            .append("; " )
            .append("colWidth=")
            .append(this.colWidth)
            .append("; " )
            .append("colIndex=")
            .append(this.colIndex)
            .append("; " )
            .append("colSearchable=")
            .append(this.colSearchable)
            .append("; " )
            .append("colPriority=")
            .append(this.colPriority)
            .append("; " )
            .append("colSortable=")
            .append(this.colSortable)
            .append("; " )
            .append("groupId=")
            .append(this.groupId)
            .append("; " )
            .append("numAnswerItems=")
            .append(this.getItems().length)
            .append(']')
            .toString();
    }
}
