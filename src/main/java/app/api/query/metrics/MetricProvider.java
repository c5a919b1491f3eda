package app.api.query.metrics;

/**
 * Declares per-index float minimum and maximum; the interface sets no ordering between them.
 */
public interface MetricProvider {
	float getMinimum(int index);
	float getMaximum(int index);
}
