/*
 * A dropdown cell for tables that reports the chosen answer's text to the value listener. A click
 * opens the list when editable and otherwise asks the table to select the cell. Focus gains always
 * notify the select listener, while the base focus handling runs only outside a 300 ms window.
 * Outside touch mode, onKey lets arrows and Tab leave the cell when the dropdown is closed, or
 * when the selection is at an end of the list, and otherwise hands the key to the base class.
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
import app.ui.dropdown.DropDownEditText2;
import app.ui.form.group.ItemClickListener;
import app.wire.survey.ClientAnswer;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;

public class TableDropdownField extends DropDownEditText2 implements View.OnClickListener,
    View.OnFocusChangeListener{

  public ItemClickListener valueListener;
  public TableActionListener selectListener;
  public long lastFocusTime = 0;

  public TableDropdownField(Context context, String title, Orientation orientation, byte style,
                            String hint, ClientAnswer[] items, boolean required, boolean enabled,
                            Orientation extraTextOrientation, byte extraTextGravity, int datatype,
                            Metrics metrics, Settings2 settings, Callback handler,
                            Theme theme, String valueStorage, boolean showcursor) {
    super(context, title, orientation, style, hint, items, required, enabled, extraTextOrientation,
        extraTextGravity, datatype, handler, metrics, settings, theme, valueStorage, showcursor);
    setOnClickListener(this);
  }

  @Override
  public void onItemClick(int position, Object selection) {
    super.onItemClick(position, selection);
    // Runs after the base handling and reports the answer text of the item at the clicked position
    // in answerItems.
    if (valueListener != null) valueListener.onItemClicked(this, answerItems.get(position).source.answerText);
  }

  @Override
  public void initialize(String title, Orientation orientation, byte style, String hint,
                         ClientAnswer[] answers, boolean required, boolean showcursor,
                         Orientation itemOrientation, byte textGravity, int dataType,
                         String valueStorage, boolean evaluateOptionMask) {
    // initialize clears the focus timestamp, while updateData below reloads content and keeps it.
    lastFocusTime = 0;
    super.initialize(title, orientation, style, hint, answers, required, showcursor, itemOrientation,
        textGravity, dataType, valueStorage, evaluateOptionMask);
  }

  public void updateData(String label, Orientation orientation, byte style, String hint,
                            ClientAnswer[] answers, boolean required, boolean showcursor,
                            Orientation itemOrientation, byte textGravity, int dataType,
                            String valueStorage, boolean evaluateOptionMask) {
    super.initialize(label, orientation, style, hint, answers, required, showcursor, itemOrientation,
        textGravity, dataType, valueStorage, evaluateOptionMask);
  }

  @Override
  public void onClick(View view) {
    // editable chooses the mode: read-only cells only report selection, editable ones open the
    // list.
    if(!editable && selectListener != null) selectListener.onFocusStateChanged(this, true);
    else if (editable) showDropDown();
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
      // Focus events within 300 ms of the previous one skip the base focus handling.
      if(diff > 300) super.onFocusChange(view, hasFocus);
    }
  }

  @Override
  public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
    if(view.isInTouchMode()) return false;
    View tempView;
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_UP:
        // With the list closed, Up and Down move focus to neighbouring cells, acting on
        // ACTION_DOWN only. With it open the base class gets the key.
        if(dropDownDialog == null || !dropDownDialog.isShowing()) {
          if (keyEvent.getAction() == KeyEvent.ACTION_UP) return true;
          tempView = FocusFinder.getInstance().findNextFocus(ViewFactory.getFocusRoot(this), this, View.FOCUS_UP);
          if(tempView != null) tempView.requestFocus();
          return true;
        }
        return super.onKey(view, keyCode, keyEvent);
      case KeyEvent.KEYCODE_DPAD_DOWN:
        if(dropDownDialog == null || !dropDownDialog.isShowing()) {
          if (keyEvent.getAction() == KeyEvent.ACTION_UP) return true;
          tempView = FocusFinder.getInstance().findNextFocus(ViewFactory.getFocusRoot(this), this, View.FOCUS_DOWN);
          if(tempView != null) tempView.requestFocus();
          return true;
        }
        return super.onKey(view, keyCode, keyEvent);
      case KeyEvent.KEYCODE_DPAD_LEFT:
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) return true;
        // && binds tighter than ||, so Left leaves the cell when the selection is -1 or 0, or when
        // a dialog exists but is hidden. For example, with index 2 and no dialog yet, the base
        // class handles the key.
        if(selectedIndex == 0 || selectedIndex == -1 || dropDownDialog != null && !dropDownDialog.isShowing()) {
          tempView = FocusFinder.getInstance().findNextFocus(ViewFactory.getFocusRoot(this), this, View.FOCUS_LEFT);
          if (tempView != null && tempView.getTag(R.id.tag_field_dummy) == null) {
            tempView.requestFocus();
          }
          return true;
        }
        return super.onKey(view, keyCode, keyEvent);
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) return true;
        // Right stays with the base class unless the last item is selected or a created dialog is
        // hidden. For example, with 3 items and index 2 selected, focus moves right.
        if(selectedIndex != answerItems.size() - 1 && (dropDownDialog == null || dropDownDialog.isShowing())) {
          return super.onKey(view, keyCode, keyEvent);
        }
        tempView = FocusFinder.getInstance().findNextFocus(ViewFactory.getFocusRoot(this), this, View.FOCUS_RIGHT);
        if(tempView != null) tempView.requestFocus();
        return true;
      case KeyEvent.KEYCODE_TAB:
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) return true;
        CellCoordinate coordinate = (CellCoordinate) view.getTag();
        // Tab jumps cells only when a coordinate tag exists and a created dialog is hidden.
        // Otherwise the case falls out of the switch to the base class.
        if(coordinate != null && dropDownDialog != null && !dropDownDialog.isShowing()) {
          return ViewFactory.moveToNextCell(view, coordinate, selectListener);
        }
    }
    return super.onKey(view, keyCode, keyEvent);
  }

  public void setTableFieldSelectListener(TableActionListener listener) {
    selectListener = listener;
  }

  public void setValueChangeListener(ItemClickListener listener) {
    valueListener = listener;
  }
}
