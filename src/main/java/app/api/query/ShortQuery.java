package app.api.query;

/**
 * Extends StringCheck with per-index title and short code getters.
 */
public interface ShortQuery extends StringCheck {
	public String getTitle(int i);
	public short getCode(int i);
}
