/*
 * Holds Option entries in a Hashtable keyed by boxed Short ids, alongside a slot number fixed at
 * construction.
 */
package app.variables;

import app.wire.key.Option;

import java.util.Hashtable;

/**
 * Map of entries keyed by boxed short ids.
 */
public class ShortKeyMap {

	public final int slotIndex;
	public final Hashtable entries = new Hashtable();

	public ShortKeyMap(int slot) {
		slotIndex = slot;
	}

	/**
	 * Boxing makes lookups compare ids by value; an absent id returns null.
	 */
	public Option getEntry(short id) {
		Short k = new Short(id);
		if (entries.containsKey(k)) {
			return (Option) entries.get(k);
		}
		return null;
	}

	public boolean containsEntry(short id) {
		Short k = new Short(id);
		return entries.containsKey(k);
	}

	public void removeEntry(short id) {
		Short k = new Short(id);
		entries.remove(k);
	}

}
