/*
 * Posted by ValidatedEditText when it gains focus; it switches the shared activity window to
 * adjust-resize and straight back to adjust-pan, so the window ends in pan mode.
 */
package app.ui.edittext;

import android.view.WindowManager;

import app.camera3.ClientProxy;

public class SoftInputModeRunnable implements Runnable {
    public SoftInputModeRunnable(ValidatedEditText validatedEditText) {

    }

    @Override
    public void run() {
        ClientProxy.getInstance().activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ClientProxy.getInstance().activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
}
