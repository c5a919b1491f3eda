package app.ui.entry;

/**
 * An option that runs an action once the user confirms it in a dialog with the entry's title,
 * message and button text.
 */
public class ActionEntry extends BaseEntry {
	public final String title;
	public final String message;
	public final String buttonText;

	public ActionEntry(int code, String label, String title, String message, String buttonText) {
		super(code, label);
		this.title = title;
		this.message = message;
		this.buttonText = buttonText;
	}

	@Override
	public String getDisplayText() {
		// An action has no value to show beside its label.
		return "";
	}
}
