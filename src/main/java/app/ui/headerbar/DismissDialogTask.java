/*
 * Runnable that closes the header bar's action menu dialog when run, and does nothing if that
 * dialog is null or not showing.
 */
package app.ui.headerbar;

import android.app.Dialog;

import com.zenlaro.client.android.ui.header.HeaderBar;

public class DismissDialogTask implements Runnable {
    public final HeaderBar headerBar;

    public DismissDialogTask(HeaderBar headerBar) {
        this.headerBar = headerBar;
    }

    @Override
    public void run() {
        Dialog dialog = headerBar.actionMenuDialog;
        if (dialog != null && dialog.isShowing()) {
            headerBar.actionMenuDialog.dismiss();
        }
    }
}
