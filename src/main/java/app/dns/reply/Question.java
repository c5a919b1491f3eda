/*
 * Holds one question of a reply in two stages: a short outer record (number, answer count, an
 * encoded detail header and one raw byte block per answer), and the detail fields that load()
 * unpacks from that header when asked. The stream constructor reads only the outer record and
 * leaves loaded false. load() then decodes header with a Codec, reads a fixed field sequence, and
 * passes string blocks through the CipherMode with subkeys built from a caller key and the stored
 * salt. It finishes by building the answers, restrictions and validations. The definition
 * constructor runs the other way: it copies a definition's fields and serializes them into header
 * in that same order. The getters turn unloaded collections into empty arrays and derive flags and
 * masks from the raw bytes.
 */
package app.dns.reply;

import app.crypto.mode.CipherMode;
import app.error.CodedException;
import app.io.StreamUtils;
import app.storage.codec.Codec;
import app.util.ByteUtils;
import image.header.ByteArrayHolder;
import image.header.StringUtils2;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * All fields are public and changed in place; the detail fields keep their defaults until load()
 * succeeds or the definition constructor fills them.
 */
public class Question {

	 /**
	  * Question number; the stream constructor narrows the count it reads to short, so 70000 would
	  * become 4464.
	  */
	 public short   number;
	 /**
	  * Number of per-answer blocks in parts and of Answer objects that load() builds; the stream
	  * constructor rejects a negative value.
	  */
	 public int     answerCount;
	 /**
	  * Set true only at the end of a successful load(). While it is false, load() rebuilds every
	  * detail field from header, and a load() that throws leaves it false so the next call starts
	  * over.
	  */
	 public boolean loaded;
	 /**
	  * One raw block per answer, indexed like answers: load() hands parts[i].data to the i-th
	  * Answer, so it needs at least answerCount entries.
	  */
	 public ByteArrayHolder[] parts;
	 /**
	  * Codec-encoded detail block; load() decodes it with the Codec passed in, so both sides must
	  * use the same codec.
	  */
	 public byte[]            header;
	
	 /**
	  * The low seven bits give the question type through getQuestionType().
	  */
	 public byte              kind;
	 /**
	  * Bit index used by getBitMask(); a negative value means no bit.
	  */
	 public byte              defaultShift;
	 /**
	  * Bit set that getUsableBits() reduces by the bit from defaultShift.
	  */
	 public long              usedMask;
	 public byte              partType;
	 /**
	  * Mixed with the caller's key to form the per-question key behind every keyed block, so it is
	  * written before those blocks and left unprocessed.
	  */
	 public byte[]            salt;
	 public String            title;
	 public String            text;
	 public byte              icon;
	 public short             weight;
	 /**
	  * The low seven bits are the display type (see getDisplayType()); the top bit is excluded
	  * from it.
	  */
	 public byte              displayFlags;
	 public byte              layoutA;
	 public byte              layoutB;
	 public String            hint;
	 /**
	  * Bit 0 marks navigable, bit 1 scalable and bit 2 label-first sorting; the other bits are not
	  * read here.
	  */
	 public byte              behaviorFlags;
	 public int               imageId;
	 public byte              imageType;
	 public byte[]            entries;
	 public byte[]            texts;
	 public byte[]            values;
	 public byte[]            expression;
	 public byte[]            settings;
	 public byte[]            extraData;
	 public byte[]            extraBlock;
	 /**
	  * The definition constructor always leaves this null; load() fills it from whatever block
	  * header holds at that position.
	  */
	 public byte[]            scoreData;
	 public boolean           scaled;
	 /**
	  * Together with selectMode, a value of -1 here makes isSearchable() false.
	  */
	 public byte              stateCode;
	 public byte              selectMode;
	 public byte              extraI;
	 public byte              extraJ;
	 public Byte              optByte1;
	 public Byte              optByte2;
	 public Byte              optByte3;
	 public Byte              optByte4;
	 public Byte              optByte5;
	 public Byte              optByte6;
	 public Integer           optInt1;
	 public Integer           optInt2;
	 public String            optString1;
	 public Byte              optByte7;
	 public Byte              optByte8;
	 public Integer           optInt3;
	 public String            optString2;
	 public Byte              optByte9;
	 public Byte              optByte10;
	 public Integer           optInt4;
	 public Integer           optInt5;
	 public byte              extraFlags;
	 public boolean           hasFlagA;
	 public Byte              optByte12;
	 /**
	  * Five four-slot arrays, each serialized as a same-value flag followed by either one optional
	  * byte or all four.
	  */
	 public Byte[]            optBytes1;
	 public Byte[]            optBytes2;
	 public Byte[]            optBytes3;
	 public Byte[]            optBytes4;
	 public Byte[]            optBytes5;
	 /**
	  * Stored as bit 7 of a single byte after the optBytes groups; the definition constructor
	  * never sets it, so headers it builds carry false.
	  */
	 public boolean           shuffled;
	 /** How a link question starts the linked synevel (the intermovelet type); 3 only links it. */
	 public byte              linkMode;
	 public QuestionRestriction[] restrictions;
	 /**
	  * Starts null; getValidations() turns null into an empty array.
	  */
	 public Validation[]          validations = null;
	 public Answer[]              answers;

	
	/**
	 * Reads the outer record in a fixed order: number, answer count, header, then one
	 * length-prefixed block per answer. The count is checked only after header has been read, and
	 * a negative count throws IOException before any part is read. Detail fields stay unset until
	 * load().
	 */
	public Question(final DataInput httpInput) throws IOException {
		this.loaded = false;
		this.number = (short)StreamUtils.readCount(httpInput);
		this.answerCount = StreamUtils.readCount(httpInput);
		this.header = StreamUtils.readBytes(httpInput);
		if(this.answerCount < 0)
			throw new IOException("Invalid answer count: " + this.answerCount);
		final List<ByteArrayHolder> partList = new ArrayList<ByteArrayHolder>();
		for(int i = 0; i < this.answerCount; i++) 
			partList.add(new ByteArrayHolder(StreamUtils.readBytes(httpInput)));
		this.parts = partList.toArray(new ByteArrayHolder[partList.size()]);
	}
	
