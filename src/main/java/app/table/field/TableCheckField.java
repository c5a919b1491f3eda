/*
 * A checkbox item for table cells that takes input only through clicks. applyState makes both the
 * wrapper and the inner checkbox non-focusable and routes their clicks to onClick. Each click
 * notifies the select listener, and an enabled click then lets the base class handle it and
 * reports "X" or "" as the new value. Focus events are debounced with a 300 ms window kept in
 * lastFocusTime.
 */
package app.table.field;

import android.content.Context;
import android.view.View;

import app.layout.style.Metrics;
import app.layout.style.Settings2;
import app.synevel.screen.Callback;
import app.table.dialogs.TableActionListener;
import app.ui.checkbox.CheckBoxItemView;
import app.ui.form.group.ItemClickListener;
import app.ui.input.KeyboardUtils;
import app.ui.widget.WidgetDimens;

public class TableCheckField extends CheckBoxItemView implements View.OnClickListener {

  public ItemClickListener valueListener;
  public TableActionListener selectListener;
  public long lastFocusTime = 0;

  public TableCheckField(Context context, boolean required, boolean boldlabel, boolean left, Settings2 settings,
                         Metrics metrics, Callback handler, String value, boolean alternateBG) {
    super(context, required, boldlabel, left, false, (byte) 11, settings,
        metrics, handler, value, alternateBG);
  }

  @Override
  public void applyState(boolean required, boolean value, String label, boolean alternateBG) {
    // Resetting to 0 makes the next focus event count as outside the 300 ms window.
    lastFocusTime = 0;
    super.applyState(required, value, label, alternateBG);
    checkBox.setFocusable(false);
    checkBox.setFocusableInTouchMode(false);
    setFocusable(false);
    setFocusableInTouchMode(false);
    // Removes any focus listener the base class may have set, so taps arrive as clicks, not focus
    // changes.
    setOnFocusChangeListener(null);
    checkBox.setOnClickListener(this);
    setOnClickListener(this);
    setMinimumHeight(WidgetDimens.iconSize);
  }

  @Override
  public void onClick(View view) {
    if(selectListener != null) selectListener.onFocusStateChanged(this, false);
    // The select listener is notified even when the field is disabled or the view is null.
    if(view == null || !enabled) return;
    KeyboardUtils.hideCurrentKeyboard();
    super.onClick(view);
    // The value is read after the base class handles the click, so it reflects the state that
    // click leaves behind.
    if(valueListener != null) valueListener.onItemClicked(this, getFieldValue());
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    long currentTime = System.currentTimeMillis();
    // After a reset, diff equals the current epoch milliseconds and easily exceeds 300. A second
    // event 120 ms later is ignored.
    long diff = currentTime - lastFocusTime;
    lastFocusTime = currentTime;
    String TAG = this.getClass().getSimpleName();
    String message = "onFocusChanged() view=" + view + " delta= " + diff + " hasFocus=" + hasFocus + " inTouchMode=" + view.isInTouchMode();
    if(hasFocus && diff > 300) {
      if(selectListener != null) selectListener.onFocusStateChanged(this, true);
      // In touch mode, focus landing on the inner checkbox is treated as a tap, so one touch both
      // selects and toggles.
      if(view.isInTouchMode() && view.equals(checkBox)) onClick(checkBox);
    }
  }

  public void setTableFieldSelectListener(TableActionListener listener) {
    selectListener = listener;
  }

  public void setValueChangeListener(ItemClickListener listener) {
    valueListener = listener;
  }

  private String getFieldValue() {
    // Selected maps to "X", unselected to the empty string.
    return isSelected()?"X":"";
  }
}
