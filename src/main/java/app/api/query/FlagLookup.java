package app.api.query;

/**
 * Declares one per-index selection check for implementers to answer.
 */
public interface FlagLookup {
	boolean isSelected(int i);
}
