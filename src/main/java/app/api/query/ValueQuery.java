package app.api.query;

import app.layout.style.Orientation;

/**
 * Extends MetaQuery and VersionQuery with per-index name, order and orientation.
 */
public interface ValueQuery extends MetaQuery, VersionQuery {
	String getName(int index);
	int getOrder(int index);
	Orientation getOrientation(int index);
}
