/*
 * Entry holding link fields fixed at construction plus a mutable cache that starts as null.
 * Display text is the suffix when visible, otherwise an empty string.
 */
package app.ui.entry;

public class LinkEntry extends BaseEntry {
	public final String url;
	public final String target;
	public final String title;
	public final String suffix;
	public final boolean visible;
	public String cache;

	/**
	 * The seventh and ninth arguments are accepted but not stored.
	 */
	public LinkEntry(int code, String label, String url, String target,
			String title, String suffix, String ignoredText, boolean visible, String ignoredExtra) {
		super(code, label);
		this.url = url;
		this.target = target;
		this.title = title;
		this.suffix = suffix;
		this.visible = visible;
		this.cache = null;
	}

	@Override
	public String getDisplayText() {
		return (this.visible ? this.suffix : "");
	}
}
