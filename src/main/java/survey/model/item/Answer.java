package survey.model.item;

import app.crypto.mode.CipherMode;
import app.io.BlobUtils;
import app.list.sort.Orderable;
import app.util.ByteUtils;

import java.io.DataInput;

/**
 * <p>
 * A possible answer to a question.
 * Holds the client key, the next question no.,
 * the answer text and display settings.
 * <p>
 */
public class Answer implements Orderable   {

	
	
	/** * * * * * Constants * * * * * */
	/**
	 * Field denotes the answer as not
	 * having a specific type.
	 * <p>
	 */
	public static final byte ATYPE_UNKNOWN = (byte) 0;
	
	
	
/** ° ° ° ° ° ° ° ° ° ° Bit masks ° ° ° ° ° ° ° ° ° ° */
	
	
	/**
	 * Mask of the lowest bit of a flags byte.
	 * <p>
	 */
	private static final byte b0 = (byte) 0x01;
	
/** ° ° ° ° ° ° ° ° ° ° ° ° ° ° ° ° ° ° ° ° ° ° ° ° ° ° ° ° ° ° ° */

	
	
/** * * * * * Declarations * * * * * * * */
	
	/** The answer's ID */
	public short answerID;
	
	/** The answer's client key */
	public String clientKey;
	
	/** Whether this answer is a dummy answer */
	public boolean isDummy;

	/** Denotes the position of this answer in a list of answers */
	public short position;
	
	/** The answer's hotkey */
	public String hotkey;
	
	/** The number of the succeeding question */
	public short nextQuestionNo;
	
	/** The answer's text */
	public String answerText;
	
	/** The answer's attribute type */
	public byte attributeType;
	
	/** The answer's predefined value */
	public String predefinedValue;
	
	/** The position/index of this answer within the answers column. */
	public byte colIndex;

	/** The column width for this answer. */
	public byte colWidth;

	/** The answer's group ID */
	public byte groupId;

	/** The answer's column priority */
	public byte colPriority;
	
	
	/** The answer's action */
	public byte action;
	
	public byte labelAlignment;
	
	public byte valueAlignment;
	
	public byte columnSizeType;
	
	public byte labelFontSize;
	
	public byte labelFontStyle;
	
	public byte valueFontStyle;
	
	public byte valueFontSize;
	
	/** Whether the column may be searched */
	public boolean colSearchable;

	/** Whether the column items sort descending. */
	public boolean colSortDesc;

	/** Whether the column may be sorted */
	public boolean colSortable;

	public byte flagsType;

	public int flagsA;

	public int flagsB;

	public boolean hasAttributes;

	/** Whether the answer items sort by key instead of value */
	public boolean sortItemsByClientKey;
	
	public boolean reserved1;

	public AnswerItem[] answerItems;


	
	
	/** * * * * * Implementation * * * * * */
	public Answer ()  {
		super();
		this.attributeType = Answer.ATYPE_UNKNOWN;
		// These defaults remain unless the stream constructor overwrites them.
		this.flagsType = (byte) 0x7F;
	}

	
	
	
	
