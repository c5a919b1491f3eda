/*
 * Declares one per-index byte priority getter for implementers to supply.
 */
package app.api.query;

public interface ByteQuery {
	public byte getPriority(int i);
}
