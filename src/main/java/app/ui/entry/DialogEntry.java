package app.ui.entry;

/**
 * An action option whose confirm dialog also has a cancel button, and whose row shows whether the
 * action is active.
 */
public class DialogEntry extends ActionEntry {
	public final String cancelText;
	public final String activeText;
	public final String inactiveText;
	public final boolean active;

	public DialogEntry(int code, String label, String title, String message, String buttonText,
			String cancelText, String activeText, String inactiveText, boolean active) {
		super(code, label, title, message, buttonText);
		this.cancelText = cancelText;
		this.activeText = activeText;
		this.inactiveText = inactiveText;
		this.active = active;
	}

	@Override
	public String getDisplayText() {
		return (this.active ? this.activeText : this.inactiveText);
	}
}
