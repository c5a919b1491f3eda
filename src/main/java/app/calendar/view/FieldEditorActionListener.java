/*
 * Handles editor actions for the manual barcode field: Done clears focus from the screen's input
 * field, hides the keyboard and consumes the action, while other action ids go to KeyboardUtils
 * focus movement.
 */
package app.calendar.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.ui.input.KeyboardUtils;

public class FieldEditorActionListener implements TextView.OnEditorActionListener {

    public final ManualBarcodeScreen screen;

    public FieldEditorActionListener(ManualBarcodeScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            screen.inputField.clearFocus();
            KeyboardUtils.hideKeyboard(v);
            return true;
        } else {
            return KeyboardUtils.moveFocusByKey(v, actionId);
        }
    }
}
