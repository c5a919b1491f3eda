package app.api.query;

/**
 * Declares per-index label text and a selectable check, mixed into seven other query interfaces.
 */
public interface StringCheck {
	String getLabelFor(int index);
	boolean isSelectable(int index);
}
