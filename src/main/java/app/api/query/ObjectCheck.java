package app.api.query;

/**
 * Returns a per-index payload object and checks whether an entry exists there.
 */
public interface ObjectCheck {
	Object getPayload(int index);
	boolean hasEntry(int index);
}
