/*
 * A date input cell for tables. A click opens the calendar dialog when the field is focusable and
 * otherwise asks the table to select the cell. A chosen date is reported to the value listener as
 * a string. Focus gains always notify the select listener, and the keyboard is hidden only outside
 * a 300 ms window. Outside touch mode, onKey takes over D-pad and Tab movement between cells and
 * leaves keys to the calendar when its dialog is visible.
 */
package app.table.field;

import android.content.Context;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Theme;
import app.synevel.screen.Callback;
import app.table.dialogs.CellCoordinate;
import app.table.dialogs.TableActionListener;
import app.ui.datetime.CalendarDialogController;
import app.ui.datetime.DateInputField;
import app.ui.form.group.ItemClickListener;
import app.ui.input.KeyboardUtils;
import image.header.view.ViewFactory;
import app.datepicker.DateValue;

import com.zenlaro.client.android.muve.street.app.R;

import java.util.Date;

public class TableDateField extends DateInputField implements View.OnClickListener,
    View.OnFocusChangeListener{

  public ItemClickListener valueListener;
  public TableActionListener selectListener;
  public long lastFocusTime = 0;

  public TableDateField(Context context, byte format, byte style, String label, Orientation orientation,
                        Callback handler, Metrics metrics, Settings2 settings, Theme theme) {
    super(context, format, style, label, orientation, handler, metrics, settings, theme);
    setOnClickListener(this);
  }

  @Override
  public void onDateSet(DateValue dateValue, long date) {
    // The base class stores the date first, so getDateAsString returns the newly chosen value.
    super.onDateSet(dateValue, date);
    if (valueListener != null) valueListener.onItemClicked(this, getDateAsString());
  }

  @Override
  public void setDateValues(Date timestamp, String dateformat, boolean showDefault, boolean enabled,
                            boolean isHeader, int highlight, Orientation orientation, byte style,
                            String placeholder, boolean showcursor) {
    super.setDateValues(timestamp, dateformat, showDefault, enabled, isHeader, highlight, orientation,
        style, placeholder, showcursor);
    // Reset after new values are applied, so the next focus event passes the 300 ms test.
    lastFocusTime = 0;
  }

  @Override
  public void onClick(View view) {
    String TAG = this.getClass().getSimpleName();
    String message = "onClick() view=" + view;
    // The focusable field decides the mode: a read-only cell only reports selection, an editable
    // one opens the picker.
    if(!focusable && selectListener != null) selectListener.onFocusStateChanged(this, true);
    else if (focusable) showDialog();
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    long currentTime = System.currentTimeMillis();
    long diff = currentTime - lastFocusTime;
    lastFocusTime = currentTime;
    String TAG = this.getClass().getSimpleName();
    String message = "onFocusChanged() view=" + view + " delta= " + diff + " hasFocus=" + hasFocus + " inTouchMode=" + view.isInTouchMode();
    if(hasFocus) {
      if(selectListener != null) selectListener.onFocusStateChanged(this, true);
      if(diff > 300 && hasFocus) KeyboardUtils.hideCurrentKeyboard();
    }
  }

  @Override
  public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
    // In touch mode every key falls through to the framework unhandled.
    if(view.isInTouchMode()) return false;
    View tempView;
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_UP:
        // While no calendar is visible, Up returns false so the framework moves focus. Down, by
        // contrast, moves focus explicitly.
        if (dialogController == null
            || !((CalendarDialogController) dialogController).dialog.visible) {
          return false;
        }
        return super.onKey(view, keyCode, keyEvent);
      case KeyEvent.KEYCODE_DPAD_DOWN:
        if (dialogController == null
            || !((CalendarDialogController) dialogController).dialog.visible) {
          // The ACTION_UP half is consumed without acting, so each press moves focus once, on
          // ACTION_DOWN.
          if (keyEvent.getAction() == KeyEvent.ACTION_UP) return true;
          tempView = FocusFinder.getInstance().findNextFocus(ViewFactory.getFocusRoot(this), this, View.FOCUS_DOWN);
          if(tempView != null) tempView.requestFocus();
          return true;
        }
        return super.onKey(view, keyCode, keyEvent);
      case KeyEvent.KEYCODE_DPAD_LEFT:
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) return true;
        tempView = FocusFinder.getInstance().findNextFocus(ViewFactory.getFocusRoot(this), this, View.FOCUS_LEFT);
        // Left never moves onto a view tagged as a dummy field; the key is consumed either way.
        if(tempView != null && tempView.getTag(R.id.tag_field_dummy) == null) {
          tempView.requestFocus();
        }
        return true;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) return true;
        tempView = FocusFinder.getInstance().findNextFocus(ViewFactory.getFocusRoot(this), this, View.FOCUS_RIGHT);
        if(tempView != null) tempView.requestFocus();
        return true;
      case KeyEvent.KEYCODE_TAB:
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) return true;
        // The view's tag must be a CellCoordinate or null. With a coordinate Tab jumps to the next
        // cell; without one the base class handles it.
        CellCoordinate coordinate = (CellCoordinate) view.getTag();
        if(coordinate != null) {
          return ViewFactory.moveToNextCell(view, coordinate, selectListener);
        } else {
          return super.onKey(view, keyCode, keyEvent);
        }
    }
    // Every other key code goes to the base class.
    return super.onKey(view, keyCode, keyEvent);
  }

  public void setTableFieldSelectListener(TableActionListener listener) {
    selectListener = listener;
  }

  public void setValueChangeListener(ItemClickListener listener) {
    valueListener = listener;
  }
}
