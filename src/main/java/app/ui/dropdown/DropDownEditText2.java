/*
 * Shows a field whose value can only be picked from a fixed list of answers, not typed. Clicks,
 * touches and the centre or space key open a SelectionDialog built from answerItems, and the
 * dialog reports the chosen row back to onItemClick, which stores the text in dropDownValue and
 * the row in selectedIndex. initialize fills answerItems from the ClientAnswer array and
 * preselects a flagged answer; the constructor sets iconSource before calling it because
 * initialize reads the icon from it. Left and right D-pad keys step through the answers while the
 * dialog is closed, and onLayout re-ellipsizes dropDownValue to the current width. The field is
 * invalid while it is required and nothing is selected.
 */
package app.ui.dropdown;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.synevel.screen.Callback;
import app.ui.dialog.SelectionDialog;
import app.ui.form.group.Executable;
import app.ui.form.group.InputErrorCallback;
import app.ui.form.group.RequiredCheck;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import app.ui.list.ListItemClickListener;
import app.ui.list.ListItem;
import app.ui.widget.WidgetDimens;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Theme;
import app.resources.ImageSpec;
import app.wire.survey.ClientAnswer;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.commons.edittext.CustomEditText;

import java.util.ArrayList;
import java.util.List;

public abstract class DropDownEditText2 extends CustomEditText implements Executable, RequiredCheck, ListItemClickListener, View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, View.OnTouchListener {
    /**
     * Supplies the anchor bitmap that initialize places at the right end of the field.
     */
    public final Settings2 iconSource;
    public final Metrics answerProvider;
    /**
     * Handed to KeyboardUtils.handleKeyDismiss when Enter is released while no dialog is showing.
     */
    public Callback keyHandler;
    public boolean required;
    public String title;
    /**
     * Full text of the current answer, or an empty string when none is chosen; the displayed text
     * may be an ellipsized copy, so read this value rather than getText().
     */
    public String dropDownValue;
    public boolean editable;
    /**
     * Index into answerItems of the current answer; -1 means nothing is selected, which isInvalid
     * and the D-pad handlers rely on.
     */
    public int selectedIndex;

    public List<OptionItem> answerItems;
    /**
     * Last dialog opened by showDropDown; it stays set after the dialog closes, which is why the
     * key handlers also test isShowing().
     */
    public SelectionDialog dropDownDialog;

    /**
     * Optional; after each selection it is called with the view index stored in the
     * R.id.tag_view_index tag.
     */
    public InputErrorCallback inputErrorCallback;
    /**
     * Styling source for the dialog; its footer is also passed to every list row.
     */
    public Theme dialogData;

    public DropDownEditText2(Context context, String title, Orientation alignment, byte style, String color, ClientAnswer[] answers,
                             boolean required, boolean editable, Orientation textStyle, byte justification, int italics, Callback keyHandler,
                             Metrics answerProvider, Settings2 iconSource, Theme dialogData, String textSizeScale, boolean backgroundShapeFill) {
        // The view is built under the ThemeLight style instead of the caller's own theme.
        super(new ContextThemeWrapper(context, R.style.ThemeLight));
        this.selectedIndex = -1;
        this.iconSource = iconSource;
        this.answerProvider = answerProvider;
        this.keyHandler = keyHandler;
        this.dialogData = dialogData;

        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setSingleLine(true);
        // With no key listener typed characters are not inserted, so the text changes only through
        // setText calls in this class.
        setKeyListener(null);
        setCursorVisible(false);
        setOnTouchListener(this);
        setClickable(true);
        setOnClickListener(this);
        setCompoundDrawablePadding(WidgetDimens.iconPadding);
        initialize(title, alignment, style, color, answers, required, editable,
                textStyle, justification, italics, textSizeScale, backgroundShapeFill);
    }

