/*
 * A single-line search field that reports its text to a value-change listener after typing pauses,
 * rewrites the decimal separator for decimal field types, and shows a right-hand clear icon that
 * empties the field when touched. setup must run first: it fixes the field type, input type, icon
 * and listeners, and it registers the text watcher last. Each edit passes through
 * beforeTextChanged, onTextChanged and afterTextChanged, which share the textEmpty flag.
 * afterTextChanged posts delayed messages to msgHandler so that only the last edit in a burst is
 * reported, while emptying the field reports an empty string at once.
 */
package app.table.field.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.layout.style.Settings2;
import app.synevel.screen.Callback;
import app.ui.form.group.ItemClickListener;
import app.ui.input.EditTextUtils;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;
import app.util.ByteUtils;

import image.header.view.ViewFactory;

import com.zenlaro.client.android.ui.commons.edittext.CustomEditText;

import image.header.StringUtils2;

public class SearchEditText2 extends CustomEditText implements TextWatcher, View.OnFocusChangeListener, View.OnKeyListener {
    public Callback callback;
    /**
     * Right-hand drawable used both for display and for the touch hit box; setCompoundDrawables
     * keeps it pointing at the latest non-null right drawable, and it stays set after the icon is
     * hidden.
     */
    public Drawable clearIcon;
    /**
     * Field type code from setup; it picks the input type and, through ByteUtils.isDecimalType,
     * the separator handling in afterTextChanged and getSearchValue.
     */
    public byte fieldType;
    public ItemClickListener valueChangeListener;
    /**
     * When true, a touch on the clear icon is turned into a cancel and not passed on to the
     * EditText; setup sets it to true.
     */
    public boolean consumeEvent = false;
    /**
     * Pixels added on every side of the clear icon's hit box in onTouchEvent.
     */
    public int clickTolerance = 5;
    /**
     * True while the field holds no text; onTextChanged and beforeTextChanged set it, and
     * afterTextChanged reads it to choose between a delayed and an immediate report.
     */
    public boolean textEmpty = true;
    public SearchFocusListener focusListener;
    /**
     * Delivers delayed reports on the looper of the thread that created the view; message code 1
     * carries the field text in obj.
     */
    public final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Only code 1 is posted, by afterTextChanged; a message removed before its delay ends
            // is never delivered, which is how earlier keystrokes are dropped.
            if (message.what == 1) {
                SearchEditText2 searchField = SearchEditText2.this;

                if (searchField.valueChangeListener != null)
                    searchField.valueChangeListener.onItemClicked(searchField, (String) message.obj);
            }
        }
    };

    public SearchEditText2(Context context) {
        super(context);
    }

    private void setClickTolerance(int tolerance) {
        clickTolerance = tolerance;
    }

    private void setConsumeEvent(boolean consume) {
        consumeEvent = consume;
    }

    @Override
    public void afterTextChanged(Editable text) {
        // For decimal types, text containing the separator returned by ViewFactory.getComma is
        // rewritten with ViewFactory.replaceComma.
        if (ByteUtils.isDecimalType(fieldType)) {
            if (text != null) {
                int indexOfDot = text.toString().indexOf(ViewFactory.getComma());

                if (indexOfDot > -1) {
                    // The watcher is detached during the rewrite because setText would otherwise
                    // call afterTextChanged again from inside itself; it is added back right
                    // after.
                    removeTextChangedListener(this);

                    // setText resets the caret, so its index is saved here and put back after the
                    // rewrite.
                    int selectionStart = getSelectionStart();

                    setText(ViewFactory.replaceComma(getText().toString()));
                    setSelection(selectionStart);
                    addTextChangedListener(this);
                }
            }
        }

        // Notify the listener after a typing pause; a single character waits longer
        if (!textEmpty) {
            // Cancelling the pending message first means only the last edit in a burst is
            // reported.
            msgHandler.removeMessages(1);

            // The message holds the text as it is after any separator rewrite above.
            Message msg = Message.obtain(msgHandler, 1, getText().toString());

            // One character waits 1500 ms and anything longer 750 ms; for example "a" followed
            // within 1500 ms by "ab" drops the first message and posts "ab" for 750 ms later.
            if (text != null && (text.toString().length() == 1)) {
                msgHandler.sendMessageDelayed(msg, 1500);
            } else {
                msgHandler.sendMessageDelayed(msg, 750);
            }
        } else {
            // An emptied field is reported at once with an empty string, and any delayed report of
            // the old text is cancelled so it cannot arrive afterwards.
            msgHandler.removeMessages(1);

            if (valueChangeListener != null) {
                valueChangeListener.onItemClicked(this, "");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        // If the field is still empty before this edit, the edit is about to add text, so the
        // clear icon is shown; onTextChanged then sets textEmpty from the result.
        if (getText().toString().length() == 0) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
            textEmpty = true;
        }
    }

    /**
     * The watcher is registered at the end of this method, so setting initialValue here triggers
     * no report.
     */
    public void setup(byte type, String initialValue, Settings2 joinParam, Callback callback) {
        fieldType = type;

        setSingleLine(true);
        setFocusable(true);
        setOnFocusChangeListener(this);
        setOnKeyListener(this);
        this.callback = callback;

        // The clear icon is built from the Bitmap returned by joinParam.getJoin.
        Bitmap joinIcon = joinParam.getJoin();

        clearIcon = ViewStyles.createBitmapDrawable(joinIcon, true);

        // A non-blank initial value shows the clear icon and clears textEmpty; a blank one leaves
        // the field empty and without an icon.
        if (!StringUtils2.isBlank(initialValue)) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
            setText(initialValue);
            textEmpty = false;
        }

        // Input is capped at 255 characters, and consumeEvent is turned on so touches on the clear
        // icon are swallowed.
        ViewStyles.setMaxLength(this, 255);
        setConsumeEvent(true);

        ViewStyles.setImeAction(this, 6);
        setCompoundDrawablePadding(WidgetDimens.iconPadding);
        // The switch below runs after this call and sets the input type again for each field type.
        EditTextUtils.setInputTypeForKeyboard(this, type);

        // Type 1 gets capitalised email text, 2, 16, 35 and 36 integer input, 3 phone, 4 URI text,
        // 5 and 15 decimal input, 7 password text, and any other value capitalised plain text.
        switch (type) {
            case 1:
                setInputType(InputType.TYPE_CLASS_TEXT       |
                             InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                             InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case 2:
                EditTextUtils.setIntegerInputType(this);
                break;
            case 3:
                setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 4:
                setInputType(InputType.TYPE_CLASS_TEXT       |
                             InputType.TYPE_TEXT_VARIATION_URI);
                break;
            case 5:
                EditTextUtils.setDecimalInputType(this);
                break;
            case 7:
                setInputType(InputType.TYPE_CLASS_TEXT |
                             InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case 15:
                EditTextUtils.setDecimalInputType(this);
                break;
            case 16:
            case 35:
            case 36:
                EditTextUtils.setIntegerInputType(this);
                break;
            default:
                setInputType(InputType.TYPE_CLASS_TEXT |
                             InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        }

        setCursorVisible(true);

        addTextChangedListener(this);
    }

    /**
     * setText("") goes through the watcher, which reports an empty string at once; the icon is
     * removed only after it, because beforeTextChanged re-adds it when the field was already
     * empty.
     */
    public void clearText() {
        setText("");
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Decimal types return the text with every comma turned into a dot, e.g. "3,5" becomes "3.5";
     * other types return the text unchanged.
     */
    public String getSearchValue() {
        if (ByteUtils.isDecimalType(this.fieldType)) {
            return getText().toString().replace(",", ".");
        }

        return getText().toString();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus notifies focusListener when one is set.
        if (hasFocus && this.focusListener != null) {
            focusListener.onSearchFocused();
        }

        // If the text field has no contents, remove the clear icon when focus is lost
        if (!hasFocus && StringUtils2.isBlank(getText().toString())) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Key navigation is only handled outside touch mode
        if (view.isInTouchMode()) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // DPAD_DOWN moves focus to the next view below within ViewFactory.getFocusRoot and
                // consumes the key, even when no such view exists.
                View nextDownView = FocusFinder.getInstance().findNextFocus(ViewFactory.getFocusRoot(this),
                        this,
                        View.FOCUS_DOWN);

                if (nextDownView != null) {
                    nextDownView.requestFocus();
                }

                return true;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                // ACTION_UP is received as well for the same selection
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                } else {
                    // On key down with the caret at index 0, focus moves to the next view on the
                    // left; otherwise returning false lets the EditText move the caret.
                    int selectionStart = this.getSelectionStart();

                    if (selectionStart == 0) {
                        View nextLeftView = FocusFinder.getInstance().findNextFocus(ViewFactory.getFocusRoot(this),
                                this,
                                View.FOCUS_LEFT);

                        if (nextLeftView != null) {
                            nextLeftView.requestFocus();
                        }

                        return true;
                    } else {
                        return false;
                    }
                }

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // ACTION_UP is received as well for the same selection
                if(event.getAction() == KeyEvent.ACTION_UP){
                    return true;
                }
                else {
                    // The mirror case: only with the selection end at the text length, e.g. 5 in a
                    // five-character text, does focus move right.
                    int selectionEnd = this.getSelectionEnd();

                    if (selectionEnd == getText().length()) {

                        View nextRightView = FocusFinder.getInstance()
                                .findNextFocus(ViewFactory.getFocusRoot(this), this, View.FOCUS_RIGHT);

                        if (nextRightView != null) {
                            nextRightView.requestFocus();
                        }

                        return true;
                    } else {
                        return false;
                    }
                }

            // DPAD_UP is left to default handling.
            case KeyEvent.KEYCODE_DPAD_UP:
                return false;

            case KeyEvent.KEYCODE_ENTER:
                // Enter goes to KeyboardUtils.handleKeyDismiss with the callback stored by setup.
                return KeyboardUtils.handleKeyDismiss(view, event, this.callback);
        }

        return false;
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // textEmpty becomes true only when the change starts at 0, inserts nothing and leaves the
        // text empty, as when the whole text is deleted; any other change sets it false.
        textEmpty = start == 0 && count == 0 && getText().toString().length() == 0;
    }

    // On touch down in the clear icon area, widened by the click tolerance, the text is cleared
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Intercept touch down event, and consume if set up
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Event coordinates are relative to this view, the same space as the hit box below.
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Clearing is gated on non-blank text, since clearIcon stays set after the icon is
            // hidden.
            if (clearIcon != null && !StringUtils2.isBlank(getText().toString())) {
                Rect bounds = clearIcon.getBounds();
                // The hit box is in view coordinates and spans the icon, which ends at the right
                // padding, widened by clickTolerance. For example, width 400, icon 48 and
                // tolerance 5 give x from 347 to 405, both minus paddingRight.
                int left = getRight() - getLeft() - getPaddingRight() - bounds.width() - this.clickTolerance;
                int right = getRight() - getLeft() - getPaddingRight() + this.clickTolerance;
                int top = getPaddingTop() - this.clickTolerance;
                int bottom = getHeight() - getPaddingBottom() + this.clickTolerance;

                if (x >= left && x <= right && y >= top && y <= bottom) {
                    // On a hit the field takes focus and is emptied, any pending delayed report is
                    // dropped, and the listener gets an empty string.
                    requestFocus();
                    setText("");
                    msgHandler.removeMessages(1);

                    if (this.valueChangeListener != null) {
                        this.valueChangeListener.onItemClicked(this, "");
                    }

                    if (this.consumeEvent) {
                        // Turning the event into a cancel and returning false means
                        // super.onTouchEvent never handles this down event.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        return false;
                    }
                }
            }
        }

        // Touches outside the hit box, touches while the text is blank, and hits with consumeEvent
        // off all go to the EditText.
        return super.onTouchEvent(event);
    }


    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Any non-null right drawable becomes the clear icon; a null right drawable hides it but
        // keeps clearIcon, which beforeTextChanged can show again later.
        if (right != null) {
            clearIcon = right;
        }

        super.setCompoundDrawables(left, top, right, bottom);
    }

    public void setSearchFieldFocusListener(SearchFocusListener listener) {
        focusListener = listener;
    }

    public void setValueChangeListener(ItemClickListener listener) {
        valueChangeListener = listener;
    }
}
