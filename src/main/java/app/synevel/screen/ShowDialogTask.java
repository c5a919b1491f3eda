/*
 * Runnable that replaces the settings object's input dialog. Any existing dialog is dismissed
 * first, then a new non-cancelable InputFormDialog is built from the item and the two extra
 * arguments and shown.
 */
package app.synevel.screen;

import android.content.DialogInterface;

import app.ui.dialog.InputFormDialog;
import app.wire.survey.FullItem;

public class ShowDialogTask implements Runnable {
    public final DeviceSettings screenListener;
    public final FullItem dialogData;
    public final Object arg1;
    public final Object arg2;

    public ShowDialogTask(DeviceSettings screenListener, FullItem dialogData, Object arg1, Object arg2) {
        this.screenListener = screenListener;
        this.dialogData = dialogData;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public void run() {
        if (screenListener.inputDialog != null) {
            screenListener.inputDialog.dismiss();
            screenListener.inputDialog= null;
        }
        screenListener.inputDialog = new InputFormDialog(dialogData, arg1, arg2);
        screenListener.inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Dismissal only clears inputDialogShowing; this task never sets that flag to
                // true, and inputDialog still holds its reference afterwards.
                screenListener.inputDialogShowing = false;
            }
        });
        screenListener.inputDialog.setCancelable(false);
        screenListener.inputDialog.show();
    }
}
