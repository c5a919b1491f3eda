package app.core.format;

/**
 * One length-prefixed block of a stored record, such as the data of one answer.
 */
public class ByteBlock {

	public final byte[] bytes;

	public ByteBlock(byte[] bytes) {
		this.bytes = bytes;
	}
}
