/*
 * Joins MetaQuery with array, slot and ref queries; SlotQuery and RefQuery already arrive through
 * MetaQuery.
 */
package app.api.query;

public interface ContentQuery extends MetaQuery, ArrayQuery, SlotQuery, RefQuery {
}
