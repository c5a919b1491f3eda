/*
 * Adds indexed raw-byte and object getters to the mode and typed queries it extends.
 */
package app.api.query;

public interface ArrayQuery extends ByteQueryReader, TypedQuery {
	byte[] getData(int index);
	Object getValue(int index);
}
