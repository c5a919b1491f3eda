/*
 * Hides the soft keyboard, through KeyboardUtils and the given layout, whenever the watched view
 * gains focus; losing focus does nothing.
 */
package app.ui.widget;

import android.view.View;
import android.widget.LinearLayout;

import app.ui.input.KeyboardUtils;

public final class FocusLayoutListener implements View.OnFocusChangeListener {

  public final LinearLayout layout;

  public FocusLayoutListener(LinearLayout layout) {
    this.layout = layout;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    if(hasFocus) {
      KeyboardUtils.hideKeyboard(layout);
    }
  }
}
