/*
 * Shows the owner's progress dialog with a message and theme, or retitles the one already showing.
 */
package app.synevel.screen;

import app.ui.form.group.ProgressDialog;
import app.layout.style.Theme;

public class DialogUpdater implements Runnable {

	public final DeviceSettings owner;
	public final String message;
	public final Theme theme;

	public DialogUpdater(DeviceSettings owner, String text, Theme theme) {
		this.owner = owner;
		this.message = text;
		this.theme = theme;
	}
	
	@Override
	public void run() {
		// A stored dialog that is no longer showing is replaced, and the new one is kept on the
		// owner.
		if (owner.dialog != null && owner.dialog.isShowing()) {
			/* update text */
			owner.dialog.updateTitle(message, theme);
		}
		else
			owner.dialog = ProgressDialog.createAndShow(message, null, null, theme);
	}
	
}