	/**
	 * Builds the detail fields from a definition and then serializes them into header. The layout
	 * is exactly the one load() reads back, so any field added, removed or moved here must change
	 * in load() at the same place.
	 */
	public Question(final app.synevel.data.Question ques, final Codec codec, final CipherMode crypt,
			        final byte[] clientKey) throws Exception {
		this.loaded = false;
		// The definition's restriction, validation and answer arrays are wrapped element by
		// element into this package's types before the fields are copied.
		int len = ques.getQuestionRestrictions().length;
		final QuestionRestriction[] quesRests = new QuestionRestriction[len];
		for(int i = 0; i < len; i++)
			quesRests[i] = new QuestionRestriction(ques.getQuestionRestrictions()[i]);

		len = ques.getValidations().length;
		final Validation[] vals = new Validation[len];
		for(int i = 0; i < len; i++)
			vals[i] = new Validation(ques.getValidations()[i]);
		
		len = ques.getAnswers().length;
		final Answer[] ansrs = new Answer[len];
		for(int i = 0; i < len; i++)
			ansrs[i] = new Answer(ques.getAnswers()[i]);

		// answerCount and parts come straight from the definition, separate from the answers array
		// whose entries are written below; load() later sizes its answer array from answerCount.
		this.number = ques.questionNumber;
		this.answerCount = ques.count;
		this.parts = ques.blocks;
		this.kind = ques.questionType;
		this.defaultShift = ques.pageDefault;
		this.usedMask = ques.pageUsage;
		this.partType = ques.pageType;
		this.salt = ques.key;
		this.restrictions = quesRests;
		this.validations = vals;
		this.answers = ansrs;
		this.title = ques.title;
		this.text = ques.text;
		this.icon = ques.icon;
		this.weight = ques.pageNumber;
		this.displayFlags = ques.layoutMode;
		this.layoutA = ques.rowIndex;
		this.layoutB = ques.columnIndex;
		this.hint = ques.hint;
		this.entries = ques.loeData;
		this.texts = ques.lotData;	
		this.values = ques.lvbData;
		this.expression = ques.pexpData;
		this.settings = ques.seaData;
		this.extraData = ques.scaData;
		this.extraBlock = ques.stcData;
		this.scoreData = null;
		this.imageId = ques.imageId;
		this.imageType = ques.imageType;
		this.behaviorFlags = ques.navFlags;
		this.scaled = ques.scaled;
		this.stateCode = ques.stcValue;
		this.selectMode = ques.ssmValue;
		this.extraI = ques.optionFlags;
		this.extraJ = ques.optionMode;
		this.optByte1 = ques.firstOptionalByte;
		this.optByte2 = ques.secondOptionalByte;
		this.optByte3 = ques.thirdOptionalByte;
		this.optByte4 = ques.fourthOptionalByte;
		this.optByte5 = ques.fifthOptionalByte;
		this.optByte6 = ques.sixthOptionalByte;
		this.optInt1 = ques.firstOptionalInt;
		this.optInt2 = ques.secondOptionalInt;
		// On this path both optional strings are always written as absent.
		this.optString1 = null;
		this.optByte7 = ques.seventhOptionalByte;
		this.optByte8 = ques.eighthOptionalByte;
		this.optInt3 = ques.thirdOptionalInt;
		this.optString2 = null;
		this.optByte9 = ques.ninthOptionalByte;
		this.optByte10 = ques.tenthOptionalByte;
		this.optInt4 = ques.fourthOptionalInt;
		this.optInt5 = ques.fifthOptionalInt;
		this.extraFlags = ques.extraFlags;
		// When minCount is present it fills all four slots of optBytes1 and optBytes2; otherwise
		// both arrays stay all null, like optBytes3 to optBytes5.
		Byte nineByteVal = ques.minCount;
		this.optBytes1 = new Byte[4];
		if(nineByteVal != null) {
			this.optBytes1[0] = nineByteVal;
			this.optBytes1[1] = nineByteVal;
			this.optBytes1[2] = nineByteVal;
			this.optBytes1[3] = nineByteVal;
		}
		this.optBytes2 = new Byte[4];
		if(nineByteVal != null) {
			this.optBytes2[0] = nineByteVal;
			this.optBytes2[1] = nineByteVal;
			this.optBytes2[2] = nineByteVal;
			this.optBytes2[3] = nineByteVal;
		}
		this.optBytes3 = new Byte[4];
		this.hasFlagA = ques.showIndices;
		this.optByte12 = ques.colPriority;
		this.optBytes4 = new Byte[4];
		this.optBytes5 = new Byte[4];

		this.loaded = false;
		// Serialization starts here. Every write below pairs with a read at the same position in
		// load(), and the restriction and validation counts are written ahead of extraI so that
		// load() knows how many records follow the answers.
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(baos);
		
		out.writeByte(this.kind);
		out.writeByte(this.defaultShift);
		out.writeByte(this.partType);
		StreamUtils.writeLong(this.usedMask, out);
		StreamUtils.writeBytes(this.salt, out);
		// load() mixes its key argument with salt in the same way, so clientKey here must equal
		// that later key. The subkey indices must also match: title 1, text 0, hint 2.
		final byte[] cryptKey = ByteUtils.mixBytes(clientKey, this.salt);
		StreamUtils.writeBytes(crypt.decryptString(this.title, ByteUtils.deriveSubKey(cryptKey, (byte)1)), out);
		StreamUtils.writeBytes(crypt.decryptString(this.text, ByteUtils.deriveSubKey(cryptKey, (byte)0)), out);
		out.writeByte(this.icon);
		StreamUtils.writeCount(this.weight, out);
		out.writeByte(this.displayFlags);
		out.writeByte(this.layoutA);
		out.writeByte(this.layoutB);
		StreamUtils.writeBytes(crypt.decryptString(this.hint, ByteUtils.deriveSubKey(cryptKey, (byte)2)), out);
		out.writeByte(this.behaviorFlags);
		StreamUtils.writeCount(this.imageId, out);
		out.writeByte(this.imageType);
		StreamUtils.writeBytes(this.entries, out);
		StreamUtils.writeBytes(this.texts, out);
		StreamUtils.writeBytes(this.values, out);
		StreamUtils.writeBytes(this.expression, out);
		StreamUtils.writeBytes(this.settings, out);
		StreamUtils.writeBytes(this.extraData, out);
		StreamUtils.writeBytes(this.extraBlock, out);
		StreamUtils.writeBytes(this.scoreData, out);
		out.writeBoolean(this.scaled);
		out.writeByte(this.stateCode);
		out.writeByte(this.selectMode);
		StreamUtils.writeCount(this.restrictions.length, out);
		StreamUtils.writeCount(this.validations.length, out);
		out.writeByte(this.extraI);
		out.writeByte(this.extraJ);
		StreamUtils.writeOptionalByte(this.optByte1, out);
		StreamUtils.writeOptionalByte(this.optByte2, out);
		StreamUtils.writeOptionalByte(this.optByte3, out);
		StreamUtils.writeOptionalByte(this.optByte4, out);
		StreamUtils.writeOptionalByte(this.optByte5, out);
		StreamUtils.writeOptionalByte(this.optByte6, out);
		StreamUtils.writeOptionalInt(this.optInt1, out);
		StreamUtils.writeOptionalInt(this.optInt2, out);
		StreamUtils.writeOptionalString(this.optString1, out);
		StreamUtils.writeOptionalByte(this.optByte7, out);
		StreamUtils.writeOptionalByte(this.optByte8, out);
		StreamUtils.writeOptionalInt(this.optInt3, out);
		StreamUtils.writeOptionalString(this.optString2, out);
		StreamUtils.writeOptionalByte(this.optByte9, out);
		StreamUtils.writeOptionalByte(this.optByte10, out);
		StreamUtils.writeOptionalInt(this.optInt4, out);
		StreamUtils.writeOptionalInt(this.optInt5, out);
		out.writeByte(this.extraFlags);
		out.writeBoolean(this.hasFlagA);
		StreamUtils.writeOptionalByte(this.optByte12, out);

		// Compact form for a four-slot group: a true flag followed by one optional byte, or false
		// followed by all four. For example, {2,2,2,2} writes true and one byte, while {1,2,1,2}
		// writes false and four.
		boolean allBytesSame1 = ByteUtils.allSame(this.optBytes1);
		out.writeBoolean(allBytesSame1);
		if(allBytesSame1)
			StreamUtils.writeOptionalByte(this.optBytes1[0], out);
		else {
			StreamUtils.writeOptionalByte(this.optBytes1[0], out);
			StreamUtils.writeOptionalByte(this.optBytes1[1], out);
			StreamUtils.writeOptionalByte(this.optBytes1[2], out);
			StreamUtils.writeOptionalByte(this.optBytes1[3], out);
		}

		boolean allBytesSame2 = ByteUtils.allSame(this.optBytes2);
		out.writeBoolean(allBytesSame2);
		if(allBytesSame2)
			StreamUtils.writeOptionalByte(this.optBytes2[0], out);
		else {
			StreamUtils.writeOptionalByte(this.optBytes2[0], out);
			StreamUtils.writeOptionalByte(this.optBytes2[1], out);
			StreamUtils.writeOptionalByte(this.optBytes2[2], out);
			StreamUtils.writeOptionalByte(this.optBytes2[3], out);
		}

		boolean allBytesSame3 = ByteUtils.allSame(this.optBytes3);
		out.writeBoolean(allBytesSame3);
		if(allBytesSame3)
			StreamUtils.writeOptionalByte(this.optBytes3[0], out);
		else {
			StreamUtils.writeOptionalByte(this.optBytes3[0], out);
			StreamUtils.writeOptionalByte(this.optBytes3[1], out);
			StreamUtils.writeOptionalByte(this.optBytes3[2], out);
			StreamUtils.writeOptionalByte(this.optBytes3[3], out);
		}

		boolean allBytesSame4 = ByteUtils.allSame(this.optBytes4);
		out.writeBoolean(allBytesSame4);
		if(allBytesSame4)
			StreamUtils.writeOptionalByte(this.optBytes4[0], out);
		else {
			StreamUtils.writeOptionalByte(this.optBytes4[0], out);
			StreamUtils.writeOptionalByte(this.optBytes4[1], out);
			StreamUtils.writeOptionalByte(this.optBytes4[2], out);
			StreamUtils.writeOptionalByte(this.optBytes4[3], out);
		}

		boolean allBytesSame5 = ByteUtils.allSame(this.optBytes5);
		out.writeBoolean(allBytesSame5);
		if(allBytesSame5)
			StreamUtils.writeOptionalByte(this.optBytes5[0], out);
		else {
			StreamUtils.writeOptionalByte(this.optBytes5[0], out);
			StreamUtils.writeOptionalByte(this.optBytes5[1], out);
			StreamUtils.writeOptionalByte(this.optBytes5[2], out);
			StreamUtils.writeOptionalByte(this.optBytes5[3], out);
		}
		
		// Only bit 7 carries data; the low seven bits are always written as zero.
		byte shuff = 0;
		shuff |= (this.shuffled ? 1 : 0) << 7;
		out.writeByte(shuff);
		
		// Answers are written in array order. Each one is keyed by its position, so changing a
		// position changes the key its strings are processed with.
		for(int i = 0, l = this.answers.length; i < l; i++) {
			final Answer ansr = this.answers[i];
			StreamUtils.writeCount(ansr.answerId, out);
			StreamUtils.writeCount(ansr.position, out);
			StreamUtils.writeOptionalString(ansr.hotkey, out);
			// Per-answer key: cryptKey mixed with a fixed tag byte and the position split high
			// byte first, so position 258 gives the bytes 1 and 2 after the tag. Subkey indices
			// for this answer: clientKey 3, answerText 0, predefinedValue 1, subText 4, valueInfo
			// 5, valueHint 6, item keys 13, item values 14.
			final byte[] ansrKey = ByteUtils.mixBytes(cryptKey, new byte[]{(byte)65, (byte)(ansr.position >> 8), (byte)(ansr.position >> 0)});
			
			StreamUtils.writeBytes(crypt.decryptString(ansr.clientKey, ByteUtils.deriveSubKey(ansrKey, (byte)3)), out);
			StreamUtils.writeCount(ansr.nextQuestionNo, out);
			StreamUtils.writeBytes(crypt.decryptString(ansr.answerText, ByteUtils.deriveSubKey(ansrKey, (byte)0)), out);
			out.writeByte(ansr.attributeType);
			StreamUtils.writeBytes(crypt.decryptString(ansr.predefinedValue, ByteUtils.deriveSubKey(ansrKey, (byte)1)), out);
			out.writeByte(ansr.sortOrder);
			// The item count goes out here, well before the items themselves, which follow only
			// after all the other per-answer fields.
			StreamUtils.writeCount((short)ansr.answerItems.length, out);
			// Packs the action into bits 5 to 7 and five flags into bits 4 to 0. An action above
			// 16 is lowered by 12 first, so 18 becomes 6 and the byte starts with binary 110.
			byte ansr1 = 0;
			byte act = ansr.action;
			if(act > 16)
				act = (byte)(act - 12);
			ansr1 |= (act << 5);
			ansr1 |= (ansr.sortItemsByClientKey ? 1 : 0) << 4;
			ansr1 |= (ansr.colSortable ? 1 : 0) << 3;
			ansr1 |= (ansr.colSortDesc ? 1 : 0) << 2;
			ansr1 |= (ansr.colSearchable ? 1 : 0) << 1;
			ansr1 |= (ansr.isDummyAnswer ? 1 : 0) << 0;
			out.writeByte(ansr1);
			// Layout: labelSizeType from bit 6, rowSpan from bit 4, chart flag at bit 3, padding
			// at bit 2, default flag at bit 1, colSpan at bit 0. Values are ORed in without masks;
			// rowSpan 2 and colSpan 1 with everything else zero give 0x21.
			byte ansr2 = 0;
			ansr2 |= ansr.labelSizeType << 6;
			ansr2 |= ansr.rowSpan << 4;
			ansr2 |= (ansr.isChartVisible ? 1 : 0) << 3;
			ansr2 |= ansr.padding << 2;
			ansr2 |= (ansr.isDefault ? 1 : 0) << 1;
			ansr2 |= ansr.colSpan << 0;
			out.writeByte(ansr2);
		    // Bit 7 is the voice-command flag and voiceVolume starts at bit 4. Hidden, locked and
		    // required take bits 3 to 1, and bit 0 stays zero.
		    byte ansr3 = 0;
			ansr3 |= (ansr.useAnswerTextAsVoiceCommand ? 1 : 0) << 7;
			ansr3 |= ansr.voiceVolume << 4;
			ansr3 |= (ansr.isHidden ? 1 : 0) << 3;
            ansr3 |= (ansr.isLocked ? 1 : 0) << 2;
            ansr3 |= (ansr.isRequired ? 1 : 0) << 1;
			out.writeByte(ansr3);
			StreamUtils.writeOptionalByte(ansr.columnSizeType, out);
			StreamUtils.writeOptionalByte(ansr.labelAlignment, out);
			StreamUtils.writeOptionalByte(ansr.labelFontSize, out);
			StreamUtils.writeOptionalByte(ansr.labelFontStyle, out);
			StreamUtils.writeOptionalByte(ansr.valueAlignment, out);
			StreamUtils.writeOptionalByte(ansr.valueFontSize, out);
			StreamUtils.writeOptionalByte(ansr.valueFontStyle, out);
			StreamUtils.writeOptionalByte(ansr.subLabelAlignment, out);
			StreamUtils.writeOptionalByte(ansr.subLabelFontSize, out);
			StreamUtils.writeOptionalByte(ansr.subLabelFontStyle, out);
			StreamUtils.writeOptionalByte(ansr.valueInfoAlignment, out);
			StreamUtils.writeOptionalByte(ansr.valueInfoFontSize, out);
			StreamUtils.writeOptionalByte(ansr.valueInfoFontStyle, out);
			StreamUtils.writeOptionalByte(ansr.valueHintFontSize, out);
			StreamUtils.writeOptionalByte(ansr.valueHintFontStyle, out);
			StreamUtils.writeOptionalByte(ansr.dateFormat, out);

			// margins and paddings use the same flag-plus-one-or-four form as the optBytes groups.
			boolean allBytesSame = ByteUtils.allSame(ansr.margins);
			out.writeBoolean(allBytesSame);
			if(allBytesSame) 
				StreamUtils.writeOptionalByte(ansr.margins[0], out);
			 else {
				StreamUtils.writeOptionalByte(ansr.margins[0], out);
				StreamUtils.writeOptionalByte(ansr.margins[1], out);
				StreamUtils.writeOptionalByte(ansr.margins[2], out);
				StreamUtils.writeOptionalByte(ansr.margins[3], out);
			}

			allBytesSame = ByteUtils.allSame(ansr.paddings);
			out.writeBoolean(allBytesSame);
			if(allBytesSame)
				StreamUtils.writeOptionalByte(ansr.paddings[0], out);
			else {
				StreamUtils.writeOptionalByte(ansr.paddings[0], out);
				StreamUtils.writeOptionalByte(ansr.paddings[1], out);
				StreamUtils.writeOptionalByte(ansr.paddings[2], out);
				StreamUtils.writeOptionalByte(ansr.paddings[3], out);
			}
			StreamUtils.writeOptionalByte(ansr.labelVerticalAlignment, out);	
			StreamUtils.writeOptionalByte(ansr.valueVerticalAlignment, out);
			out.writeByte(ansr.groupId);
			out.writeByte(ansr.colPriority);
			out.writeByte(ansr.colIndex);
			out.writeByte(ansr.colWidth);
			StreamUtils.writeOptionalByte(ansr.itemCount, out);
			StreamUtils.writeOptionalByte(ansr.leftOffset, out);
			StreamUtils.writeOptionalByte(ansr.rightOffset, out);
			StreamUtils.writeCount(ansr.columnMinWidth, out);
			StreamUtils.writeCount(ansr.columnMaxWidth, out);
			StreamUtils.writeBytes(crypt.decryptString(ansr.subText, ByteUtils.deriveSubKey(ansrKey, (byte)4)),out);
			StreamUtils.writeBytes(crypt.decryptString(ansr.valueHint, ByteUtils.deriveSubKey(ansrKey, (byte)6)), out);
			StreamUtils.writeBytes(crypt.decryptString(ansr.valueInfo, ByteUtils.deriveSubKey(ansrKey, (byte)5)), out);
			// A detailType of -1 writes only a false flag. Any other value writes the flag,
			// detailType, a packed byte and two more bytes.
			boolean answersExistWhenNotTypP = (ansr.detailType != -1);
			out.writeBoolean(answersExistWhenNotTypP);
			if(answersExistWhenNotTypP) {
				out.writeByte(ansr.detailType);
				// detailFlags starts at bit 0, detailThird at bit 2 and detailFourth at bit 4, all
				// ORed in unmasked.
				byte dataBit = 0;
				dataBit |= ansr.detailFlags << 0;
				dataBit |= ansr.detailThird << 2;
				dataBit |= ansr.detailFourth << 4;
				out.writeByte(dataBit);
				out.writeByte(ansr.detailFirst);
				out.writeByte(ansr.detailSecond);
			}
			StreamUtils.writeOptionalInt(ansr.labelWidth, out);
			StreamUtils.writeOptionalInt(ansr.valueWidth, out);
			StreamUtils.writeOptionalInt(ansr.labelHeight, out);
			StreamUtils.writeOptionalInt(ansr.valueHeight, out);
			StreamUtils.writeOptionalInt(ansr.marginY, out);
			StreamUtils.writeOptionalInt(ansr.topOffset, out);
			StreamUtils.writeOptionalInt(ansr.bottomOffset, out);
			StreamUtils.writeOptionalInt(ansr.marginX, out);
			StreamUtils.writeOptionalByte(ansr.radioButtonGroupId, out);
			StreamUtils.writeOptionalByte(ansr.radioButtonIndex, out);
			StreamUtils.writeShort(ansr.axisMin, out);
			StreamUtils.writeShort(ansr.axisMax, out);
			StreamUtils.writeOptionalString(ansr.axisTitle, out);
			StreamUtils.writeShort(ansr.axisStep, out);
			StreamUtils.writeOptionalByte(ansr.chartType, out);
			StreamUtils.writeOptionalByte(ansr.chartTitle, out);
			StreamUtils.writeOptionalByte(ansr.chartLegend, out);
			StreamUtils.writeOptionalInt(ansr.sectionId, out);
			StreamUtils.writeOptionalByte(ansr.chartId, out);
			StreamUtils.writeOptionalByte(ansr.dataColumnId, out);
			StreamUtils.writeOptionalByte(ansr.axisId, out);
			StreamUtils.writeOptionalByte(ansr.xAxisId, out);
			StreamUtils.writeOptionalByte(ansr.yAxisId, out);
			StreamUtils.writeOptionalByte(ansr.axisDataType, out);
			StreamUtils.writeShort(ansr.axisTickCount, out);
			StreamUtils.writeOptionalString(ansr.voiceCommand, out);
			
			// Item strings use the per-answer key with subkeys 13 and 14, so items under different
			// answer positions are processed with different keys.
			for(int k = 0; k < ansr.answerItems.length; k++) {
				AnswerItem aits = ansr.answerItems[k];
				StreamUtils.writeBytes(crypt.decryptString(aits.key, ByteUtils.deriveSubKey(ansrKey, (byte)13)), out);
				StreamUtils.writeBytes(crypt.decryptString(aits.value, ByteUtils.deriveSubKey(ansrKey, (byte)14)), out);
				StreamUtils.writeOptionalString(aits.voiceCommand, out);
				out.writeBoolean(aits.useAnswerTextAsVoiceCommand);
 			}
		}

		
		// Restrictions get no string processing: their condition and expression blocks are written
		// as they are.
		for(int i = 0, l = this.restrictions.length; i < l; i++) {
			final QuestionRestriction quesRest = this.restrictions[i];
			StreamUtils.writeBytes(quesRest.condition, out);
			StreamUtils.writeBytes(quesRest.expression, out);
			StreamUtils.writeCount(quesRest.questionId, out);
			StreamUtils.writeCount(quesRest.position, out);
		}
		
		for(int i = 0, l = this.validations.length; i < l; i++) {
			final Validation vali = this.validations[i];
			StreamUtils.writeCount(vali.position, out);
			// Validation key: cryptKey mixed with a different fixed tag byte and the position
			// bytes. The text uses this key directly, without deriveSubKey. The position is
			// written first so the reader can rebuild the key before it reaches the text.
			final byte[] quesKey = ByteUtils.mixBytes(cryptKey, new byte[]{(byte)86, (byte)(vali.position >> 8), (byte)(vali.position >> 0)});
			StreamUtils.writeBytes(vali.condition, out);
			StreamUtils.writeBytes(vali.auxData, out);
			StreamUtils.writeBytes(crypt.decryptString(vali.text, quesKey), out);
			out.writeByte(vali.type);
			out.writeBoolean(vali.allowBack);
 		}
		
		// The finished byte sequence is encoded with the codec and becomes header; load() reverses
		// this with codec.decode before reading.
		this.header = codec.encode(baos.toByteArray());
		
	}
	
