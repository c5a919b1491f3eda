/*
 * Builds a Question from a question number, a block count and two byte arrays. The expanded array
 * is parsed as count consecutive BlobUtils byte blocks, each wrapped in a ByteArrayHolder, while
 * bytes is kept unparsed as the encoded form.
 */
package app.core.client.engine.service.store.synevel.data.records;

import image.header.ByteArrayHolder;
import app.synevel.data.Question;
import app.io.BlobUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class BlockIndexRecord extends Question {

	public BlockIndexRecord(short questionNumber, int count, byte[] expanded, byte[] bytes) throws IOException {

		this.questionNumber = questionNumber;
		this.count = count;
		// count sizes the array and bounds the read loop, so a count of zero leaves blocks empty
		// and expanded unread.
		blocks = new ByteArrayHolder[count];

		final ByteArrayInputStream bais = new ByteArrayInputStream(expanded);
		final DataInputStream dais = new DataInputStream(bais);

		for (int index = 0; index < this.count; index++) { blocks[index] = new ByteArrayHolder(BlobUtils.readBytes(dais)); }

		this.encoded = bytes;
	}
}
