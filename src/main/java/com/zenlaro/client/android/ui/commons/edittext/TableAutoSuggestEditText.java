/*
 * Auto-suggest field used as a table cell. Beyond its parent it handles editability, backgrounds
 * that depend on selection and style, and IME navigation between cells. It reports focus,
 * validation and value changes to a TableActionListener and to its own ItemClickListener.
 * setupField configures a new cell through configureAutoSuggest and installs the editor-action
 * handler, while initializeField and applyEditableState refresh an existing cell with new values.
 * updateStyle rebuilds the two backgrounds only when selection, style index or editability change,
 * and updateBackground picks one from the stored validity.
 */
package com.zenlaro.client.android.ui.commons.edittext;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Theme;
import app.synevel.screen.Callback;
import app.table.dialogs.CellCoordinate;
import app.table.dialogs.SelectableRow;
import app.table.dialogs.TableActionListener;
import app.ui.form.group.ItemClickListener;
import app.ui.input.EditTextUtils;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;
import com.zenlaro.client.android.muve.street.app.R;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

public class TableAutoSuggestEditText extends AutoSuggestEditText {

    /**
     * When true, handleBlurValidation sends the value to valueChangeListener3 while the field has
     * focus.
     */
    public boolean timerBasedValueChange = false;
    /**
     * Time in milliseconds of the last focus change in either direction; a focus gain within 300
     * ms of it is not reported.
     */
    public long lastFocusTime = 0;

    /**
     * State the current backgrounds were built for; styleIndex starts at -1 so a first updateStyle
     * with a real index rebuilds them.
     */
    public boolean selectedState = false;
    public int styleIndex = -1;

    public TableActionListener tableFieldSelectListener;
    public ItemClickListener valueChangeListener3;

