package app.api.query;

/**
 * Declares a per-index kind byte, presence check and count, reused by ItemQuery and SortQuery.
 */
public interface FlagQuery {
	byte getKind(int index);
	boolean hasValue(int index);
	int getCount(int index);
}
