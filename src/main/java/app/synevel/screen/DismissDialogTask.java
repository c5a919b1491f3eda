/*
 * Runnable that closes the shared settings object's message dialog, if one is open, and clears the
 * field so later tasks see no dialog.
 */
package app.synevel.screen;

public class DismissDialogTask implements Runnable {
    public final DeviceSettings screenListener;

    public DismissDialogTask(DeviceSettings screenListener) {
        this.screenListener = screenListener;

    }

    @Override
    public void run() {
        if (screenListener.messageDialog!=null) {
            screenListener.messageDialog.dismiss();
            screenListener.messageDialog = null;
        }
    }
}
