package app.api.query;

/**
 * Declares three no-argument getters reporting readiness, a summary string and emptiness.
 */
public interface StateQuery {
	public boolean isReady();
	public String getSummary();
	public boolean isEmpty();
}
