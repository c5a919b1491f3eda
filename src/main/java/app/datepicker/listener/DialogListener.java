package app.datepicker.listener;

import android.content.DialogInterface;

/**
 * Told when a picker dialog is gone, whether confirmed, cancelled or closed.
 */
public interface DialogListener extends DialogInterface.OnDismissListener {
}
