package app.api.query;

/**
 * Declares a single per-index boolean flag check, mixed into seven other query interfaces.
 */
public interface PredicateQuery {
	boolean isFlagged(int i);
}
