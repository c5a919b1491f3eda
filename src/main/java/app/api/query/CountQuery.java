package app.api.query;

/**
 * Reports an overall total and whether the entry at an index is available.
 */
public interface CountQuery {
	public int getTotal();
	public boolean isAvailable(int i);
}
