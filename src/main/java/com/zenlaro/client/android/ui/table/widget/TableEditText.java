/*
 * Provides the editable text field used for a table cell, built on ValidatedEditText. initialize
 * wires listeners and the editor-action handler once, while bindField and bindValue rebind the
 * field to a cell's text, type and highlight. ViewFactory.isValidValue sets valid, and that flag
 * chooses between two state-list backgrounds cached by cacheBackgrounds for the current highlight
 * and focusability. Focus, blur validation and clicks report to tableFieldSelectListener and
 * valueChangeListener4. D-pad keys move focus to neighbouring cells when the caret is at an edge,
 * and Tab or IME Next move to the next cell through the CellCoordinate stored in the view tag.
 * Scan results replace the whole text.
 */
package com.zenlaro.client.android.ui.table.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.camera3.ClientProxy;
import app.barcode2.ScanCallback;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.synevel.screen.Callback;
import app.table.dialogs.CellCoordinate;
import app.table.dialogs.TableActionListener;
import app.ui.form.group.ItemClickListener;
import app.ui.edittext.ValidatedEditText;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;

public class TableEditText extends ValidatedEditText implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, ScanCallback {

    /**
     * handleBlurValidation and onFocusChange call this without a null check, so it has to be set
     * before either runs.
     */
    public TableActionListener tableFieldSelectListener;
    public ItemClickListener valueChangeListener4;

    public boolean valueChangeEnabled = false;

    public StateListDrawable normalBackground;

    public StateListDrawable errorBackground;

    /**
     * cachedFlag and cachedIndex, together with the inherited focusable flag, form the key of the
     * cached backgrounds; they start at false and -1.
     */
    public boolean cachedFlag = false;

    public int cachedIndex = -1;

