/*
 * Runnable that replaces the settings object's message dialog with a new MessageDialog holding a
 * bitmap, title, text, sound flag, category and theme, sized to the proxy's screen width and then
 * shown. An open dialog is dismissed and cleared first, so the field refers to at most one dialog
 * at a time.
 */
package app.synevel.screen;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import app.ui.dialog.MessageDialog;
import app.layout.style.Theme;

public class ShowImageDialogTask implements Runnable {
    public final DeviceSettings screenListener;
    public final Object thumbnail;
    public final String category;
    public final String title;
    public final String text;
    public final boolean playSound;
    public final Theme dialogData;

    public ShowImageDialogTask(DeviceSettings screenListener, Object bitmap, String title, String text, boolean playSound, String category, Theme dialogData) {
        this.screenListener = screenListener;
        this.thumbnail = bitmap;
        this.title = title;
        this.text = text;
        this.playSound = playSound;
        this.category = category;
        this.dialogData = dialogData;
    }

    @Override
    public void run() {
        if (screenListener.messageDialog != null) {
            if (screenListener.messageDialog != null) {
        	screenListener.messageDialog.dismiss();
             screenListener.messageDialog = null;
            }
        }
        // thumbnail is stored as Object and cast here; any non-null value that is not a Bitmap
        // throws ClassCastException.
        screenListener.messageDialog = new MessageDialog((Bitmap)thumbnail, title, text, playSound, category, dialogData);
        screenListener.messageDialog.getWindow().setLayout(screenListener.proxy.getScreenSize(), ViewGroup.LayoutParams.WRAP_CONTENT);
        screenListener.messageDialog.show();
    }
}
