/*
 * Hides the soft keyboard each time an observed view gains focus; the screen passed in is not
 * kept.
 */
package app.calendar.view;

import android.view.View;

import app.ui.input.KeyboardUtils;

public class FocusKeyboardListener implements View.OnFocusChangeListener {

	public FocusKeyboardListener(final TableScreenView screen) {
	}

	@Override
	public void onFocusChange(final View view, final boolean hasFocus) {
		if (hasFocus)
			KeyboardUtils.hideKeyboard(view);
	}

}
