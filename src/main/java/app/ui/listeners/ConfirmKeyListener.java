/*
 * Key listener that turns a confirm-key release on a Button into a click, so D-pad and keyboard
 * users can press buttons.
 */
package app.ui.listeners;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public final class ConfirmKeyListener implements View.OnKeyListener {
    public ConfirmKeyListener() {
    }

    // Clicks the button when DPAD_CENTER (23) or SPACE (62) is released.
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == 23 || keyCode == 62) {
            if (v != null && event.getAction() == 1) {
                // The cast assumes the listener is attached only to Button instances; any other
                // view throws ClassCastException here.
                Button button = (Button) v;
                button.setPressed(true);
                button.performClick();
                // Returning true consumes the release, while key downs and other keys return
                // false.
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
