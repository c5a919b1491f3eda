/*
 * Immutable triple of a long key, a string label and a long size.
 */
package app.cache.store.index.key;

public class KeyedLabel {

	public final long key;
	public final String label;
	public final long size;

	public KeyedLabel(long key, String label, long size) {

		this.key = key;
		this.label = label;
		this.size = size;
	}

}
