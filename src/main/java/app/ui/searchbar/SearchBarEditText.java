/*
 * Implements a single-line search field that reports its text to a SearchBarListener after a short
 * typing pause, shows a clear icon on the right while text is present, and can start a barcode
 * scan from a left icon. setup must be called once after construction; it sets input, icons and
 * listeners, and registers the view as its own TextWatcher, focus listener and key listener. Each
 * text change passes through beforeTextChanged, onTextChanged and afterTextChanged, which share
 * the emptyText flag and queue delayed messages on messageHandler. onTouchEvent catches taps on
 * the icons, and scan results return through the ScanCallback methods.
 */
package app.ui.searchbar;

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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.barcode2.BarcodeScanner;
import app.barcode2.ScanCallback;
import app.layout.style.Settings2;
import app.synevel.screen.Callback;
import app.ui.input.EditTextUtils;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.ui.commons.edittext.CustomEditText;

/**
 * Search bar.
 */
public class SearchBarEditText extends CustomEditText implements TextWatcher, View.OnFocusChangeListener, ScanCallback, View
        .OnKeyListener {

    /**
     * Icon on the start side, chosen in setup; when leftIconMode is set it is also the tap target
     * that starts a scan.
     */
    public Drawable leftDrawable;
    /**
     * Last non-null right drawable passed to setCompoundDrawables; it is not cleared when the
     * right icon is hidden, so the clear tap also checks that the text is not blank.
     */
    public Drawable rightDrawable;
    /**
     * Clear icon shown on the right while the field holds text, built in setup from
     * customization.getJoin().
     */
    public Drawable actionDrawable;
    /**
     * When true, a tap on either icon is rewritten to ACTION_CANCEL and consumed instead of
     * reaching the EditText.
     */
    public boolean consumeEvent = true;
    public SearchBarListener listener;
    public int clickTolerance = 5;       // To increase the click area for the drawables to right position
    public Callback keyHandler;
    /**
     * Bound to the looper of the thread that builds the view; scan results are applied through it.
     */
    public Handler uiHandler = new Handler();
    /**
     * True while the field is empty; written by beforeTextChanged and onTextChanged, and read by
     * afterTextChanged to choose between a delayed and an immediate notification.
     */
    public boolean emptyText = true;
    /**
     * Set in setup; selects which customization bitmap becomes leftDrawable and enables the scan
     * tap.
     */
    public boolean leftIconMode;
    /** A scan that this search bar started is running (its activity is open). */
    public boolean active;

    /**
     * Only creates the view; setup must follow before the field has icons, an input type or a text
     * watcher.
     */
    public SearchBarEditText(Context context) {
        super(context);
    }

    /**
     * Sets the given text and the barcode icon to the search bar.
     *
     * @param editText the EditText with the search bar attributes
     * @param text     the text to set to the EditText
     */
    public static void setTextWithIcon(SearchBarEditText editText, String text) {
        // setText runs the text watcher first, so the delayed notification for the scanned text is
        // queued before the icon is shown.
        editText.setText(text);
        editText.setActionDrawableRight(editText.actionDrawable);
    }

    /**
     * Set the drawable to the right of the text
     *
     * @param d The drawable to set.
     */
    private void setActionDrawableRight(final Drawable d) {
        // Always passes leftDrawable as the start icon, so showing or hiding the right icon keeps
        // the left one; the call ends in the setCompoundDrawables override, which records d when
        // it is non-null.
        this.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, d, null);
    }

    /**
     * Sets the click tolerance for drawable-based actions.
     *
     * @param clickTolerance click tolerance, default is 5
     */
    private void setClickTolerance(int clickTolerance) {
        this.clickTolerance = clickTolerance;
    }

    /**
     * Sets if the event should be consumed after clicking on a drawable.
     *
     * @param consumeEvent consume the event
     */
    private void setConsumeEvent(boolean consumeEvent) {
        this.consumeEvent = consumeEvent;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each change cancels the pending message and queues the current text again, so the
        // listener gets only the text present after the pause.
        if (!emptyText) {
            // Handler to remove the previous timer
            messageHandler.removeMessages(1);
            Message message = Message.obtain(messageHandler, 1, getText().toString());
            // Typing "a" waits 1500 ms; typing "ab" within that time cancels it and sends "ab"
            // after 750 ms.
            if (s != null && s.toString().length() == 1) {
                // In case of only One character increase the waiting time to send message to server
                messageHandler.sendMessageDelayed(message, 1500);
            } else {
                messageHandler.sendMessageDelayed(message, 750);
            }
        } else {
            // Empty text is reported at once as "", and any pending older text is dropped so it
            // cannot arrive after the clear.
            messageHandler.removeMessages(1);
            if (listener != null) {
                listener.onSearchTextChanged(this, "");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // The field is empty before this change, so text is about to appear and the clear icon is
        // shown.
        if (getText().toString().length() == 0) {
            setActionDrawableRight(actionDrawable);
            emptyText = true;
        }
    }

    /**
     * Must be called once before use; inputMode picks the keyboard type, text is the initial
     * content, and leftIconMode decides which bitmap goes on the left and whether tapping it
     * starts a scan.
     */
    public void setup(byte inputMode, String text, Settings2 customization, Callback keyHandler, boolean leftIconMode) {

        this.keyHandler = keyHandler;
        this.leftIconMode = leftIconMode;
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done drops focus, which hides the keyboard in onFocusChange; other actions move
                // focus. Returning false keeps the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    clearFocus();
                } else {
                    KeyboardUtils.moveFocusByKey(v, actionId);
                }
                return false;
            }
        });

        setSingleLine(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnFocusChangeListener(this);
        setOnKeyListener(this);
        setCursorVisible(true);
        setCompoundDrawablePadding(WidgetDimens.paddingXLarge);
        Bitmap icon = null;
        if (leftIconMode) {
            icon = customization.getGlobal();
        } else {
            icon = customization.getEnd();
        }
        // With no bitmap, leftDrawable stays null and neither the left icon nor the scan tap is
        // available.
        if (icon != null) {
            leftDrawable = ViewStyles.createBitmapDrawable(icon, true);
            setActionDrawableRight(null);
        }
        actionDrawable = ViewStyles.createBitmapDrawable(customization.getJoin(), true);
        setMinHeight(WidgetDimens.iconSize);
        // Non-blank initial text shows the clear icon and marks the field non-empty; the watcher
        // is not registered yet, so this text is not reported.
        if (!StringUtils2.isBlank(text)) {
            setActionDrawableRight(actionDrawable);
            setText(text);
            emptyText = false;
        }
        ViewStyles.setMaxLength(this, 255);
        setConsumeEvent(true);
        ViewStyles.setImeAction(this, EditorInfo.IME_ACTION_DONE);
        EditTextUtils.setInputTypeForKeyboard(this, inputMode);
        // The input types set here replace the one setInputTypeForKeyboard chose; unlisted modes,
        // including 0, get plain text with capitalised sentences and no suggestions.
        switch (inputMode) {
            case 1:
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                break;
            case 2:
            case 35:
                EditTextUtils.setIntegerInputType(this);
                break;
            case 3:
                setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 4:
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                break;
            case 5:
                EditTextUtils.setDecimalInputType(this);
                break;
            case 7:
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            default:
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
        }
        // Registered last, so the setText calls above trigger no notifications.
        addTextChangedListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean focus) {
        // Outside touch mode, as with key navigation, focusing opens the keyboard unless
        // KeyboardUtils reports input mode 1.
        if (focus && !v.isInTouchMode() && KeyboardUtils.getInputMode(getContext()) != 1) {
            KeyboardUtils.toggleKeyboard();
        }
        // The clear icon follows focus: hidden on an empty focused field, shown when there is
        // text, and on focus loss hidden only for blank text.
        if (focus && getText().toString().length() == 0) {
            setActionDrawableRight(null);
        } else if (focus && getText().toString().length() > 0) {
            setActionDrawableRight(actionDrawable);
        } else if (!focus) {
            if (StringUtils2.isBlank(getText().toString())) {
                setActionDrawableRight(null);
            }
            KeyboardUtils.hideKeyboard(this);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Touch input falls through to default handling; only key navigation is customised.
        if (v.isInTouchMode()) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                return KeyboardUtils.handleKeyDismiss(v, event, keyHandler);
            // Moves focus to the next view below within the focus root and consumes the key even
            // when there is none, so the default down navigation never runs.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                ViewGroup parent = ViewFactory.getFocusRoot(this);
                if (parent != null) {
                    final View focused = FocusFinder.getInstance().findNextFocus(
                            parent,
                            this,
                            View.FOCUS_DOWN);
                    if (focused != null) {
                        focused.requestFocus();
                    }
                }
                return true;
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty only when the change starts at 0, inserts nothing and leaves no text, for example
        // deleting the last character; this overwrites what beforeTextChanged set, before
        // afterTextChanged reads it.
        emptyText = start == 0 && count == 0 && getText().toString().length() == 0;
    }

    @Override
    public void onResultWithoutImage(final String result) {
        // The scan is over; the result is posted so setText runs on uiHandler's thread.
        active = false;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                setTextWithIcon(SearchBarEditText.this, result);
            }
        });
    }

    @Override
    public void onResultWithImage(String result, Bitmap bitmap) {
        // Only clears the active flag; the text is left unchanged.
        active = false;
        // Not implemented
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Icons are hit-tested only on ACTION_DOWN; all other actions go straight to the EditText.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int tappedX = (int) event.getX();
            int tappedY = (int) event.getY();
            Rect start = null;
            Rect end = null;
            // If a (left/start) drawable is set, get its bounds
            if (leftDrawable != null) {
                start = leftDrawable.getBounds();
            }
            // If a (right/end) drawable is set, get its bounds
            if (rightDrawable != null) {
                end = rightDrawable.getBounds();
            }
            // Check that the drawable exists and the tap was performed within the bounds
            if (end != null && !StringUtils2.isBlank(getText().toString())) {
                end = rightDrawable.getBounds();
                // getRight() - getLeft() is the view width. With width 400, right padding 20, icon
                // width 48 and tolerance 5, x must lie from 327 to 385, and y within the padded
                // height widened by 5 on each side.
                if ((tappedX >= (getRight() - getLeft() - getPaddingRight() - end.width() - clickTolerance) && tappedX <= (getRight() - getLeft
                        () - getPaddingRight() + clickTolerance)) && (tappedY >= (getPaddingTop() - clickTolerance) && tappedY <=
                        (getHeight() - getPaddingBottom() + clickTolerance))) {
                    requestFocus();

                    // Clear the entire search field
                    setText("");

                    // Notify the listener
                    messageHandler.removeMessages(1);
                    // The pending delayed text was removed above, so the listener sees "" as the
                    // latest value.
                    if (listener != null) {
                        listener.onSearchTextChanged(this, "");
                    }
                    if (consumeEvent) {
                        // Rewritten to a cancel and consumed, so the EditText does not handle this
                        // down event.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        return true;
                    }
                }
            }

            // Check that the drawable exists and the tap was performed within the bounds
            if (start != null && leftIconMode && tappedX >= clickTolerance && tappedX <= (start.width() + clickTolerance) &&
                    tappedY >= (getPaddingTop() - clickTolerance) && tappedY <= (getHeight() - getPaddingBottom() + clickTolerance)) {
                // The left hit area runs from x = tolerance to icon width + tolerance, for example
                // 5 to 53 for a 48-pixel icon; a hit marks a scan as running, with this view as
                // its callback.
                active = true;
                BarcodeScanner.getInstance().start(this, false, "", false, (byte) 25);
                if (consumeEvent) {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return true;
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top,
            Drawable right, Drawable bottom) {
        // Catches compound drawable changes, including those made through
        // setCompoundDrawablesWithIntrinsicBounds, so onTouchEvent can read the right icon's
        // bounds.
        if (right != null) {
            this.rightDrawable = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    /**
     * Sets the {@link SearchBarListener} to the search bar.
     *
     * @param listener the {@link SearchBarListener} to set
     */
    public void setSearchBarListener(SearchBarListener listener) {
        this.listener = listener;
    }

    /**
     * Delivers the delayed text from afterTextChanged; message 1 carries the text captured when it
     * was queued. As a field it uses the looper of the thread that builds the view.
     */
    public final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && listener != null) {
                listener.onSearchTextChanged(SearchBarEditText.this, (String) msg.obj);
            }
        }
    };

}
