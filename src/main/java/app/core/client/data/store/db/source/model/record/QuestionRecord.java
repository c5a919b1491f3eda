package app.core.client.data.store.db.source.model.record;

import app.core.format.ByteBlock;
import app.io.BlobUtils;
import survey.model.item.Answer;
import survey.model.item.QuestionRestriction;
import survey.model.item.Validation;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A question of the version-14 store: its answer blocks unpacked from the joined data chunks, and
 * the encoded question (data) whose fields the migration fills when it parses it.
 */
public class QuestionRecord {

	public final short questionNum;
	public final int numAnswers;
	public final ByteBlock[] answerBlocks;
	public final byte[] data;
	public boolean parsed;

	public byte questionType;
	public byte displayMode;
	public byte alignment;
	public String options;
	public byte[] keySalt;
	public String title;
	public String text;
	public byte inputType;
	public short maxLength;
	public byte minSelection;
	public byte maxSelection;
	public byte layoutFlags;
	public String hint;
	public byte validationType;
	public int validationValue;
	public byte validationFlags;
	public byte[] headerData;
	public byte[] footerData;
	public byte[] mediaData;
	public byte[] iconData;
	public byte[] styleData;
	public byte[] extraData;
	public byte[] metaData;
	public boolean mandatory;
	public byte navigation;
	public byte timeoutMode;
	public byte restrictionMode;
	public byte scoreMode;
	public Answer[] answers;
	public QuestionRestriction[] restrictions;
	public Validation[] validations;

	public QuestionRecord(short questionNum, int numAnswers, byte[] expanded, byte[] data) throws IOException {

		this.questionNum = questionNum;
		this.numAnswers = numAnswers;
		this.answerBlocks = new ByteBlock[numAnswers];
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(expanded));
		// Reads exactly numAnswers blocks in order; bytes after them are ignored.
		for (int index = 0; index < numAnswers; index++) { answerBlocks[index] = new ByteBlock(BlobUtils.readBytes(in)); }
		this.data = data;
	}
}
