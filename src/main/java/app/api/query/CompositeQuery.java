/*
 * Joins MetaQuery and ObjectCheck into one type without adding methods.
 */
package app.api.query;

public interface CompositeQuery extends MetaQuery, ObjectCheck {
}
