package app.api.query;

import app.layout.style.Orientation;

/**
 * Declares per-index reference data: link flag, anchor orientation, name and type byte.
 */
public interface RefQuery {
	boolean isLinked(int index);
	Orientation getAnchor(int index);
	String getRefName(int index);
	byte getRefType(int index);
}
