/*
 * Declares a single per-index visibility check, mixed into KeyQuery and CommandQuery.
 */
package app.api.query;

public interface BoolQuery {
	public boolean isVisible(int i);
}