    @Override
    public void onItemClick(final int position, final Object hint) {
        // The null check covers calls from the D-pad handlers made before any dialog was ever
        // opened.
        if (dropDownDialog != null) {
            dropDownDialog.cancel();
        }
        // The position indexes answerItems directly, because showDropDown builds one row per
        // answer in the same order.
        dropDownValue = answerItems.get(position).source.answerText.toString();
        // Text width is the measured width minus twice the left padding, the right padding and the
        // TIER2 image size scaled by display density; for example 400 px wide, 16 px paddings and
        // a 48 px image leave 400 - 32 - 16 - 48 = 304 px.
        setText(ViewFactory.ellipsize(this, getMeasuredWidth() - getPaddingLeft() * 2 -
                getPaddingRight() -
                ImageSpec.TIER2.scaled(getResources().getDisplayMetrics().density), dropDownValue));
        selectedIndex = position;
        
        if (inputErrorCallback != null) {
            Integer viewIndex = (Integer) getTag(R.id.tag_view_index);
            if (viewIndex != null) {
                inputErrorCallback.onInputError(viewIndex);
            }
        }
        
        // Without a hardware keyboard focus is dropped after a pick; with one the field keeps
        // focus, so the D-pad keys handled in onKey still reach it.
        if (!KeyboardUtils.hasHardKeyboard(getContext())) {
            clearFocus();
        }
    }

