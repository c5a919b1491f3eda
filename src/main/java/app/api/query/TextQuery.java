package app.api.query;

/**
 * Takes QueryReader's supertypes and adds per-index weight, scale, text and caption getters.
 */
public interface TextQuery extends MetaQuery, NumberQuery, AttributeQuery, TitleQuery, VersionQuery {
	float getWeight(int index);
	float getScale(int index);
	String getText(int index);
	String getCaption(int index);
}
