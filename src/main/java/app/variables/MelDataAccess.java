package app.variables;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The variable stores that a Synevel's script reads and writes: the global one, the local one of
 * the Synevel and one per further namespace.
 */
public class MelDataAccess {

	public final VariableStore primaryStore;
	public final VariableStore secondaryStore;
	/** Namespace name to its VariableStore */
	public final Hashtable variableStores = new Hashtable();

	public MelDataAccess(VariableStore primaryStore, VariableStore secondaryStore) {
		super();
		this.primaryStore = primaryStore;
		this.secondaryStore = secondaryStore;
	}

	/**
	 * The store of a namespace; null names the global store.
	 */
	public VariableStore getStore(String namespace) {
		return namespace == null ? primaryStore : (VariableStore) variableStores.get(namespace);
	}

	/**
	 * Writes what the stores hold to their persistence, so nothing is lost when the Synevel's data
	 * is let go.
	 */
	public void reset() {
		if (primaryStore != null) {
			primaryStore.commit();
		}
		if (secondaryStore != null) {
			secondaryStore.commit();
		}
		Enumeration elems = variableStores.elements();
		while (elems.hasMoreElements()) {
			((VariableStore) elems.nextElement()).commit();
		}
	}
}
