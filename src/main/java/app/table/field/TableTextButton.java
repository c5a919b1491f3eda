/*
 * A non-focusable link text used as a button inside table cells. A click hides the keyboard,
 * reports the enclosing parent view to the select listener and passes the current text to the
 * value listener.
 */
package app.table.field;

import android.content.Context;
import android.view.View;

import app.table.dialogs.TableActionListener;
import app.ui.form.group.ItemClickListener;
import app.ui.input.KeyboardUtils;
import app.ui.link.LinkTextView;

public class TableTextButton extends LinkTextView implements View.OnClickListener {

  public TableActionListener selectListener;
  public ItemClickListener valueListener;

  public TableTextButton(Context context) {
    super(context);
    // Non-focusable in both modes, so taps go straight to onClick.
    setFocusable(false);
    setFocusableInTouchMode(false);
    setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    KeyboardUtils.hideCurrentKeyboard();
    // The parent view, not this text, is reported as the cell, so the parent must be a View.
    if(selectListener != null) selectListener.onFocusStateChanged((View) getParent(), false);
    // Any exception thrown by the value listener is caught and dropped, so a click never
    // propagates it.
    try {
      if (valueListener != null) {
        valueListener.onItemClicked(view, this.getText());
      }
    } catch (Exception ne) {}
  }

  public void setTableFieldSelectListener(TableActionListener listener) {
    selectListener = listener;
  }

  @Override
  public void setValueChangeListener(ItemClickListener listener) {
    valueListener = listener;
  }

}
