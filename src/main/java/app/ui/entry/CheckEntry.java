/*
 * Boolean entry whose display text is "X" when checked and an empty string otherwise. Title and
 * text are accepted by the constructor but not stored.
 */
package app.ui.entry;

public class CheckEntry extends BaseEntry {
	public boolean checked;

	public CheckEntry(int code, String label, boolean checked, String title,
			String text) {
		super(code, label);
		this.checked = checked;
	}

	@Override
	public String getDisplayText() {
		return (this.checked ? "X" : "");
	}

}
