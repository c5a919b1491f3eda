/*
 * Holds a category path with an optional root id as one key; equals matches the root id, null
 * included, and then each path element in order, and hashCode returns equal values for equal keys.
 */
package app.dataaccess.model;

public class HierarchyKey {
	public final String[] path;
	public final Integer rootId;

	public HierarchyKey(
			String[] path,
			Integer rootId
			) {
		this.path = path;
		this.rootId = rootId;
	}

	public HierarchyKey(
			String[] path
			) {
		this(path, null);
	}

	public boolean hasRoot() {
		return rootId != null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof HierarchyKey)) return false;

		HierarchyKey otherKey = (HierarchyKey) obj;
		// A null root id only matches another null root id.
		if (rootId == null) {
			if (otherKey.rootId != null) return false;
		} else {
			if (!rootId.equals(otherKey.rootId)) return false;
		}

		if (path.length != otherKey.path.length) return false;
		for (int i = 0; i < path.length; i++) {
			if (!path[i].equals(otherKey.path[i])) return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// The root id seeds the value, and each loop pass replaces it with i * 31 plus that
		// element's hash.
		int hashCode = rootId == null ? 0 : rootId.intValue();
		for (int i = 0; i < path.length; i++) {
			hashCode = i * 31 + path[i].hashCode();
		}
		return hashCode;
	}
}
