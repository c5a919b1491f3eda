package app.core.client.data.store.db.target.entry;

import app.core.client.data.store.db.source.model.record.QuestionRecord;
import app.core.format.ByteBlock;
import app.crypto.mode.CipherMode;
import app.io.StreamUtils;
import app.storage.codec.Codec;
import app.util.ByteUtils;
import survey.model.item.Answer;
import survey.model.item.AnswerItem;
import survey.model.item.QuestionRestriction;
import survey.model.item.Validation;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * A question of the version-15 store made from a parsed question of the version-14 store: the
 * question number, the answer count, the encoded question (compressedData) in the layout that the
 * version-15 question reads back (app.dns.reply.Question.load), and one data block per answer.
 * <p>
 * The version-14 fields go into the version-15 fields at the same place of the record (type,
 * display and alignment bytes, salt, texts, the byte and count fields, the seven data blocks,
 * the flags and the restriction and validation counts). The version-14 options text takes the
 * place of the page usage mask and is kept when it is a number. Fields that only the new layout
 * has are written empty (no value, 0 or false); the ten optional bytes that the version-14 reader
 * skips are not kept. Texts are encrypted again under the version-15 keys, and each answer's data
 * block is decrypted with its version-14 key and encrypted with its version-15 key.
 */
public class QuestionEntry {

	public final short questionNum;
	public final int numAnswers;
	public final byte[] compressedData;
	public final ByteBlock[] answers;

	/** question must be parsed; key is the Synevel's key. */
	public QuestionEntry(QuestionRecord question, Codec codec, CipherMode crypt, byte[] key) throws Exception {
		this.questionNum = question.questionNum;
		this.numAnswers = question.numAnswers;
		final byte[] questionKey = ByteUtils.mixBytes(key, question.keySalt);
		final Answer[] answerList = question.answers != null ? question.answers : new Answer[0];
		final QuestionRestriction[] restrictions = question.restrictions != null ? question.restrictions : new QuestionRestriction[0];
		final Validation[] validations = question.validations != null ? question.validations : new Validation[0];

		this.answers = new ByteBlock[question.numAnswers];
		for (int i = 0; i < this.answers.length; i++) {
			final Answer answer = answerList[i];
			final byte[] oldKey = ByteUtils.deriveKey(ByteUtils.concat(questionKey, positionBytes((byte) 0x41, answer.position)), (byte) 2);
			final byte[] block = question.answerBlocks[i].bytes;
			final byte[] raw = block != null ? crypt.transform(block, oldKey) : null;
			this.answers[i] = new ByteBlock(raw != null ? crypt.transform(raw, ByteUtils.deriveSubKey(answerKey(questionKey, answer), (byte) 2)) : null);
		}

		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(question.questionType);
		out.writeByte(question.displayMode);
		out.writeByte(question.alignment);
		StreamUtils.writeLong(usageMask(question.options), out);
		StreamUtils.writeBytes(question.keySalt, out);
		StreamUtils.writeBytes(crypt.decryptString(question.title, ByteUtils.deriveSubKey(questionKey, (byte) 1)), out);
		StreamUtils.writeBytes(crypt.decryptString(question.text, ByteUtils.deriveSubKey(questionKey, (byte) 0)), out);
		out.writeByte(question.inputType);
		StreamUtils.writeCount(question.maxLength, out);
		out.writeByte(question.minSelection);
		out.writeByte(question.maxSelection);
		out.writeByte(question.layoutFlags);
		StreamUtils.writeBytes(crypt.decryptString(question.hint, ByteUtils.deriveSubKey(questionKey, (byte) 2)), out);
		out.writeByte(question.validationType);
		StreamUtils.writeCount(question.validationValue, out);
		out.writeByte(question.validationFlags);
		StreamUtils.writeBytes(question.headerData, out);
		StreamUtils.writeBytes(question.footerData, out);
		StreamUtils.writeBytes(question.mediaData, out);
		StreamUtils.writeBytes(question.iconData, out);
		StreamUtils.writeBytes(question.styleData, out);
		StreamUtils.writeBytes(question.extraData, out);
		StreamUtils.writeBytes(question.metaData, out);
		StreamUtils.writeBytes(null, out);
		out.writeBoolean(question.mandatory);
		out.writeByte(question.navigation);
		out.writeByte(question.timeoutMode);
		StreamUtils.writeCount(restrictions.length, out);
		StreamUtils.writeCount(validations.length, out);
		out.writeByte(question.restrictionMode);
		out.writeByte(question.scoreMode);
		// six optional bytes, two optional ints, a string, two bytes, an int, a string, two bytes
		// and two ints, all empty
		for (int i = 0; i < 6; i++) {
			StreamUtils.writeOptionalByte(null, out);
		}
		StreamUtils.writeOptionalInt(null, out);
		StreamUtils.writeOptionalInt(null, out);
		StreamUtils.writeOptionalString(null, out);
		StreamUtils.writeOptionalByte(null, out);
		StreamUtils.writeOptionalByte(null, out);
		StreamUtils.writeOptionalInt(null, out);
		StreamUtils.writeOptionalString(null, out);
		StreamUtils.writeOptionalByte(null, out);
		StreamUtils.writeOptionalByte(null, out);
		StreamUtils.writeOptionalInt(null, out);
		StreamUtils.writeOptionalInt(null, out);
		out.writeByte(0);
		out.writeBoolean(false);
		StreamUtils.writeOptionalByte(null, out);
		// five groups of four optional bytes, each in the short form of four equal (empty) values
		for (int i = 0; i < 5; i++) {
			writeEmptyQuad(out);
		}
		// not shuffled
		out.writeByte(0);

		for (int i = 0; i < answerList.length; i++) {
			writeAnswer(answerList[i], questionKey, crypt, out);
		}
		for (int i = 0; i < restrictions.length; i++) {
			final QuestionRestriction restriction = restrictions[i];
			StreamUtils.writeBytes(restriction.condition, out);
			StreamUtils.writeBytes(restriction.expression, out);
			StreamUtils.writeCount(restriction.nextQuestionNo, out);
			StreamUtils.writeCount(restriction.position, out);
		}
		for (int i = 0; i < validations.length; i++) {
			final Validation validation = validations[i];
			StreamUtils.writeCount(validation.position, out);
			StreamUtils.writeBytes(validation.condition, out);
			StreamUtils.writeBytes(validation.expression, out);
			StreamUtils.writeBytes(crypt.decryptString(validation.text, ByteUtils.mixBytes(questionKey, positionBytes((byte) 86, validation.position))), out);
			out.writeByte(validation.type);
			out.writeBoolean(validation.backAllowed);
		}
		out.flush();
		this.compressedData = codec.encode(bytes.toByteArray());
	}

