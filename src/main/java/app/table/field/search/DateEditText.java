/*
 * Provides a date field for search rows that opens its own calendar dialog on focus or click. When
 * it holds text, it shows a clear icon at the right edge; a touch on that icon empties the field
 * and reports "" to valueChangeListener. A date picked in the dialog is reported as
 * getDateAsString(). In key mode, D-pad keys move focus to neighbouring views through FocusFinder,
 * unless the calendar dialog is showing and the key is up or down.
 */
package app.table.field.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.synevel.screen.Callback;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Theme;
import app.ui.datetime.CalendarDialogController;
import app.ui.datetime.DateInputField;
import app.ui.form.group.ItemClickListener;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import app.datepicker.DateValue;

/**
 * Date editText picker control which manages its own date picker.
 */
public class DateEditText extends DateInputField implements View.OnClickListener,
    View.OnFocusChangeListener {

  public Drawable                 clearIcon;
  public boolean                  consumeEvent = false;
  /**
   * Slack in pixels around the clear icon's hit box, added on each side in onTouch.
   */
  public int                      clickTolerance = 5;
  public SearchFocusListener searchFocusListener;
  public ItemClickListener valueChangeListener;

  /**
   * Create a new instance of the widget
   */
  public DateEditText(Context context,
                      byte inputType,
                      byte width,
                      Callback validator,
                      String hint,
                      Orientation orientation,
                      Metrics metrics,
                      Settings2 imageSet,
                      Theme theme) {

    // Map the search input types to the matching field input types
    super(context,
        inputType == 26 ? (byte) 65 : inputType == 25 ? (byte) 67 : inputType == 27 ? (byte) 66 : inputType,
        width, hint, orientation, null, metrics,
        imageSet, theme);

    // The clear icon is built once, and consumeEvent is turned on so that a tap on it is
    // swallowed.
    clearIcon = new BitmapDrawable(getResources(), imageSet.getJoin());
    setConsumeEvent(true);
  }

  private void setClickTolerance(int clickTolerance) {
    this.clickTolerance = clickTolerance;
  }

  private void setConsumeEvent(boolean consumeEvent) {
    this.consumeEvent = consumeEvent;
  }


  @Override
  public void onDateSet(DateValue ret, long msLong) {
    // The superclass stores the date first, so the icon update and getDateAsString() below both
    // see the new value.
    super.onDateSet(ret, msLong);
    updateClearIcon();
    //Communicate the value change through the listener
    if (valueChangeListener != null) {
      valueChangeListener.onItemClicked(this, getDateAsString());
    }
  }


  public final void updateClearIcon() {
    // The clear icon goes in the end slot with intrinsic bounds, which gives it the bounds onTouch
    // reads for the hit test.
    setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon,
        null);
  }

  @Override
  public void onClick(View v) {
    // A null view is ignored.
    if (v != null) {
      showDialog();
    }
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    if (hasFocus) {
      if (searchFocusListener != null) {
        this.searchFocusListener.onSearchFocused();
      }

      // An empty field shows the default drawable from updateCompoundDrawable; any text shows the
      // clear icon.
      if (getText().toString().length() == 0) {
        updateCompoundDrawable();
      } else if (getText().toString().length() > 0) {
        updateClearIcon();
      }

      // The dialog opens only when no controller exists yet or its dialog is not showing, so
      // refocusing does not stack a second dialog.
      if(dialogController == null || !((CalendarDialogController)dialogController).dialog.showing) {
        showDialog();
      }
    } else {
      //Remove the clear button if we do not have any data
      if (StringUtils2.isBlank(getText().toString())) {
        updateCompoundDrawable();
      }
    }
  }


  
  @Override
  public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
    // In touch mode, false leaves every key to normal handling.
    if (view.isInTouchMode()) {
      return false;
    }

    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_DOWN:
        // While the calendar dialog is showing, Down goes to the superclass for dialog navigation
        // instead of moving focus.
        if (dialogController != null && ((CalendarDialogController)dialogController).dialog.showing) {
          return super.onKey(view, keyCode, keyEvent);
        }

        // Focus moves on the key-down event only. Consuming the key-up keeps one press from moving
        // focus twice.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
          return true;
        }

        final View nextFocus = FocusFinder.getInstance().findNextFocus(ViewFactory.getFocusRoot(this),
            this, View.FOCUS_DOWN);

        if (nextFocus != null) {
          nextFocus.requestFocus();
        }

        return true;
      case KeyEvent.KEYCODE_DPAD_UP:
        // Up is handled only while the dialog is showing. Otherwise false lets the system handle
        // it.
        if (dialogController != null && ((CalendarDialogController)dialogController).dialog.showing) {
          return super.onKey(view, keyCode, keyEvent);
        } else {
          return false;
        }
      case KeyEvent.KEYCODE_DPAD_LEFT:
        // Left and Right move focus whether or not the dialog is showing.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
          return true;
        }

        final View preFocus = FocusFinder.getInstance().findNextFocus(
            ViewFactory.getFocusRoot(this), this, View.FOCUS_LEFT);

        if (preFocus != null) {
          preFocus.requestFocus();
        }
        return true;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
          return true;
        }

        final View postFocus = FocusFinder.getInstance().findNextFocus(
            ViewFactory.getFocusRoot(this), this, View.FOCUS_RIGHT);

        if (postFocus != null) {
          postFocus.requestFocus();
        }
        return true;
      default:
        return super.onKey(view, keyCode, keyEvent);
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Only ACTION_DOWN is tested, and only when the icon exists and the field holds non-blank
    // text.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      int touchPointX = (int) event.getX();
      int touchPointY =  ( int ) event.getY();

      if(clearIcon != null && !StringUtils2.isBlank(getText().toString())) {
        final Rect bounds = clearIcon.getBounds();
        //Clear the text when the touch hits the clear icon
        if (touchPointX>=(getRight()-getLeft()-bounds.width() - this.clickTolerance)
             && touchPointX<=(getRight()-getLeft()-getPaddingRight() + clickTolerance)
             && touchPointY >= (getPaddingTop() - clickTolerance)
             && touchPointY <= (getHeight() - getPaddingBottom() + clickTolerance)) {

          setText("");
          // hasValue is cleared along with the text, and the default drawable replaces the clear
          // icon.
          hasValue = false;
          updateCompoundDrawable();
          //Communicate that the value was cleared
          if (valueChangeListener != null) {
            valueChangeListener.onItemClicked(this, "");
          }

          if (consumeEvent) {
            // Rewriting the action to CANCEL before consuming keeps later handling of this event
            // object from treating it as a press.
            event.setAction(MotionEvent.ACTION_CANCEL);
            return true;
          }
        }
      }
    }
    // Touches that miss the icon, or are not consumed, go to the view's own onTouchEvent.
    return super.onTouchEvent(event);
  }

  /**
   * Listener used to notify when the search field has gained focus
   */
  public void setSearchFieldFocusListener(SearchFocusListener fieldaFocusListener) {
    searchFocusListener = fieldaFocusListener;
  }

  public void setValueChangeListener(ItemClickListener valueChangeListener) {
    this.valueChangeListener = valueChangeListener;
  }
}
