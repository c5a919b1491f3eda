package app.api.query;

/**
 * Combines six query interfaces and adds a per-index key string and flags byte.
 */
public interface KeyQuery extends SourceQuery, PredicateQuery, ResultQuery, IndexQuery, BoolQuery, StringCheck {
	public String getKey(int i);
	public byte getFlags(int i);
}
