package app.dns.reply.records;

import image.header.ByteArrayHolder;
import app.dns.reply.Question;
import app.io.BlobUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Question whose parts are unpacked from the length-prefixed blocks of its joined data chunks.
 */
public class ItemListRecord extends Question {

	public ItemListRecord(short number, int answerCount, byte[] expanded, byte[] header) throws IOException {

		this.number = number;
		this.answerCount = answerCount;
		parts = new ByteArrayHolder[answerCount];

		final DataInputStream dais = new DataInputStream(new ByteArrayInputStream(expanded));

		// Reads exactly answerCount blocks in order; bytes after them are ignored.
		for (int index = 0; index < this.answerCount; index++) { parts[index] = new ByteArrayHolder(BlobUtils.readBytes(dais)); }

		this.header = header;
	}
}
