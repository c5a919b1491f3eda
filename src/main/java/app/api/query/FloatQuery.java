package app.api.query;

import app.api.query.metrics.MetricProvider;

/**
 * Bundles source, metric and name queries and adds a per-index float ratio.
 */
public interface FloatQuery extends SourceQuery, MetricProvider, NameLookup {
	public float getRatio(int i);
}