    @Override
    public void execute() {
        // After 200 ms, and only if the field does not already have focus, it is focused and its
        // click listener fired, which opens the dialog when editable.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hasFocus()) {
                    requestFocus();
                    callOnClick();
                }
            }
        }, 200);
    }

    @Override
    public boolean isInvalid() {
        // A required field with no answer chosen is invalid; optional fields are never invalid
        // here.
        return required && selectedIndex == -1;
    }

    /**
     * Resets selection and text, then rebuilds answerItems from answers; textStyle must be
     * non-null because its color is read directly.
     */
    public void initialize(String title, Orientation alignment, byte style, String color,
                              ClientAnswer[] answers, boolean required, boolean editable, Orientation textStyle, byte justification,
                              int italics, String textSizeScale, boolean backgroundShapeFill) {
        this.editable = editable;
        this.required = required;
        this.selectedIndex = -1;
        this.title = title;
        ViewStyles.styleText(this, textStyle, justification, textStyle.color);
        setHeight(WidgetDimens.iconSize);

        // The anchor bitmap becomes the right-hand drawable, built with the editable flag.
        Bitmap drawable = iconSource.getAnchor();
        setCompoundDrawablesWithIntrinsicBounds(null, null,
                ViewStyles.createBitmapDrawable(drawable, this.editable), null);

        final int size = answers.length;
        this.answerItems = new ArrayList<OptionItem>();
        this.selectedIndex = -1; // will be set in following code block
        setText("");
        dropDownValue = "";

        // If several answers are flagged selected the loop keeps the last one; if none are,
        // selectedIndex stays -1 and the text stays empty. An empty array leaves answerItems
        // empty.
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                OptionItem item = new OptionItem(answers[i]);
                this.answerItems.add(item);

                if (item.selected) {
                    this.selectedIndex = i;
                    dropDownValue = item.source.answerText.toString();
                    setText(dropDownValue);
                }
            }
        }

        // The EditText should only be focusable if it also is directly editable.
        // Otherwise actually disable all the focus stuff for this element.
        setFocusable(this.editable);
        setFocusableInTouchMode(this.editable);
        setCursorVisible(this.editable);
        setFocusable(this.editable);
        setFocusableInTouchMode(this.editable);
        // The focus listener hides the soft keyboard whenever this field gains focus.
        setOnFocusChangeListener(this);
        setOnKeyListener(this);
        // Clearing the key listener and cursor again at the end keeps the field non-typing even
        // when editable is true; only the focus flags follow editable.
        setKeyListener(null);
        setCursorVisible(false);
    }

    /**
     * Does nothing for read-only fields. Before building rows it rewrites every item's selected
     * flag so that only selectedIndex is marked, which is the state the dialog rows receive.
     */
    public final void showDropDown() {

        if (editable) {
            final int size = answerItems.size();
            final ArrayList<ListItem> listItems = new ArrayList<ListItem>();
            for (int i = 0; i < size; i++) {
                answerItems.get(i).selected = (i == selectedIndex);

                // Rows keep the order of answerItems, so a row's position is also its answer's
                // index.
                listItems.add(new ListItem(i, answerItems.get(i).source.answerText, null, null, null, Integer.valueOf(i),
                        null, dialogData.getFooter(), (byte) 0, answerItems.get(i).selected,
                        answerItems.get(i).label)
                );
            }

            // This view is passed as the click listener, so a pick in the dialog arrives at
            // onItemClick.
            dropDownDialog = new SelectionDialog(title, (byte) 0,
                    listItems, this, dialogData);
            dropDownDialog.show();
        }
    }

    public String getDropDownValue() {
        return dropDownValue;
    }

    public int getSelectedAnswerItemIndex() {
        return selectedIndex;
    }

    @Override
    public void onClick(View v) {
        // Read-only fields ignore clicks; showDropDown checks editable again, so both entry points
        // agree.
        if (!editable) {
            return;
        }

        showDropDown();

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The soft keyboard is hidden whenever this view holds focus, since the value comes only
        // from the dialog or the D-pad.
        if (v != null && v.hasFocus()) {
            KeyboardUtils.hideKeyboard(v);
        }
    }

    /**
     * Keys are handled only outside touch mode; returning true consumes the event, false lets
     * other handlers see it.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // if we're in touch mode we must be using the mouse or touchscreen,
        // so don't affect this EditText by the key event
        if (v.isInTouchMode()) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                // Consume the key only while the list selection is at the top
                if (getListSelection() != 0) {
                    return false;
                }
                return true;
            }

            case KeyEvent.KEYCODE_DPAD_LEFT: {
                // Select the previous item in the list
                if (dropDownDialog == null || !dropDownDialog.isShowing()) {

                    // With the dialog closed, left moves to the previous answer on key down and
                    // stops at index 0; the up event is consumed too. For example selectedIndex 2
                    // becomes 1, and onItemClick(1) then re-applies the ellipsized text, value and
                    // error callback. From -1 nothing happens.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (selectedIndex > 0) {
                            selectedIndex--;
                            setText(answerItems.get(selectedIndex).source.answerText);
                            answerItems.get(selectedIndex).selected = true;
                            dropDownValue = getText().toString();
                            onItemClick(selectedIndex, null);
                        }
                    }
                    return true;
                } else {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // While the dialog is open the key moves the list selection by one instead
                        // of changing the stored answer.
                        setListSelection(getListSelection() - 1);
                    }
                    return true;
                }
            }

            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                // Select the next item in the list
                if (dropDownDialog == null || !dropDownDialog.isShowing()) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Stops at the last answer; from -1 the first press selects index 0, and
                        // with no answers nothing happens.
                        if (selectedIndex < (answerItems.size() - 1)) {
                            selectedIndex++;
                            setText(answerItems.get(selectedIndex).source.answerText);
                            answerItems.get(selectedIndex).selected = true;
                            dropDownValue = getText().toString();
                            onItemClick(selectedIndex, null);
                        }
                    }
                    return true;
                } else {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        setListSelection(getListSelection() + 1);
                    }
                    return true;
                }
            }

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_SPACE: {
                // Read-only fields let the key pass on; editable ones consume both key events but
                // open the dialog only on key up, and only if it is not already showing.
                if (!editable) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (dropDownDialog == null || !dropDownDialog.isShowing()) {
                        KeyboardUtils.hideCurrentKeyboard();
                        showDropDown();
                    }
                }
                return true;
            }
            case KeyEvent.KEYCODE_ENTER: {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (dropDownDialog == null || !dropDownDialog.isShowing()) {
                        // Enter with no dialog showing goes to the shared dismiss handling
                        // together with keyHandler.
                        return KeyboardUtils.handleKeyDismiss(v, event, keyHandler);
                    } else {
                        // Take selected element with enter and perform completion
                        selectedIndex = getListSelection();
                        performCompletion();
                        return true;
                    }
                }
                // On key down, editable fields consume Enter and read-only ones pass it on.
                if (!editable) {
                    return false;
                }
                return true;
            }

            // All other keys are left unconsumed.
            default:
                return false;
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Each layout pass rebuilds the shown text from dropDownValue using the new bounds and the
        // same width formula as onItemClick, so the text follows size changes.
        setText(ViewFactory.ellipsize(this, right - left - getPaddingLeft() * 2 - getPaddingRight() - ImageSpec.TIER2.scaled(
                getResources().getDisplayMetrics().density), dropDownValue));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On finger lift an editable field that is not focused opens the dialog through
        // performClick; returning false lets normal touch handling continue.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (editable && !isFocused()) {
                performClick();
            }
        }
        return false; // make sure that keyboard opens, etc.
    }

    public void setInputErrorCallback(InputErrorCallback callback) {
        this.inputErrorCallback = callback;
    }
}
