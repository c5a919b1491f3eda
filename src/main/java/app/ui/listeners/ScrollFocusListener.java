/*
 * Focus listener that hides the soft keyboard through KeyboardUtils whenever the view gains focus;
 * losing focus does nothing.
 */
package app.ui.listeners;

import android.view.View;

import app.ui.input.KeyboardUtils;

public final class ScrollFocusListener implements View.OnFocusChangeListener {
    public ScrollFocusListener() {
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            KeyboardUtils.hideKeyboard(view);
        }

    }
}