    public TableAutoSuggestEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupField(
            final byte fieldValidation,
            final boolean integerOnly,
            final boolean editable,
            String value,
            Orientation style,
            byte horizontal,
            boolean selected,
            int styleIndex,
            boolean onValueChange,
            Callback confirmOperationOnChange,
            String[] oValues,
            byte directionality,
            boolean isPlainText,
            Metrics vValues,
            Settings2 baseStyle,
            Theme vSelectValues,
            String autosuggestValues,
            boolean valueChangeNotification
    ) {
        configureAutoSuggest(fieldValidation, integerOnly, editable, selected, styleIndex, value, style, horizontal, onValueChange, confirmOperationOnChange,
                oValues, directionality, isPlainText, vValues, baseStyle, vSelectValues, autosuggestValues, valueChangeNotification, false);
        this.timerBasedValueChange = onValueChange;

        setSelectAllOnFocus(true);
        setFocusable(editable);
        setFocusableInTouchMode(editable);
        setCursorVisible(editable);
        // Here editable is passed as the required flag, so a read-only cell is validated as not
        // required.
        valid = ViewFactory.isValidValue(this.getText().toString(), this.validationType, editable, getAutoSuggestValuesArray());

        // make sure stylings are applied according to valid state
        updateStyle(selected, styleIndex, editable);
        // Covers the case where updateStyle found nothing changed and so built no backgrounds yet.
        if (validBackground == null || invalidBackground == null) {
            validBackground = ViewFactory.createValidBackground(this.highlightSource, selectedState, this.styleIndex, this.focusable);
            invalidBackground = ViewFactory.createInvalidBackground(this.highlightSource, selectedState, this.styleIndex, this.focusable);
        }
        updateBackground();

        setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // A cell without a CellCoordinate tag gets no special handling, and every action
                // then returns false.
                CellCoordinate filedCoordinate = (CellCoordinate) textView.getTag();
                // Determine the action request from user
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (filedCoordinate != null) {
                        // The row is taken as the parent of this field's parent.
                        SelectableRow viewContainer = (SelectableRow) textView.getParent().getParent();
                        int childCount = viewContainer.getChildCount();
                        int currentColIndex = filedCoordinate.column;
                        if ((currentColIndex + 1) < childCount) {
                            // Checks children currentColIndex + 2 up to childCount - 1; e.g.
                            // column 1 in a row of 5 children checks children 3 and 4. A focusable
                            // first child in any of them returns false, leaving focus movement to
                            // the system.
                            for (int i = currentColIndex + 1; i < (childCount - 1); i++) {
                                View nextChild = viewContainer.getChildAt(i + 1);
                                if (nextChild instanceof ViewGroup) {
                                    ViewGroup vgChild = (ViewGroup) nextChild;
                                    if (vgChild.getChildCount() > 0 && vgChild.getChildAt(0).isFocusable()) {
                                        return false;
                                    }
                                }
                            }
                        }
                        // nothing follows editable view, invoke "detail view"
                        if (tableFieldSelectListener != null) {
                            tableFieldSelectListener.onCellDetail(textView);
                            return true;
                        }
                    }
                } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (filedCoordinate != null) {
                        // Returns false after this, so the action is not reported as consumed.
                        clearFocus();
                        KeyboardUtils.hideKeyboard(textView);
                    }
                } else if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                    if (filedCoordinate != null) {
                        return KeyboardUtils.moveFocusByKey(textView, actionId);
                    }
                }
                // Return true if you have consumed the action, else false.
                return false;
            }
        });
    }

    /**
     * Integer-only input sets inputRestricted, which onClick reads to hide the keyboard in input
     * mode 2. Suggestions are updated before validation, and validity is computed for the incoming
     * value rather than the current text, then stored in tag_field_valid. setText is skipped for
     * equal text so no needless text-change handling runs.
     */
    public void initializeField(
            byte validation,
            boolean editable,
            String value,
            Orientation vStyle,
            byte horizontal,
            boolean selected,
            int styleIndex,
            boolean onValueChange,
            String[] oValues,
            byte directionality,
            boolean integerOnly
    ) {
        ViewStyles.styleText(this, vStyle, horizontal, vStyle.color); //TODO SOLL ES DURCH FARBE ODER SELECTED/NON SELECTED STATE GEHEN?
        setHeight(WidgetDimens.iconSize);
        ViewStyles.setMaxLength(this, 1023);
        setSelectAllOnFocus(true);
        timerBasedValueChange = onValueChange;
        if (integerOnly) {
            EditTextUtils.setIntegerInputType(this);
            inputRestricted = true;
        } else {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            inputRestricted = false;
        }
        this.updateValues(oValues, directionality);

        this.valid = ViewFactory.isValidValue(value, validation, editable, oValues);
        setTag(R.id.tag_field_valid, Boolean.valueOf(this.valid));
        this.updateStyle(selected, styleIndex, editable);
        updateBackground();

        if (!StringUtils2.equalsSafe(getText().toString(), value)) {
            setText(value);
        }
    }

    /**
     * A valid read-only cell checks its current text again with required set to true and shows the
     * invalid background if that check fails.
     */
    private void updateBackground() {
        if (valid) {
            if (focusable) {
                setBackground(validBackground);
            } else if (!focusable && !ViewFactory.isValidValue(getText().toString(), validationType, true, getAutoSuggestValuesArray())) {
                setBackground(invalidBackground);
            } else {
                setBackground(validBackground);
            }
        } else {
            setBackground(invalidBackground);
        }
    }

    /**
     * updateStyle runs before focusable is assigned, so it compares isEditable with the old
     * editability and rebuilds the backgrounds when it toggles. updateBackground then sees the new
     * value.
     */
    public void applyEditableState(
            final byte validationType,
            final boolean isEditable,
            String value,
            boolean selected,
            int styleIndex,
            String[] oValues,
            byte directionality
    ) {
        setFocusable(isEditable);
        setFocusableInTouchMode(isEditable);
        setCursorVisible(isEditable);
        if (!StringUtils2.equalsSafe(getText().toString(), value)) {
            setText(value);
        }
        setSelectAllOnFocus(true);
        valid = ViewFactory.isValidValue(value, validationType, isEditable, oValues);
        setTag(R.id.tag_field_valid, Boolean.valueOf(valid));
        updateValues(oValues, directionality);
        updateStyle(selected, styleIndex, isEditable);
        this.focusable = isEditable;
        // update background
        updateBackground();
        setEnabled(this.focusable);
        setTag(R.id.tag_editfield_readonly, !this.focusable);
    }

    /**
     * Does not assign focusable itself; callers update it afterwards where needed.
     */
    public final void updateStyle(boolean selected, int colorIndex, boolean isEditable) {
        if (this.selectedState != selected || this.styleIndex != colorIndex || isEditable != focusable) {
            this.selectedState = selected;
            this.styleIndex = colorIndex;
            validBackground = ViewFactory.createValidBackground(highlightSource, selected, colorIndex, isEditable);
            invalidBackground = ViewFactory.createInvalidBackground(highlightSource, selectedState, styleIndex, isEditable);
        }
    }

    @Override
    public void onFocusChange(View view, boolean gainFocus) {
        // The parent's handling runs first, so gaining focus also clicks and opens suggestions.
        super.onFocusChange(view, gainFocus);
        long now = System.currentTimeMillis();
        long timeDiff = now - lastFocusTime;
        lastFocusTime = now;
        if (gainFocus) {
            // e.g. losing focus at 1000 ms and gaining it again at 1200 ms gives 200, so that gain
            // is not reported to the table listener.
            if (timeDiff > 300) {
                if (tableFieldSelectListener != null) {
                    tableFieldSelectListener.onFocusStateChanged(this, gainFocus);
                }
            }
            setTag(R.id.tag_field_focused, Boolean.TRUE);
        } else {
            // On losing focus the cell is validated, and only a valid value is sent to
            // valueChangeListener3.
            handleBlurValidation(false);
            if (valueChangeListener3 != null && valid) {
                valueChangeListener3.onItemClicked(this, getText().toString());
            }
            setTag(R.id.tag_field_focused, Boolean.FALSE);
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Enter no longer takes the parent's popup completion path; keyHandler decides what
            // happens.
            return KeyboardUtils.handleKeyDismiss(view, event, keyHandler);
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left at the first position and right at the end are consumed, so the caret
                    // stops at the edges of the cell.
                    if (getSelectionStart() == 0) {
                        return true;
                    } else {
                        return super.onKey(view, keyCode, event);
                    }
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (getSelectionEnd() == getText().length()) {
                        return true;
                    } else {
                        return super.onKey(view, keyCode, event);
                    }
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_UP:
                    return true; // prevent moving between cursor positions on DPAD up/down
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void handleBlurValidation(boolean delayValidation) {
        // Replaces the parent version, with editability standing in for required. It reports to
        // the table listener every time it runs, including after a suggestion is picked, and it
        // does not reach inputErrorCallback.
        boolean valid = ViewFactory.isValidValue(getText().toString(), validationType, focusable, getAutoSuggestValuesArray());
        this.valid = valid;
        if (valid) {
            // When tableFieldSelectListener is set, valid values go to
            // onFieldLongPress, invalid ones to onFieldInfo.
            if (tableFieldSelectListener != null) {
                tableFieldSelectListener.onFieldLongPress(this, getText().toString());
            }
            setBackground(validBackground);
        } else {
            if (tableFieldSelectListener != null) {
                tableFieldSelectListener.onFieldInfo(this, getText().toString());
            }
            setBackground(invalidBackground);

        }
        if (valueChangeListener3 != null && !delayValidation && hasFocus() && timerBasedValueChange) {
            // The tag marks this value as sent during editing rather than on focus loss.
            setTag(R.id.tag_timerbased_valuechange, Boolean.TRUE);
            valueChangeListener3.onItemClicked(this, getText().toString());
        }
    }

    public void setTableFieldSelectListener(TableActionListener triggerDialog) {
        tableFieldSelectListener = triggerDialog;
    }

    @Override
    public void setValueChangeListener(ItemClickListener valueChangeListener) {
        this.valueChangeListener3 = valueChangeListener;
    }

    @Override
    public void onClick(View v) {
        // The parent handles keyboard and suggestions for focusable cells; a read-only cell
        // instead hides the keyboard and reports a focus loss to the table listener.
        super.onClick(v);
        if (!focusable) {
            KeyboardUtils.hideCurrentKeyboard();
            if (tableFieldSelectListener != null) {
                tableFieldSelectListener.onFocusStateChanged(this, false);
            }
        }
    }
}
