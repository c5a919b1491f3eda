/*
 * Provides a single-line search field that tells its SearchFocusListener when it gains focus and
 * then hides the soft keyboard. In key mode it swallows Up, Left and Right and passes Enter to
 * KeyboardUtils.handleKeyDismiss.
 */
package app.table.field.search;

import android.view.KeyEvent;
import android.view.View;

import app.ui.input.KeyboardUtils;
import app.ui.list.ListItemClickListener;

import com.zenlaro.client.android.ui.commons.edittext.CustomEditText;

import java.util.ArrayList;

/**
 * Line to be used as a short and simple search field.
 */
public class SearchEditText extends CustomEditText implements ListItemClickListener, View.OnClickListener,
    View.OnFocusChangeListener, View.OnKeyListener {
  public app.ui.form.group.ItemClickListener valueChangeListener;
  public SearchFocusListener searchFocusListener;
  public String searchValue;

  @Override
  public void onItemClick(int position, Object item) {
    throw null;
  }
  
  /**
   * Return the last known search value of this search field.
   */
  public String getSearchValue() {
    // Returns the stored value as is, which may be null.
    return searchValue;
  }

  @Override
  public void onClick(View view) {
    new ArrayList<>();
    throw null;
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    if (hasFocus) {
      if (searchFocusListener != null) {
        this.searchFocusListener.onSearchFocused();
      }
      // The keyboard is hidden on every focus gain, after the listener has been told.
      KeyboardUtils.hideCurrentKeyboard();
      
      if (view != null && view.isInTouchMode()) {
        new ArrayList<>();
        throw null;
      }
    }
  }

  @Override
  public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
    // In touch mode, false leaves keys to normal handling.
    if (view.isInTouchMode()) {
      return false;
    }

    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_UP:
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        // Consuming these keys keeps focus from leaving the field sideways or upward; Down is not
        // listed, so it returns false and takes the default path.
        return true;
      case KeyEvent.KEYCODE_ENTER:
        return KeyboardUtils.handleKeyDismiss(view, keyEvent, null);
    }
    return false;
  }

  protected SearchEditText() {
    super(null);
  }

  public void setSearchFieldFocusListener(SearchFocusListener fieldFocusListener) {
    searchFocusListener = fieldFocusListener;
  }

  public void setValueChangeListener(app.ui.form.group.ItemClickListener valueChangeListener) {
    this.valueChangeListener = valueChangeListener;
  }
}
