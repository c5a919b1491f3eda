package app.api.query;

/**
 * Joins MetaQuery and ObjectCheck with attribute, title and version queries, adding no methods.
 */
public interface FilterQuery extends MetaQuery, ObjectCheck, AttributeQuery, TitleQuery, VersionQuery {
}
