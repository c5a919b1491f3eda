/*
 * Combines five query interfaces and adds a default kind byte plus per-index int slot arrays.
 */
package app.api.query;

public interface ByteValueQuery extends TypedQuery, ObjectLookup, PredicateQuery, StringCheck, ObjectQuery {
	public byte getDefaultKind();
	public int[] getSlots(int index);
}
