package app.api.query;

/**
 * Joins six query interfaces, including FlagQuery, into one type with no added methods.
 */
public interface ItemQuery extends TypedQuery, ObjectLookup, PredicateQuery, FlagQuery, StringCheck, ObjectQuery {
}
