/*
 * Immutable pair of a name and a long offset, the element type CacheStore.listEntries returns.
 */
package app.cache.store.index.key;

public class NamedOffset {

	public final String name;
	public final long offset;

	public NamedOffset(String name, long offset) {

		this.name = name;
		this.offset = offset;
	}

}