	private static byte[] positionBytes(byte tag, short position) {
		return new byte[] {tag, (byte) (position >> 8), (byte) position};
	}

	/** The version-15 key of an answer: the question key mixed with 65 and the position. */
	private static byte[] answerKey(byte[] questionKey, Answer answer) {
		return ByteUtils.mixBytes(questionKey, positionBytes((byte) 65, answer.position));
	}

	private static long usageMask(String options) {
		try {
			return options == null ? 0L : Long.parseLong(options.trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	private static void writeEmptyQuad(DataOutputStream out) throws Exception {
		out.writeBoolean(true);
		StreamUtils.writeOptionalByte(null, out);
	}

	private static void writeAnswer(Answer answer, byte[] questionKey, CipherMode crypt, DataOutputStream out) throws Exception {
		final AnswerItem[] items = answer.answerItems != null ? answer.answerItems : new AnswerItem[0];
		final byte[] key = answerKey(questionKey, answer);
		StreamUtils.writeCount(answer.answerID, out);
		StreamUtils.writeCount(answer.position, out);
		StreamUtils.writeOptionalString(answer.hotkey, out);
		StreamUtils.writeBytes(crypt.decryptString(answer.clientKey, ByteUtils.deriveSubKey(key, (byte) 3)), out);
		StreamUtils.writeCount(answer.nextQuestionNo, out);
		StreamUtils.writeBytes(crypt.decryptString(answer.answerText, ByteUtils.deriveSubKey(key, (byte) 0)), out);
		out.writeByte(answer.attributeType);
		StreamUtils.writeBytes(crypt.decryptString(answer.predefinedValue, ByteUtils.deriveSubKey(key, (byte) 1)), out);
		out.writeByte(answer.flagsType);
		StreamUtils.writeCount(items.length, out);
		// actions 17 to 19 are packed as 5 to 7
		byte action = answer.action > 16 ? (byte) (answer.action - 12) : answer.action;
		int flags = (action & 7) << 5;
		flags |= (answer.sortItemsByClientKey ? 1 : 0) << 4;
		flags |= (answer.colSortable ? 1 : 0) << 3;
		flags |= (answer.colSortDesc ? 1 : 0) << 2;
		flags |= (answer.colSearchable ? 1 : 0) << 1;
		flags |= answer.isDummy ? 1 : 0;
		out.writeByte(flags);
		// label size, spans, chart, padding and default flags; voice and state flags
		out.writeByte(0);
		out.writeByte(0);
		StreamUtils.writeOptionalByte(new Byte(answer.columnSizeType), out);
		StreamUtils.writeOptionalByte(new Byte(answer.labelAlignment), out);
		StreamUtils.writeOptionalByte(new Byte(answer.labelFontSize), out);
		StreamUtils.writeOptionalByte(new Byte(answer.labelFontStyle), out);
		StreamUtils.writeOptionalByte(new Byte(answer.valueAlignment), out);
		StreamUtils.writeOptionalByte(new Byte(answer.valueFontSize), out);
		StreamUtils.writeOptionalByte(new Byte(answer.valueFontStyle), out);
		// sub label, value info and value hint styles and the date format
		for (int i = 0; i < 9; i++) {
			StreamUtils.writeOptionalByte(null, out);
		}
		// margins and paddings
		writeEmptyQuad(out);
		writeEmptyQuad(out);
		StreamUtils.writeOptionalByte(null, out);
		StreamUtils.writeOptionalByte(null, out);
		out.writeByte(answer.groupId);
		out.writeByte(answer.colPriority);
		out.writeByte(answer.colIndex);
		out.writeByte(answer.colWidth);
		StreamUtils.writeOptionalByte(null, out);
		StreamUtils.writeOptionalByte(null, out);
		StreamUtils.writeOptionalByte(null, out);
		StreamUtils.writeCount(0, out);
		StreamUtils.writeCount(0, out);
		// sub text, value hint and value info
		StreamUtils.writeBytes(null, out);
		StreamUtils.writeBytes(null, out);
		StreamUtils.writeBytes(null, out);
		// no detail block
		out.writeBoolean(false);
		// sizes, offsets and margins
		for (int i = 0; i < 8; i++) {
			StreamUtils.writeOptionalInt(null, out);
		}
		// radio group and index
		StreamUtils.writeOptionalByte(null, out);
		StreamUtils.writeOptionalByte(null, out);
		// chart axis: min, max, title, step, type, title, legend, section, chart, column and axis ids,
		// data type, tick count; then the voice command
		StreamUtils.writeShort(null, out);
		StreamUtils.writeShort(null, out);
		StreamUtils.writeOptionalString(null, out);
		StreamUtils.writeShort(null, out);
		StreamUtils.writeOptionalByte(null, out);
		StreamUtils.writeOptionalByte(null, out);
		StreamUtils.writeOptionalByte(null, out);
		StreamUtils.writeOptionalInt(null, out);
		for (int i = 0; i < 6; i++) {
			StreamUtils.writeOptionalByte(null, out);
		}
		StreamUtils.writeShort(null, out);
		StreamUtils.writeOptionalString(null, out);
		for (int i = 0; i < items.length; i++) {
			StreamUtils.writeBytes(crypt.decryptString(items[i].key, ByteUtils.deriveSubKey(key, (byte) 13)), out);
			StreamUtils.writeBytes(crypt.decryptString(items[i].value, ByteUtils.deriveSubKey(key, (byte) 14)), out);
			StreamUtils.writeOptionalString(null, out);
			out.writeBoolean(false);
		}
	}
}
