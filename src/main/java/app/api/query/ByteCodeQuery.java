/*
 * Bundles source, metric, name, index and string queries and adds a per-index byte tag.
 */
package app.api.query;

import app.api.query.metrics.MetricProvider;

public interface ByteCodeQuery extends SourceQuery, MetricProvider, NameLookup, IndexQuery, StringCheck {
	public byte getTag(int i);
}