	public Answer[] getAnswers() {
		// Returns an empty array before load() or when nothing was set, so callers never see null.
		return (this.answers != null) ? this.answers : new Answer[0];
	}

	/**
	 * defaultShift 3 gives 8, and a negative shift gives 0. Java uses only the low six bits of a
	 * long shift count, so a shift of 64 gives 1.
	 */
	public long getBitMask() {
		return (this.defaultShift < 0) ? 0L : ((long)1 << this.defaultShift);
	}
	
	/**
	 * Clears the default bit from usedMask: usedMask 15 with defaultShift 3 gives 15 & ~8 = 7.
	 * With a negative defaultShift, usedMask is returned whole.
	 */
	public long getUsableBits() {
		return this.usedMask &~ this.getBitMask();
	}
	
	/**
	 * Drops the top bit, so displayFlags 0x85 (byte -123) gives 5.
	 */
	public byte getDisplayType() {
		return (byte)(this.displayFlags & 0x7f);
	}

	/**
	 * Leaves header and parts null, so a caller must fill them before calling load().
	 */
	public Question() {
		super();
		this.loaded = false;
	}

	public QuestionRestriction[] getRestrictions() {
		return (this.restrictions != null) ? this.restrictions : new QuestionRestriction[0];
	}

	/**
	 * Masking one low bit gives either 0 or a positive int, so the > 0 test matches exactly when
	 * bit 0 is set.
	 */
	public boolean isNavigable() {
		return (this.behaviorFlags & 1) > 0;
	}

