/*
 * Entry wrapping a mutable long whose display text is its decimal string, so -42 shows as "-42".
 */
package app.ui.entry;

public class LongEntry extends BaseEntry {
	public long value;

	public LongEntry(int code, String label, long value) {
		super(code, label);
		this.value = value;
	}

	@Override
	public String getDisplayText() {
		return String.valueOf(this.value);
	}

	/**
	 * The bounds are neither stored nor checked, so value may lie outside them.
	 */
	public LongEntry(int code, String label,
			long value, long upperBound, long lowerBound) {
		super(code, label);
		this.value = value;
	}
}
