package app.dns.reply.records;

import app.dns.reply.Reply;
import app.io.BlobUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reply of the ReplyQuestion rows: its entry keys are unpacked from the entryCount blocks stored
 * back to back in the joined data chunks.
 */
public class ChunkTable extends Reply {

	public ChunkTable(Reply reply) { super(reply, false); }

	public ChunkTable(short questionNum, short questionCountN, int entryCount, byte[][] pageKeys, byte[] bytes, Long invalidation, byte[] payload) throws IOException {

		this.questionNum = questionNum;
		this.questionCountN = questionCountN;
		this.entryCount = entryCount;
		this.entryKeys = new byte[this.entryCount][];

		System.arraycopy(pageKeys, 0, this.pageKeys, 0, pageKeys.length);

		final DataInputStream dais = new DataInputStream(new ByteArrayInputStream(bytes));

		for (int index = 0; index < this.entryCount; index++) {
			// Blocks are consumed in order, so entry i is the i-th block in bytes.
			entryKeys[index] = BlobUtils.readBytes(dais);
		}

		this.invalidation = invalidation;
		this.payload = payload;
	}

	/**
	 * The entry keys as the blocks that the second constructor reads back.
	 */
	public byte[] toBytes() throws IOException {

		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(out);
		for (int index = 0; index < this.entryCount; index++) { BlobUtils.writeBytes(entryKeys[index], dos); }
		dos.flush();
		return out.toByteArray();
	}
}
