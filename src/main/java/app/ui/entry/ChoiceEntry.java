/*
 * Entry carrying a RouteInfo source and eight immutable text fields besides the inherited code and
 * label. Its display text is the hint when the source reports itself usable, else an empty string.
 */
package app.ui.entry;

import app.wire.stream.RouteInfo;

public class ChoiceEntry extends BaseEntry {
	public final String key;
	public final String group;
	public final String hint;
	public final String unit;
	public final String category;
	public final String tooltip;
	public final String owner;
	public final String note;
	public RouteInfo source;

	/**
	 * The fourth argument is discarded; every other string is stored in the field of the same
	 * name.
	 */
	public ChoiceEntry(int code, RouteInfo source, String label,
			String ignoredText, String key, String group, String hint, String unit,
			String category, String tooltip, String owner, String note) {
		super(code, label);
		this.source = source;
		this.key = key;
		this.group = group;
		this.hint = hint;
		this.unit = unit;
		this.category = category;
		this.tooltip = tooltip;
		this.owner = owner;
		this.note = note;
	}

	@Override
	public String getDisplayText() {
		// source must be non-null when this runs; it is public and mutable, so it can be replaced
		// after construction.
		return (this.source.isUsable() ? this.hint : "");
	}
}