	/**
	 * Either value being -1 makes this false, whatever the other holds.
	 */
	public boolean isSearchable() {   // SSM and STC
		return this.selectMode != -1 && this.stateCode != -1;
	}

	/**
	 * Same test as isNavigable(), on bit 1.
	 */
	public boolean isScalable() {
		return (this.behaviorFlags & 2) > 0;
	}

	public boolean sortsByLabel() {
		// Bit 2 of behaviorFlags: scan results sort by label first, then by value.
		return (this.behaviorFlags & 4) > 0;
	}

	/**
	 * Like getDisplayType(), this clears the top bit of kind; toString() prints the raw kind
	 * instead.
	 */
	public byte getQuestionType() { //QTYP
		return (byte)(this.kind & 0x7f);
	}

	public Validation[] getValidations() {
		return (this.validations != null) ? this.validations : new Validation[0];
	}

	/**
	 * Does the work only once: when loaded is already true, nothing is read and the arguments are
	 * ignored. Any failure, including a short or malformed header, becomes a CodedException with
	 * code 13. In that case loaded stays false, and the fields read so far keep their new values.
	 */
	public void load(final Codec codec, final CipherMode crypt, final byte[] key) throws CodedException {
		try {
			if (!this.loaded) {
				final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(codec.decode(header)));
				
				this.kind    = dis.readByte();
				this.defaultShift = dis.readByte();
				this.partType = dis.readByte();
				this.usedMask  = StreamUtils.readLong(dis);
				this.salt = StreamUtils.readBytes(dis);
				// key must be the one given as clientKey when header was built, since every keyed
				// string, answer and validation below derives from this mix.
				final byte[] quesKey = ByteUtils.mixBytes(key, this.salt);
				this.title = crypt.encodeToString(StreamUtils.readBytes(dis), ByteUtils.deriveSubKey(quesKey, (byte)1)); 
				this.text  = crypt.encodeToString(StreamUtils.readBytes(dis), ByteUtils.deriveSubKey(quesKey, (byte)0));
				this.icon = dis.readByte();
				this.weight = (short)StreamUtils.readCount(dis);
				this.displayFlags = dis.readByte();
				this.layoutA = dis.readByte();
				this.layoutB = dis.readByte();
				this.hint = crypt.encodeToString(StreamUtils.readBytes(dis), ByteUtils.deriveSubKey(quesKey, (byte)2));
				this.behaviorFlags = dis.readByte();
				this.imageId = StreamUtils.readCount(dis);
				this.imageType = dis.readByte();
				this.entries = StreamUtils.readBytes(dis);
				this.texts = StreamUtils.readBytes(dis);
				this.values = StreamUtils.readBytes(dis);
				this.expression = StreamUtils.readBytes(dis);
				this.settings = StreamUtils.readBytes(dis);
				this.extraData = StreamUtils.readBytes(dis);
				this.extraBlock = StreamUtils.readBytes(dis);
				this.scoreData = StreamUtils.readBytes(dis);
				this.scaled = dis.readBoolean();
				this.stateCode = dis.readByte();
				this.selectMode = dis.readByte();

				// A negative restriction or validation count is shifted up by 128, so -3 becomes
				// 125; the result is then used as an array size.
				int qrst = StreamUtils.readCount(dis);
				if(qrst < 0)
					qrst += 128;
				int vali = StreamUtils.readCount(dis);
				if(vali < 0)
					vali += 128;
				this.extraI = dis.readByte();
				this.extraJ = dis.readByte();
				this.optByte1 = StreamUtils.readOptionalByte(dis);
				this.optByte2 = StreamUtils.readOptionalByte(dis);
				this.optByte3 = StreamUtils.readOptionalByte(dis);
				this.optByte4 = StreamUtils.readOptionalByte(dis);
				this.optByte5 = StreamUtils.readOptionalByte(dis);
				this.optByte6 = StreamUtils.readOptionalByte(dis);
				this.optInt1 = StreamUtils.readOptionalInt(dis);
				this.optInt2 = StreamUtils.readOptionalInt(dis);
				this.optString1 = StreamUtils.readOptionalString(dis);
				this.optByte7 = StreamUtils.readOptionalByte(dis);
				this.optByte8 = StreamUtils.readOptionalByte(dis);
				this.optInt3 = StreamUtils.readOptionalInt(dis);
				this.optString2 = StreamUtils.readOptionalString(dis);
				this.optByte9 = StreamUtils.readOptionalByte(dis);
				this.optByte10 = StreamUtils.readOptionalByte(dis);
				this.optInt4 = StreamUtils.readOptionalInt(dis);
				this.optInt5 = StreamUtils.readOptionalInt(dis);
				this.extraFlags = dis.readByte();
				this.hasFlagA = dis.readBoolean();
				this.optByte12 = StreamUtils.readOptionalByte(dis);

				this.optBytes1 = new Byte[4];
				// Reads either one optional byte copied into all four slots or four separate ones,
				// following the flag the writer set.
				boolean allBytesSame = dis.readBoolean();
				if(allBytesSame) {
					Byte bite = StreamUtils.readOptionalByte(dis);
					this.optBytes1[0] = bite;
					this.optBytes1[1] = bite;
					this.optBytes1[2] = bite;
					this.optBytes1[3] = bite;
				}
				else {
					this.optBytes1[0] = StreamUtils.readOptionalByte(dis);
					this.optBytes1[1] = StreamUtils.readOptionalByte(dis);
					this.optBytes1[2] = StreamUtils.readOptionalByte(dis);
					this.optBytes1[3] = StreamUtils.readOptionalByte(dis);
				}

				this.optBytes2 = new Byte[4];
				allBytesSame = dis.readBoolean();
				if(allBytesSame) {
					Byte bite = StreamUtils.readOptionalByte(dis);
					this.optBytes2[0] = bite;
					this.optBytes2[1] = bite;
					this.optBytes2[2] = bite;
					this.optBytes2[3] = bite;
				}
				else {
					this.optBytes2[0] = StreamUtils.readOptionalByte(dis);
					this.optBytes2[1] = StreamUtils.readOptionalByte(dis);
					this.optBytes2[2] = StreamUtils.readOptionalByte(dis);
					this.optBytes2[3] = StreamUtils.readOptionalByte(dis);
				}

				this.optBytes3 = new Byte[4];
				allBytesSame = dis.readBoolean();
				if(allBytesSame) {
					Byte bite = StreamUtils.readOptionalByte(dis);
					this.optBytes3[0] = bite;
					this.optBytes3[1] = bite;
					this.optBytes3[2] = bite;
					this.optBytes3[3] = bite;
				}
				else {
					this.optBytes3[0] = StreamUtils.readOptionalByte(dis);
					this.optBytes3[1] = StreamUtils.readOptionalByte(dis);
					this.optBytes3[2] = StreamUtils.readOptionalByte(dis);
					this.optBytes3[3] = StreamUtils.readOptionalByte(dis);
				}

				this.optBytes4 = new Byte[4];
				allBytesSame = dis.readBoolean();
				if(allBytesSame) {
					Byte bite = StreamUtils.readOptionalByte(dis);
					this.optBytes4[0] = bite;
					this.optBytes4[1] = bite;
					this.optBytes4[2] = bite;
					this.optBytes4[3] = bite;
				}
				else {
					this.optBytes4[0] = StreamUtils.readOptionalByte(dis);
					this.optBytes4[1] = StreamUtils.readOptionalByte(dis);
					this.optBytes4[2] = StreamUtils.readOptionalByte(dis);
					this.optBytes4[3] = StreamUtils.readOptionalByte(dis);
				}

				this.optBytes5 = new Byte[4];
				allBytesSame = dis.readBoolean();
				if(allBytesSame) {
					Byte bite = StreamUtils.readOptionalByte(dis);
					this.optBytes5[0] = bite;
					this.optBytes5[1] = bite;
					this.optBytes5[2] = bite;
					this.optBytes5[3] = bite;
				}
				else {
					this.optBytes5[0] = StreamUtils.readOptionalByte(dis);
					this.optBytes5[1] = StreamUtils.readOptionalByte(dis);
					this.optBytes5[2] = StreamUtils.readOptionalByte(dis);
					this.optBytes5[3] = StreamUtils.readOptionalByte(dis);
				}
				
				// the shuffle flag is the highest bit of this byte
				byte shuff = (byte)(dis.readByte() & 0xff);
				// shuff is promoted to int with its sign before the unsigned shift. So 0x80 (byte
				// -128) shifts to 0x01FFFFFF and casts back to -1, and the next line's mask
				// reduces that to 1. A byte without bit 7 ends as 0.
				shuff >>>= 7;
				shuff = (byte)(shuff & 1);
				this.shuffled = (shuff == 1);

				// Answers are rebuilt from answerCount, not from a count inside header. Each one
				// reads its fields from dis and also receives its raw part block and quesKey.
				this.answers = new Answer[this.answerCount];
				for (int indx = 0; indx < this.answerCount; indx++) {
					this.answers[indx] =
							new Answer(dis, parts[indx].data, crypt, quesKey);
				}
				// Restrictions and validations follow all answers in the stream, so the answer
				// reads must consume exactly what the writer produced for them.
				this.restrictions = new QuestionRestriction[qrst];
				for (int indx = 0; indx < qrst; indx++) 
					this.restrictions[indx] = new QuestionRestriction(dis);

				this.validations = new Validation[vali];
				for (int indx = 0; indx < vali; indx++) 
					this.validations[indx] = new Validation(dis, crypt, quesKey);

				// Reached only after every read has succeeded.
				this.loaded = true;
			}
		}
		catch (final Exception e) {
			throw new CodedException((short) 13, codec, e, (byte) 3);
		}
	}

	@Override
	public String toString() {
		// Prints the detail fields as they stand, so before load() the title and text show as
		// null. Collections go through the getters, which turn null arrays into empty ones.
		final StringBuffer sbuf = new StringBuffer(256);
		sbuf.append("question=[");
		sbuf.append("QNUM=");
		sbuf.append(this.number);
		sbuf.append("; QTIT=");
		sbuf.append(this.title);
		sbuf.append("; QTYP=");
		sbuf.append(this.kind);
		sbuf.append("; QICO=");
		sbuf.append(this.icon);
		sbuf.append("; PDEF=");
		sbuf.append(this.defaultShift);
		sbuf.append("; PUSE=");
		sbuf.append(this.usedMask);
		sbuf.append("; PTYP=");
		sbuf.append(this.partType);
		sbuf.append("; QTXT=");
		sbuf.append(this.text);
		sbuf.append("; IMID=");
		sbuf.append(this.imageId);
		sbuf.append("; IMTP=");
		sbuf.append(this.imageType);
		sbuf.append("; BNAV=");
		sbuf.append(isNavigable());
		sbuf.append("; ENA=");
		StringUtils2.appendField(this.entries, sbuf, "; LOE=");
		StringUtils2.appendField(this.texts, sbuf, "; LOT=");
		StringUtils2.appendField(this.values, sbuf, "; LVB=");
		StringUtils2.appendField(this.expression, sbuf, "; PEXP=");
		sbuf.append(StringUtils2.bytesToString(this.settings));
		sbuf.append("; SEA=");
		sbuf.append(this.isSearchable());
		sbuf.append("; SCA=");
		sbuf.append(this.scaled);
		sbuf.append("; STC=");
		sbuf.append(this.stateCode);
		sbuf.append("; SSM=");
		sbuf.append(this.selectMode);
		sbuf.append("; RSTR=");
		sbuf.append(StringUtils2.arrayToString(this.getRestrictions()));
		sbuf.append("; VALI=");
		sbuf.append(StringUtils2.arrayToString(this.getValidations()));
		sbuf.append("; ANSW=");
		sbuf.append(this.getAnswers().length);
		sbuf.append(']');
		return sbuf.toString();
	}

	/**
	 * Linear scan returning the first answer with a matching id. It returns null when none
	 * matches, which includes any call before load(), when getAnswers() is empty.
	 */
	public Answer findAnswer(final short answerId) {
		for(final Answer answer : this.getAnswers()) {
			if(answerId == answer.answerId)
				return answer;
		}
		return null;
	}
}
