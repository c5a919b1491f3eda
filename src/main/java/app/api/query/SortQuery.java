package app.api.query;

/**
 * Joins flag, typed and object queries into one type without adding methods.
 */
public interface SortQuery extends FlagQuery, TypedQuery, ObjectQuery {
}
