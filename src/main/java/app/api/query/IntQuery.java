package app.api.query;

/**
 * Combines typed, object, mode and spacing queries and adds per-index width and style.
 */
public interface IntQuery extends TypedQuery, ObjectLookup, ByteQueryReader, ObjectQuery {
	public int getWidth(int i);
	public byte getStyle(int i);
}
