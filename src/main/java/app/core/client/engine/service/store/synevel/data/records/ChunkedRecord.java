/*
 * Builds a Reply from question and page numbers, page ids, a packed byte array, an optional
 * invalid time and a payload. The packed array is split into one byte block per page using
 * BlobUtils.
 */
package app.core.client.engine.service.store.synevel.data.records;

import app.synevel.data.Reply;
import app.io.BlobUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ChunkedRecord extends Reply {

	public ChunkedRecord(short questionNumber, short questionTotal, int pageCount, byte[][] pageIds, byte[] bytes, Long invalidTime, byte[] payload) throws IOException {

		this.questionNumber = questionNumber;
		this.questionTotal = questionTotal;
		this.pageCount = pageCount;
		// One slot per page, so pageCount decides how many blocks the loop below reads from bytes.
		this.entries = new byte[this.pageCount][];

		// Only the outer references are copied, so the inner id arrays are shared with the caller;
		// this.pageIds comes from the superclass and must hold at least pageIds.length slots.
		System.arraycopy(pageIds, 0, this.pageIds, 0, pageIds.length);

		final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		final DataInputStream dais = new DataInputStream(bais);

		for (int index = 0; index < this.pageCount; index++) {

			entries[index] = BlobUtils.readBytes(dais);
		}

		this.invalidTime = invalidTime;
		this.payload = payload;
	}
}
