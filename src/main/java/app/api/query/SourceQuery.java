package app.api.query;

import app.layout.style.Orientation;

/**
 * Declares per-index source data; getFlag and getLayout match AttributeQuery's signatures.
 */
public interface SourceQuery {
	Object getFlag(int index);
	String getSourceName(int index);
	byte getSourceKind(int index);
	Orientation getLayout(int index);
}
