package app.api.query;

/**
 * Declares one per-index validity check for implementers to answer.
 */
public interface FlagCheck {
	boolean isValid(int index);
}
