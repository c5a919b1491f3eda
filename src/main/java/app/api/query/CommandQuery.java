package app.api.query;

import app.layout.style.Orientation;

/**
 * Combines seven interfaces, whose method names do not overlap, and adds the choice-group queries.
 */
public interface CommandQuery extends TypedQuery, TextLookup, SourceQuery, NameLookup, PredicateQuery, NameQuery, BoolQuery {
	/** Style, alignment and state of the choice group at index, as RadioChoiceGroup reads them. */
	Orientation getChoiceOrientation(int index);
	byte getAlignment(int index);
	boolean isEnabled(int index);
	boolean isRequired(int index);
}