    public TableEditText(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    @Override
    public void handleBlurValidation(boolean initial) {
        // The assignment updates valid itself; a passing value is reported through
        // onFieldLongPress and a failing one through onFieldInfo, each with the current text.
        if (valid = ViewFactory.isValidValue(getText().toString(), validationType, focusable, null)) {
            tableFieldSelectListener.onFieldLongPress(this, getText().toString());
            setBackground(normalBackground);

        } else {
            tableFieldSelectListener.onFieldInfo(this, getText().toString());
            setBackground(errorBackground);
        }
        // The value-change listener fires only for a non-initial check while the field has focus
        // and value change is enabled, and the view is tagged tag_timerbased_valuechange first.
        if (valueChangeListener4 != null && !initial && hasFocus() && valueChangeEnabled) {
            setTag(R.id.tag_timerbased_valuechange, true);
            valueChangeListener4.onItemClicked(this, getText().toString());
        }
    }

    public final void cacheBackgrounds(final boolean selected, final int selectedColor, final boolean viewFocusable) {
        // The drawables are rebuilt only when the selected flag, the color or the focusability
        // differs from the cached key. The focusable part is compared against the inherited field,
        // which this method does not store.
        if (!(cachedFlag == selected && cachedIndex == selectedColor && viewFocusable == focusable)) {
            this.cachedFlag = selected;
            this.cachedIndex = selectedColor;
            normalBackground = ViewFactory.createValidBackground(highlightSource, cachedFlag, cachedIndex, viewFocusable);
            errorBackground = ViewFactory.createInvalidBackground(highlightSource, cachedFlag, cachedIndex, viewFocusable);
        }
    }

    /**
     * A valid, non-focusable field is checked again as if active, so text that only passes because
     * the field is inactive still gets the error background; an invalid field always gets it.
     */
    public final void refreshBackground() {
        if (valid) {
            if (focusable) {
                setBackground(normalBackground);
            } else if (!focusable && !ViewFactory.isValidValue(getText().toString(), validationType, true, null)) {
                setBackground(errorBackground);
            } else {
                setBackground(normalBackground);
            }
        } else {
            setBackground(errorBackground);
        }
    }

    public void initialize(byte valueType, boolean mandatory, boolean active, String description, Orientation orientation, byte alignment,
                           boolean highlighted, int highlightColor, boolean valueChangeEnabled, Callback handlerCallback4,
                           Metrics metrics, Settings2 iconProvider, String text, boolean validate) {
        configure(valueType, mandatory, active, description, orientation, alignment, handlerCallback4, metrics, iconProvider, text, validate);
        this.valueChangeEnabled = valueChangeEnabled;
        addTextChangedListener(this);
        setOnFocusChangeListener(this);
        setSelectAllOnFocus(true);
        setOnClickListener(this);
        setFocusable(active);
        setFocusableInTouchMode(active);
        setCursorVisible(active);

        InputMethodManager inputManger = (InputMethodManager) ClientProxy.getInstance().activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Validity is taken from the text already in the field after configure, using active as
        // the focusable argument.
        valid = ViewFactory.isValidValue(getText().toString(), validationType, active, null);
        cacheBackgrounds(highlighted, highlightColor, active);
        // The cache can skip building, e.g. with highlighted false, highlightColor -1 and active
        // equal to focusable, which leaves both drawables null; this builds them from the cached
        // key instead.
        if (normalBackground == null || errorBackground == null) {
            normalBackground = ViewFactory.createValidBackground(highlightSource, cachedFlag, cachedIndex, focusable);
            errorBackground = ViewFactory.createInvalidBackground(highlightSource, cachedFlag, cachedIndex, focusable);
        }
        refreshBackground();
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textField, int actionId, KeyEvent event) {
                // The IME actions work only when the tag holds a CellCoordinate. Next moves to the
                // next cell, Done clears focus and hides the keyboard but still returns false, and
                // Previous moves focus backwards.
                CellCoordinate cellCoordinate = (CellCoordinate) textField.getTag();
                if (actionId == EditorInfo.IME_ACTION_NEXT && cellCoordinate != null) {
                    return ViewFactory.moveToNextCell(textField, cellCoordinate, tableFieldSelectListener);
                } else if (actionId == EditorInfo.IME_ACTION_DONE && cellCoordinate != null) {
                    clearFocus();
                    KeyboardUtils.hideKeyboard(textField);
                } else if (actionId == EditorInfo.IME_ACTION_PREVIOUS && cellCoordinate != null) {
                    return KeyboardUtils.moveFocusByKey(textField, actionId);
                }
                return false;
            }
        });
    }

    public void bindField(byte type, boolean active, String text, Orientation orientation, byte alignment,
                          boolean selected, int selectedColor, boolean editable) {
        ViewStyles.styleText(this, orientation, alignment, orientation.color);
        setHeight(WidgetDimens.iconSize);
        // Input is capped at 1023 characters.
        ViewStyles.setMaxLength(this, 1023);
        setSelectAllOnFocus(true);
        valueChangeEnabled = editable;
        // Validity comes from the new text rather than the field's current content and is also
        // stored in tag_field_valid.
        valid = ViewFactory.isValidValue(text, type, active, null);
        setTag(R.id.tag_field_valid, valid);
        cacheBackgrounds(selected, selectedColor, active);
        refreshBackground();
        // setText runs only when the text differs, which avoids firing this TextWatcher and
        // resetting the selection for an unchanged value.
        if (!StringUtils2.equalsSafe(getText().toString(), text)) {
            setText(text);
        }
    }

    public void bindValue(byte type, boolean active, String text, boolean selected, int selectedColor) {
        setFocusable(active);
        setFocusableInTouchMode(active);
        setCursorVisible(active);
        if (!StringUtils2.equalsSafe(getText().toString(), text)) {
            setText(text);
        }
        setSelectAllOnFocus(true);
        valid = ViewFactory.isValidValue(text, type, active, null);
        setTag(R.id.tag_field_valid, valid);
        cacheBackgrounds(selected, selectedColor, active);
        // refreshBackground and cacheBackgrounds above still see the previous focusable value,
        // because it is assigned only here.
        refreshBackground();
        focusable = active;
    }

    @Override
    public void onResultWithoutImage(final String codeContent) {
        // post runs the update on the view's UI thread, so the scan callback may arrive on any
        // thread; selecting all lets the next input replace the scanned value.
        post(new Runnable() {
            @Override
            public void run() {
                setText(codeContent);
                selectAll();
            }
        });
    }

    @Override
    public void onResultWithImage(String codeContent, Bitmap thumb) {
        //nothing to do here
    }

    @Override
    public void onClick(View v) {
        // Tapping a non-focusable cell hides the keyboard and reports the field as unfocused.
        if (!focusable) {
            KeyboardUtils.hideCurrentKeyboard();
            if (tableFieldSelectListener != null) {
                tableFieldSelectListener.onFocusStateChanged(this, false);
            }
        }
            getText().toString();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        getClass().getSimpleName();
        getText().toString();
        view.isInTouchMode();
        // tag_field_focused records the latest focus state for other code to read.
        setTag(R.id.tag_field_focused, hasFocus);
        if (hasFocus) {
            // Selecting all is delayed 200 ms so that it runs after the current event handling.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectAll();
                }
            }, 200);
            // The row index is read from tag_table_row_idx, which must hold an Integer.
            tableFieldSelectListener.onRowFocused((Integer) getTag(R.id.tag_table_row_idx));
        } else {
            // On focus loss the caret returns to the start, and the value-change listener is
            // called whether or not valueChangeEnabled is set.
            setSelection(0);

            if (null != valueChangeListener4) {
                valueChangeListener4.onItemClicked(this, getText().toString());
            }
        }
        super.onFocusChange(view, hasFocus);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        View nextView;
        CellCoordinate cellCoordinate;
        event.toString();
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                return KeyboardUtils.handleKeyDismiss(v, event, keyHandler);
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // ACTION_UP is consumed for every arrow and Tab key, so focus moves only once, on
                // key down.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                // Focus leaves only when the caret is at position 0; a view tagged tag_field_dummy
                // is not focused, yet the key is still consumed.
                if (getSelectionStart() == 0) {
                    nextView = FocusFinder.getInstance().findNextFocus(ViewFactory.getFocusRoot(this), this, FOCUS_LEFT);
                    if (nextView != null) {
                        Object o = nextView.getTag(R.id.tag_field_dummy);
                        if (o == null){
                            nextView.requestFocus();
                        }
                    }
                    return true;
                } //else we perform default behaviour: navigating left within the text
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                // With text "abc" and the caret at 3, focus moves right; with the caret at 1 the
                // case breaks and super moves the caret inside the text.
                if (getSelectionEnd() == getText().length()) {
                    nextView = FocusFinder.getInstance().findNextFocus(ViewFactory.getFocusRoot(this), this, FOCUS_RIGHT);
                    if (nextView != null) {
                        nextView.requestFocus();
                    }
                    return true;
                } //else we perform default behaviour: navigating right within the text
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                nextView = FocusFinder.getInstance().findNextFocus(ViewFactory.getFocusRoot(this), this, FOCUS_UP);
                if (nextView != null) {
                    nextView.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                nextView = FocusFinder.getInstance().findNextFocus(ViewFactory.getFocusRoot(this), this, FOCUS_DOWN);
                if (nextView != null) {
                    nextView.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_TAB:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                // Tab reads the CellCoordinate from v; without one it breaks and falls back to
                // super.onKey.
                cellCoordinate = (CellCoordinate) v.getTag();

                if (cellCoordinate != null) {
                    return ViewFactory.moveToNextCell(v, cellCoordinate, tableFieldSelectListener);
                }
                break;
            default:
                // Other keys return false without reaching super.onKey.
                return false;
        }
        return super.onKey(v, keyCode, event);
    }

    public void setTableFieldSelectListener(TableActionListener tableActionListener) {
        this.tableFieldSelectListener = tableActionListener;
    }

    @Override
    public void setValueChangeListener(ItemClickListener valueChangeListener) {
        this.valueChangeListener4 = valueChangeListener;
    }
}
