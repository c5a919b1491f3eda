package app.api.query;

/**
 * Only combines seven interfaces; their method names do not overlap.
 */
public interface CommandQuery extends TypedQuery, TextLookup, SourceQuery, NameLookup, PredicateQuery, NameQuery, BoolQuery {
}
