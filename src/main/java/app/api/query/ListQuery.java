package app.api.query;

/**
 * Combines source, name and predicate queries and adds a per-index lock flag and level.
 */
public interface ListQuery extends SourceQuery, NameQuery, NameLookup, PredicateQuery {
	public boolean isLocked(int i);
	public byte getLevel(int i);
}
