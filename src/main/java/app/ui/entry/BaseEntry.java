/*
 * Abstract base holding an immutable code and label; each subclass decides the displayed text.
 */
package app.ui.entry;

public abstract class BaseEntry {
	public final int code;
	public final String label;

	public BaseEntry(int code, String label) {
		this.code = code;
		this.label = label;
	}

	public abstract String getDisplayText();
}