	/**
	 * Fields are read in a fixed order, and each read depends on the previous position in the
	 * stream. Moving a read shifts every later field.
	 */
	public Answer (
			final DataInput  in,
			final byte[]  key,
			final CipherMode  cipher,
			final byte[] cachedKey)
		throws  Exception  {
			this();

			this.answerID = (short) BlobUtils.readInt(in);
			this.position = (short) BlobUtils.readInt(in);
			this.hotkey = BlobUtils.readString(in);
			// key of this answer: cachedKey followed by 'A' and the position
			final byte[] akey = ByteUtils.concat(
					cachedKey,
					new byte[] {
							(byte) 0x41,
							(byte) (position >> 8),
							(byte) (position >> 0)});
			// akey is built from position, so position must be read before any decryption. For
			// example, position 0x0102 appends 0x41, 0x01, 0x02 to cachedKey.
			this.clientKey = cipher
					.decrypt(BlobUtils
							.readBytes(in), ByteUtils
									.deriveKey(
											akey, (byte) 3));
			this.nextQuestionNo = (short) BlobUtils.readInt(in);
			this.answerText = cipher
					.decrypt(BlobUtils.readBytes(in), ByteUtils
									.deriveKey(
											akey, (byte) 0));
			this.attributeType = in.readByte();
			this.predefinedValue = cipher
					.decrypt(BlobUtils.readBytes(in), ByteUtils
									.deriveKey(
											akey, (byte) 1));
			// Each field uses its own derivation index of akey. Client key uses 3, text 0,
			// predefined value 1, this call 2, and the answer items 13 and 14.
			cipher.transform(key,
									ByteUtils.deriveKey(
											akey, (byte) 2));
			this.flagsType = in.readByte();
			final short numAnswerItems = (short) BlobUtils.readInt(in);
			// The three flag bytes are interleaved with the column bytes, and they must be read in
			// exactly this order.
			final byte confFlags0 = in.readByte();
			final byte confFlags1 = in.readByte();
			this.colIndex = in.readByte();
			this.colWidth = in.readByte();
			final byte confFlags2 = in.readByte();
			this.groupId = in.readByte();
			this.colPriority = in.readByte();
			this.isDummy = (confFlags0 & b0) == 0x01;
			// confFlags0: bit 0 is dummy, bits 1-2 are label alignment, bits 3-4 are value
			// alignment and bits 5-7 are action. The mask after the shift removes the sign
			// extension of the byte.
			byte tmp = (byte) (confFlags0 & 0xFF);
			this.labelAlignment = (byte) (tmp >>> 1 & 0x03);
			this.valueAlignment = (byte) (tmp >>> 3 & 0x03);
			this.action = (byte) (tmp >>> 5 & 0x07);
			// Raw actions 0..4 are kept and 5..7 become 17..19. For example, confFlags0 0xA0 gives
			// raw action 5, stored as 17.
			if (this.action >= 5)  {
				this.action += 12;
			}
			this.reserved1 = (confFlags1 & b0) == 0x01;
			
			/** °°°°° Flags °°°°° */
			tmp = (byte) (confFlags1 & 0xFF);
			// confFlags1: bit 0 is reserved1, bits 1-2 are label font style, bits 3-4 are label
			// font size, bits 5-6 are column size type and bit 7 is sort by client key.
			this.sortItemsByClientKey = (byte) (tmp >>> 7 & 0x01) == 0x01;
			this.columnSizeType = (byte) (tmp >>> 5 & 0x03);
			this.labelFontSize = (byte) (tmp >>> 3 & 0x03);
			this.labelFontStyle = (byte) (tmp >>> 1 & 0x03);

			tmp = (byte) (confFlags2 & 0xFF);
			// confFlags2: bit 0 is searchable, bit 1 is sort descending, bit 2 is sortable, bits
			// 4-5 are value font style and bits 6-7 are value font size. Bit 3 is not read.
			this.colSearchable = (tmp & b0) == 0x01;
			this.colSortDesc = (tmp >>> 1 & b0) == 0x01;
			this.colSortable = (tmp >>> 2 & b0) == 0x01;
			this.valueFontStyle = (byte) (tmp >>> 4 & 0x03);
			this.valueFontSize = (byte) (tmp >>> 6 & 0x03);
			final byte attributesType = in.readByte();
			this.flagsA = BlobUtils.readInt(in);
			this.flagsB = BlobUtils.readInt(in);
			// Only bit 0 of attributesType is used.
			this.hasAttributes = ((attributesType & 0xFF) >>> 0 & b0) == 0x01;
			// Raw column size type 0..3 is stored as 1..4. This must stay after the decoding of
			// confFlags1.
			this.columnSizeType++;

			/** °°°°° answer items °°°°° */
			this.answerItems = new AnswerItem[numAnswerItems];
			// The item count is an int cut to a short. A value above 32767 wraps negative, and the
			// allocation above then throws.
			for (int z = 0; z < numAnswerItems; ++z)  {
				this.answerItems[z] = new AnswerItem(in, cipher, akey);
				// Every item gets the answer's sort mode, so all items of one answer sort the same
				// way.
				this.answerItems[z].useKey = sortItemsByClientKey;
			}
		}
		
		
		/**
		 * Never returns null. An answer built with the no-arg constructor yields an empty array.
		 */
		public AnswerItem[] getAnswerItems ()  {
			return  this.answerItems == null  ?
					new AnswerItem[0]  :  this.answerItems;
		}
		
		
		
		/**
		 * Orders by position ascending. A difference of two shorts cannot overflow an int. Null or
		 * a non-Answer compares as equal.
		 */
		@Override
		public int compareTo (final Object other)  {
			return  other == null  ||  !(other instanceof Answer)?  0
					:  this.position - ((Answer) other).position;
		}
		
		
		@Override
		public String toString ()  {
			final StringBuffer out = new StringBuffer();
			out
					.append("answer=[answerID=")
								.append(this.answerID)
					.append("; clientKey=")
								.append(this.clientKey)
					.append("; isDummyAnswer=")
								.append(this.isDummy)
					.append("; position=")
								.append(this.position)
					.append("; hotkey=")
								.append(this.hotkey)
					.append("; nextQuestionNo=")
								.append(this.nextQuestionNo)
					.append("; action=")
								.append(this.action)
					.append("; answerText=")
								.append(this.answerText)
					.append("; attributeType=")
								.append(this.attributeType)
					.append("; predefinedValue=")
								.append(this.predefinedValue)
					.append("; columnSizeType=")
								.append(this.columnSizeType)
					.append("; sortItemsByClientKey=")
								.append(this.sortItemsByClientKey)
					.append("; labelAlignment=")
								.append(this.labelAlignment)
					.append("; valueAlignment=")
								.append(this.valueAlignment)
					.append("; labelFontSize=")
								.append(this.labelFontSize)
					.append("; labelFontStyle=")
								.append(this.labelFontStyle)
					.append("; valueFontSize=")
								.append(this.valueFontSize)
					.append("; valueFontStyle=")
								.append(this.valueFontStyle)
					.append("; colSortDesc=")
								.append(this.colSortDesc)
					.append("; colWidth=")
								.append(this.colWidth)
					.append("; colIndex=")
								.append(this.colIndex)
					.append("; colSearchable=")
								.append(this.colSearchable)
					.append("; colPriority=")
								.append(this.colPriority)
					.append("; colSortable=")
								.append(this.colSortable)
					.append("; groupId=")
								.append(this.groupId)
					.append("; numAnswerItems=")
								.append(this.getAnswerItems().length)
					.append(']');
			return  out.toString();
		}

}
