package app.api.query;

/**
 * Has the same supertypes as TextQuery, without TextQuery's extra weight, scale, text and caption
 * getters.
 */
public interface QueryReader extends MetaQuery, NumberQuery, AttributeQuery, TitleQuery, VersionQuery {
}
