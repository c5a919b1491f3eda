/*
 * Entry that picks one of a fixed set of options by matching a current value. The constructor
 * validates its inputs, builds one display label per option with an optional separator appended,
 * and records the index of the matching option. getDisplayText shows that option's trimmed label,
 * or falls back to the current value plus separator when no option matched.
 */
package app.ui.entry;

import image.header.StringUtils2;

public class SelectionEntry extends BaseEntry {
	public Object[] options;
	/**
	 * Either an empty string or the result of joining a space with the prefix; it is appended to
	 * every label.
	 */
	public String separator;
	public String[] labels;
	public Object currentValue;
	/**
	 * -1 means no option equals currentValue; otherwise it is the last matching index, because the
	 * loop does not stop at the first match.
	 */
	public int selectedIndex;

	public SelectionEntry(int code, String label, Object[] options,
			String[] labels, Object currentValue, String separatorPrefix) {
		super(code, label);
		this.selectedIndex = -1;
		int i;
		// Rejects null or empty options and a null current value before options or labels are
		// stored.
		if ((options == null) || (options.length < 1) || (currentValue == null)) {
			throw new IllegalStateException(
					"Number of possibleValues must be at least 1 and currentValue may not be null");
		}
		// Supplied labels must pair one-to-one with options.
		if ((labels != null) && (options.length != labels.length)) {
			throw new IllegalStateException(
					"Number of provided displayValues must be equal to the number of provided possibleValues");
		}
		this.options = options;
		this.currentValue = currentValue;
		this.labels = labels;
		i = options.length;
		// Without supplied labels, a fresh array is filled below from the options' string forms.
		if (this.labels == null) {
			this.labels = new String[i];
		}

		this.separator = "";
		// A blank prefix leaves the separator empty; otherwise StringUtils2.concat builds it from
		// a space and the prefix.
		if (!StringUtils2.isBlank(separatorPrefix)) {
			this.separator = StringUtils2.concat(" ", separatorPrefix);
		}
		boolean bool;
		for (int j = 0; j < i; j++) {
			// When labels were supplied, this.labels is the caller's own array, so it is
			// overwritten in place with each label plus the separator. Otherwise the option's
			// string form is used: option 5 becomes "5" followed by the separator, and a null
			// option becomes "null" followed by it.
			this.labels[j] = (labels != null ? this.labels[j]
					: this.options[j]) + this.separator;
			// remember the option that equals the current value
			if ((this.currentValue != null)
					&& (this.options[j] != null)) {
				// Only same-type Integer, Long or String pairs can match: Integer 5 never matches
				// Long 5L, and any other type never matches even when equal.
				if ((this.currentValue instanceof Integer)
						&& (this.options[j] instanceof Integer)) {
					// Compares unboxed values, so two distinct Integer objects both holding 1000
					// still match.
					Integer localInteger1 = (Integer) this.currentValue;
					Integer localInteger2 = (Integer) this.options[j];
					bool = localInteger1.intValue() == localInteger2.intValue();
				} else if ((this.currentValue instanceof Long)
						&& (this.options[j] instanceof Long)) {
					Long localLong1 = (Long) this.currentValue;
					Long localLong2 = (Long) this.options[j];
					bool = localLong1.longValue() == localLong2.longValue();
				} else if ((this.currentValue instanceof String)
						&& (this.options[j] instanceof String)) {
					bool = StringUtils2.equalsSafe(
							(String) this.currentValue, (String) this.options[j]);
				} else {
					bool = false;
				}
			} else {
				bool = false;
			}

			if (bool) {
				this.selectedIndex = j;
			}
		}
	}

	@Override
	public String getDisplayText() {
		// Both paths strip outer whitespace only. With no match, the raw currentValue plus
		// separator is shown, so value 7 with an empty separator shows "7".
		return (this.selectedIndex != -1 ? this.labels[this.selectedIndex]
				.trim() : (this.currentValue + this.separator).trim());
	}
}
