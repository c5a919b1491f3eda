/*
 * Builds a one-button message dialog: a header without a cancel icon, optional message text, and
 * the footer chosen for a null cancel label; tapping confirm dismisses it.
 */
package app.ui.dialog;

import android.graphics.Bitmap;
import android.view.View;

import app.layout.style.Theme;

/**
 * Generic message dialog.
 */
public class MessageDialog extends ModalDialog {

  /**
   * Creates new message dialog.
   */
  public MessageDialog(Bitmap icon, String title, String message, boolean cancelable, String confirmStatus, Theme theme) {
    super(theme);
    setHeader(icon, title, false, theme);
    setMessage(message, theme);
    setButtons(null, confirmStatus, theme);
    setCancelable(cancelable);
  }

  @Override
  public void onClick(View v) {
    if (v.equals(confirmButton)) {
      dismiss();
    }
  }
}
