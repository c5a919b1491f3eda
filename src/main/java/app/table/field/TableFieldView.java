/*
 * Builds one editable table cell as a horizontal stepper: a decrease button and an increase button
 * around a value view, which is a TextItemEditText for input type 21 and a LinkTextView for any
 * other type. initialize must run before the cell is used. It stores the limits, listeners and
 * styling, builds four background selectors and the children, then passes them to the superclass
 * setup. Clicks, focus changes, blur validation and IME Next/Previous actions are reported to
 * tableFieldSelectListener and valueChangeListener. Tags and long-click listeners set on the cell
 * are copied onto all three children, so handlers that receive a child view see the same data.
 */
package app.table.field;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.synevel.screen.Callback;
import app.table.dialogs.CellCoordinate;
import app.table.dialogs.SelectableRow;
import app.table.dialogs.TableActionListener;
import app.ui.field.StepperField;
import app.ui.form.group.DismissListener;
import app.ui.form.group.ItemClickListener;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewUtils;
import app.ui.link.LinkTextView;
import app.ui.widget.TextSizes;
import app.ui.widget.WidgetDimens;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;
import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;

public class TableFieldView extends StepperField implements View.OnClickListener,
    View.OnFocusChangeListener {

  /**
   * Time in ms of the last focus change on the value view, gained or lost. Starting at 0 makes the
   * first gap very large, so the first focus gain always notifies.
   */
  public long lastFocusTime              = 0;

  public TableFieldView(Context context) {
    super(context);
  }

  /**
   * Call once after construction. Note that step is taken from inputDefault and editable from
   * isRequired, while inputStep is passed only to setup.
   */
  public void initialize(byte inputType, String fieldTitle, int minimum, int maximum, byte inputStep,
                         int inputDefault, boolean isReadOnly, int minWidth, Orientation orientation, byte labelAlignment,
                         boolean isRequired, boolean isNumeric, Metrics styleColor, Settings2 imageSet,
                         Callback validator, ItemClickListener valueChangeListener, DismissListener interactionListener,
                         String inputHint, boolean enabled) {

    this.inputType = inputType;
    this.editable = isRequired;
    this.validator = validator;
    this.colorSettings = styleColor;
    this.imageSet = imageSet;
    this.step = inputDefault;
    this.minimum = minimum;
    this.maximum = maximum;
    this.valueChangeListener = valueChangeListener;
    this.interactionListener = interactionListener;
    margin = WidgetDimens.paddingLarge;

    // The cell itself can take focus in touch mode as well as from keys.
    setOrientation(HORIZONTAL);
    setFocusable(true);
    setFocusableInTouchMode(true);

    // The focused and alternate focused selectors use two different variants from imageSet, while
    // each unfocused selector uses the same image for both of its states.
    focusedBackground = ViewFactory.createSelector(
        imageSet.setMirrored(false),
        imageSet.setMirrored(true)
    );
    unfocusedBackground = ViewFactory.createSelector(
        imageSet.getTag(),
        imageSet.getTag()
    );
    focusedAltBackground = ViewFactory.createSelector(
        imageSet.setNested(false),
        imageSet.setNested(true)
    );
    unfocusedAltBackground = ViewFactory.createSelector(
        (Bitmap) imageSet.getIcon(),
        (Bitmap) imageSet.getIcon()
    );

    // Both buttons send clicks to onClick here, so the keyboard is hidden and focus loss is
    // reported before the stepper action in super.onClick.
    decreaseButton = new ZenlaroCompoundButton(getContext());
    LayoutParams decreaseParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    decreaseParams.gravity = Gravity.CENTER;
    decreaseButton.setLayoutParams(decreaseParams);
    decreaseButton.setOnClickListener(this);

    increaseButton = new ZenlaroCompoundButton(getContext());
    LayoutParams increaseParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    increaseParams.gravity = Gravity.CENTER;
    increaseButton.setLayoutParams(increaseParams);
    increaseButton.setOnClickListener(this);

    // Only input type 21 gets editable text. Its blur handler validates first. A valid value then
    // goes to onFieldLongPress, and also to valueChangeListener when isNumeric is set; an invalid
    // value goes to onFieldInfo.
    if (this.inputType == 21) {
      TextItemEditText textItem = new TextItemEditText(getContext()) {
        @Override
        public void handleBlurValidation(boolean textChanged) {
          TableFieldView.this.validateInput();

          if (valid) {
            tableFieldSelectListener.onFieldLongPress(TableFieldView.this, getText().toString());
            if (isNumeric)
              valueChangeListener.onItemClicked(TableFieldView.this, getText().toString());
          } else {
            tableFieldSelectListener.onFieldInfo(TableFieldView.this, getText().toString());
          }
        }
      };
      // A width of 1 with weight 1 lets the value view fill whatever width the two buttons leave.
      LayoutParams linkParams = new LayoutParams(1, LayoutParams.WRAP_CONTENT, 1);
      linkParams.gravity = Gravity.CENTER_VERTICAL;
      textItem.setLayoutParams(linkParams);
      valueView = textItem;
    } else {
      LinkTextView linkView = new LinkTextView(getContext());
      LayoutParams linkParams = new LayoutParams(1, LayoutParams.WRAP_CONTENT, 1);
      linkParams.gravity = Gravity.CENTER_VERTICAL;
      linkView.setLayoutParams(linkParams);
      linkView.setMinHeight(TextSizes.mediumTextHeight);
      valueView = linkView;
    }

    // By this call, valueView, both buttons and the four selectors already exist.
    setup(
        fieldTitle,
        minimum,
        maximum,
        step,
        inputStep,
        false,
        isRequired,
        orientation,
        labelAlignment,
        minWidth,
        isReadOnly,
        inputHint,
        enabled);

    // IME handling is wired only for type-21 cells whose isRequired argument is true, and only
    // after setup has run.
    if (this.inputType == 21 && isRequired) {
      EditText editText = (EditText) valueView;

      editText.setOnFocusChangeListener(TableFieldView.this);
      editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          // The CellCoordinate is read from the tag of the text view's parent. Without it, neither
          // Next nor Previous is handled, and returning false lets the default IME action run.
          CellCoordinate coordinate = (CellCoordinate) ((View) v.getParent()).getTag();

          if (actionId == EditorInfo.IME_ACTION_NEXT && coordinate != null) {
            View viewParent = ViewUtils.findParentByClass(v, SelectableRow.class);
            if (viewParent != null) {
              SelectableRow tableRow = (SelectableRow) viewParent;
              int limit = tableRow.getChildCount();
              boolean foundInvalidEditText = false;

              // Look for a later cell in the row that can still take the focus
              for (int i = coordinate.column + 2; i < limit; i++) {
                if (tableRow.getChildAt(i) instanceof ViewGroup) {
                  ViewGroup child = (ViewGroup) tableRow.getChildAt(i);

                  if (child.getChildCount() > 0 && child.getChildAt(0).isFocusable()) {
                    foundInvalidEditText = true;
                    break;
                  }
                }
              }

              // When no later cell can take focus, the parent view goes to onCellDetail and the
              // action is consumed. With no listener set, false leaves Next to the system.
              if (!foundInvalidEditText) {
                if (tableFieldSelectListener != null) {
                  tableFieldSelectListener.onCellDetail((View) v.getParent());
                  return true;
                }
              }
            }
          } else if (actionId == EditorInfo.IME_ACTION_PREVIOUS && coordinate != null) {
            // Previous is handed to KeyboardUtils, and its result decides whether the action is
            // consumed.
            return KeyboardUtils.moveFocusByKey(v, actionId);
          }

          return false;
        }
      });
    }

    // Clicks on the value view also go through onClick below.
    valueView.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Every click on a button or the value view hides the keyboard and reports the focus as lost
    // before the superclass applies the click.
    KeyboardUtils.hideCurrentKeyboard();

    if (tableFieldSelectListener != null) {
      tableFieldSelectListener.onFocusStateChanged(this, false);
    }

    super.onClick(v);
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    //Keep the last update MS
    final long tcMS = System.currentTimeMillis();
    // This gap counts the previous focus event of either kind. Example: a loss at 1000 ms and a
    // regain at 1200 ms give 200, so the regain neither refocuses nor notifies.
    final long ldMS = tcMS - lastFocusTime;
    lastFocusTime = tcMS;
    Integer col        = (Integer) v.getTag(R.id.tag_table_row_idx);

    if (hasFocus) {
      //Avoid double callback notification
      //on focused field if the current and
      //last ms are going too fast
      if (ldMS > 300L) {
        //Force the focus onto the edit text
        if (v instanceof TableFieldView && valueView instanceof TextItemEditText) {
          valueView.requestFocus();
        }

        if (tableFieldSelectListener != null) {
          tableFieldSelectListener.onFocusStateChanged(this, hasFocus);
        }
      }

      // The focused flag is set even when the notice was suppressed, and through the setTag
      // override it also reaches the buttons and the value view.
      setTag(R.id.tag_field_focused, true);
    } else {
      //Make sure the row has the current values
      if (hasError()) {
        if (valueChangeListener != null) {
          valueChangeListener.onItemClicked(this, getValue());
        }
      }

      setTag(R.id.tag_field_focused, false);
    }
  }

  public static final int DEFAULT_POSITION = 0x0;


  @Override
  public void setOnLongClickListener(OnLongClickListener l) {
    // Attaching the listener to every child makes a long press anywhere on the cell reach it.
    if (increaseButton != null)
      increaseButton.setOnLongClickListener(l);
    if (decreaseButton != null)
      decreaseButton.setOnLongClickListener(l);
    if (valueView != null)
      valueView.setOnLongClickListener(l);

    super.setOnLongClickListener(l);
  }

  /**
   * May be null. The click, focus and IME Next paths check for it before calling.
   */
  public TableActionListener tableFieldSelectListener;

  public void setTableFieldSelectListener(TableActionListener tableFieldSelectListener) {
    this.tableFieldSelectListener = tableFieldSelectListener;
  }

  @Override
  public void setTag(int key, Object tag) {
    // The null checks cover calls made before initialize has created the children.
    if (increaseButton != null)
      increaseButton.setTag(key, tag);
    if (decreaseButton != null)
      decreaseButton.setTag(key, tag);
    if (valueView != null)
      valueView.setTag(key, tag);

    super.setTag(key, tag);
  }

  @Override
  public void setValueChangeListener(ItemClickListener valueChangeListener) {
    // Only the field is replaced; the superclass version is not called.
    this.valueChangeListener = valueChangeListener;
  }

  @Override
  public void setTag(Object tag) {
    // The same propagation as the keyed setTag above, for the untagged slot.
    if (increaseButton != null)
      increaseButton.setTag(tag);
    if (decreaseButton != null)
      decreaseButton.setTag(tag);
    if (valueView != null)
      valueView.setTag(tag);

    super.setTag(tag);
  }
}
