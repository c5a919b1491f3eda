package app.api.query;

/**
 * Combines five query interfaces and adds per-index severity, rank and an index array.
 */
public interface RecordQuery extends TypedQuery, ObjectLookup, PredicateQuery, StringCheck, ObjectQuery {
	public byte getSeverity(int i);
	public int getRank(int i);
	public int[] getIndices(int i);
}
