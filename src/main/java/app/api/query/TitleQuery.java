package app.api.query;

/**
 * Declares a per-index title string and marked check, mixed into FilterQuery, QueryReader and
 * TextQuery.
 */
public interface TitleQuery {
	String getTitle(int index);
	boolean isMarked(int index);
}
