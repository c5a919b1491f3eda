/*
 * Focus listener that hides the soft keyboard through KeyboardUtils whenever the view gains focus;
 * losing focus does nothing.
 */
package app.ui.listeners;

import android.view.View;

import app.ui.input.KeyboardUtils;

public final class HighlightFocusListener implements View.OnFocusChangeListener {
    public HighlightFocusListener() {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            KeyboardUtils.hideKeyboard(v);
        }
    }
}
