/*
 * Declares a single per-index byte mode getter, shared by ArrayQuery and IntQuery.
 */
package app.api.query;

public interface ByteQueryReader {
	byte getMode(int index);
}
