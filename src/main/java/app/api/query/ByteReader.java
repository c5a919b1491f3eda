/*
 * Declares one method that reads a byte at a given index.
 */
package app.api.query;

public interface ByteReader {
	byte readByte(int index);
}
