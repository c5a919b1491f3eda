/*
 * A picker cell for tables. A click always reports a deselecting focus change and hides the
 * keyboard, and an enabled click then forwards to the inherited value listener with a null value.
 */
package app.table.field;

import android.content.Context;
import android.view.View;

import app.layout.style.Settings2;
import app.table.dialogs.TableActionListener;
import app.ui.form.group.picker.PickerField;
import app.ui.input.KeyboardUtils;

public class TablePickerField extends PickerField {

  public TableActionListener selectListener;

  public TablePickerField(Context context, boolean alternateBG, byte style, Settings2 settings, boolean allowOnlyNumbers) {
    super(context, alternateBG, style, settings, allowOnlyNumbers);
  }

  @Override
  public void onClick(View view) {
    if(selectListener != null) selectListener.onFocusStateChanged(this, false);
    KeyboardUtils.hideKeyboard(view);
    if(view == null || !enabled) return;
    // When the view lacks focus, focus is taken from touch and cleared again right away before the
    // listener is called.
    if (!view.hasFocus()) {
      requestFocusFromTouch();
      clearFocus();
    }
    if(valueListener != null) valueListener.onItemClicked(this, null);
  }

  public void setTableFieldSelectListener(TableActionListener listener) {
    selectListener = listener;
  }

}
