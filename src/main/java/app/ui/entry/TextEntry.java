/*
 * Entry that displays its mutable text verbatim; hint, prefix and suffix are stored but not used
 * for display, and the last argument is discarded.
 */
package app.ui.entry;

public class TextEntry extends BaseEntry {
	public final String hint;
	public final String prefix;
	public final String suffix;
	public String text;

	/**
	 * Arguments put text before label, unlike BaseEntry's code-then-label order.
	 */
	public TextEntry(int code, String text, String label,
			String hint, String prefix, String suffix, String ignoredText) {
		super(code, label);
		this.text = text;
		this.hint = hint;
		this.prefix = prefix;
		this.suffix = suffix;
	}

	@Override
	public String getDisplayText() {
		return this.text;
	}
}
