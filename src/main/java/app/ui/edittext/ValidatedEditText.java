/*
 * Base text field for validated form input: configure sets input type, error text and the
 * restriction flag from a validationType code and loads the current value, while subclasses
 * implement the actual check in handleBlurValidation. Each text change restarts a 750 ms timer on
 * messageHandler whose message 1 runs handleBlurValidation(false), so checking waits until typing
 * pauses; cancelPendingMessages drops a pending run. Gaining focus drives the soft keyboard,
 * losing it reports errors through InputErrorCallback, and changes made while unfocused go to the
 * value change listener. valid and errorText, set by configure, setErrorText or a subclass, back
 * hasError and getErrorText.
 */
package app.ui.edittext;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import app.camera3.ClientProxy;
import app.connect.Localizer;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.synevel.screen.Callback;
import app.ssl.dialog.DelayedView;
import app.ui.form.group.CustomToast;
import app.ui.form.group.ErrorProvider;
import app.ui.form.group.Executable;
import app.ui.form.group.InputErrorCallback;
import app.ui.form.group.ItemClickListener;
import app.ui.form.group.RequiredCheck;
import app.ui.input.EditTextUtils;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;
import image.header.StringUtils2;
import image.header.view.ViewFactory;
import app.util.ByteUtils;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.commons.edittext.CustomEditText;

public abstract class ValidatedEditText extends CustomEditText implements Executable, RequiredCheck, ErrorProvider, TextWatcher,
    View.OnFocusChangeListener, View.OnKeyListener {

    /**
     * Result of the last check; false makes hasError true and getErrorText return errorText.
     */
    public boolean valid = true;
    /**
     * Holds the alignment byte from configure, later passed to styleText.
     */
    public byte inputMode;
    /**
     * True for the cases that use integer or decimal input types; then gaining focus in keyboard
     * mode 2 hides the soft keyboard instead of showing it.
     */
    public boolean inputRestricted;
    /**
     * Code selected in configure's switch; it also decides decimal separator handling and the
     * keyboard type requested by focusRunnable.
     */
    public byte validationType;
    public boolean required;
    /**
     * Copy of startAsEdit; false makes the field unfocusable and keeps the keyboard hidden.
     */
    public boolean focusable;
    /**
     * Some validation types do not assign this, so it keeps its earlier value; when it is blank
     * and the field is invalid, losing focus reports nothing.
     */
    public String errorText;
    public Metrics highlightSource;
    public Settings2 inputSource;
    public Callback keyHandler;
    public InputErrorCallback inputErrorCallback;
    public ItemClickListener valueChangeListener;
    /** Set when the text changes while the field has focus; cleared when it gains focus. */
    public boolean valueChanged;
    /**
     * Created without a looper argument, so it posts to the thread that builds the view, normally
     * the UI thread.
     */
    public final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    handleBlurValidation(false);
                }
                break;
            }
        }
    };

    public ValidatedEditText(Context context) {
        super(new ContextThemeWrapper(context, R.style.ThemeLight));
    }

    public ValidatedEditText(Context context, AttributeSet attrs) {
        super(new ContextThemeWrapper(context, R.style.ThemeLight), attrs);
    }

    @Override
    public boolean hasError() {
        return !valid;
    }

    /**
     * Subclasses check the current text here; the flag is true only when called from refreshState
     * and false when called from the debounce timer.
     */
    public abstract void handleBlurValidation(boolean mandatoryFinalChecks);

    @Override
    public void afterTextChanged(Editable editable) {
        // Edits while focused mark valueChanged; edits while unfocused are reported to
        // valueChangeListener on a later loop pass, and only if the field is still unfocused then.
        if (hasFocus()) {
            valueChanged = true;
        }
        if (!hasFocus()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (!hasFocus()) {
                        if (valueChangeListener != null) {
                            valueChangeListener.onItemClicked(ValidatedEditText.this, ValidatedEditText.this.getText().toString());
                        }
                    }
                }
            });
        }

        // For decimal types a separator from getInputSeparator is rewritten by replaceComma; the
        // watcher is removed during setText so this method is not re-entered, and the cursor
        // position is restored afterwards.
        if (ByteUtils.isDecimalType(validationType) && editable != null  && editable.toString().indexOf(ViewFactory.getInputSeparator()) > -1) {
            removeTextChangedListener(this); // ignore the changes made below
            final int selection = getSelectionStart();
            setText(ViewFactory.replaceComma(getText().toString()));
            setSelection(selection);
            addTextChangedListener(this);
        }
        // Removing and then resending restarts the 750 ms delay, so a burst of edits leads to one
        // check 750 ms after the last edit.
        messageHandler.removeMessages(1);
        messageHandler.sendMessageDelayed(Message.obtain(messageHandler, 1), 750);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Ensure delayed showing of keyboard, in order to handle multiple views with this class.
     */
    @Override
    public void execute() {
        // Marks a pending focus on the shared delayedView and replaces any request this field
        // queued earlier; focusRunnable clears the flag when it runs.
        DelayedView delayedView = ClientProxy.getInstance().activity.delayedView;
        delayedView.active = true;
        delayedView.removeCallbacks(focusRunnable);
        delayedView.postDelayed(focusRunnable, 200);
    }

    @Override
    public boolean isInvalid() {
        // Only blankness counts here; format errors are tracked through valid.
        return required && StringUtils2.isBlank(getText().toString());
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // The default pre-IME handling runs first; without a hardware keyboard, Back then hides
        // the keyboard 200 ms later.
        boolean handled = super.dispatchKeyEventPreIme(event);

        // User pressed "back", so dismiss keyboard
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !KeyboardUtils.hasHardKeyboard(getContext())) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.hideKeyboard(ValidatedEditText.this);
                }
            }, 200);
        }
        return handled;
    }

    public void configure(byte validationType, boolean mandatory, boolean startAsEdit, String currentValue, Orientation valueStyle,
                          byte alignment, Callback keyHandler, Metrics highlightSource, Settings2 inputSource, String fontSize, boolean showBackgroundShape) {
        this.validationType = validationType;
        required = mandatory;
        focusable = startAsEdit;
        this.inputMode = alignment;
        this.highlightSource = highlightSource;
        this.inputSource = inputSource;
        this.keyHandler = keyHandler;

        // valid starts from the current value checked against the validation type and the
        // mandatory flag.
        valid = ViewFactory.isValidValue(currentValue, validationType, mandatory, null);
        setEllipsize(TextUtils.TruncateAt.END);
        EditTextUtils.setInputTypeForKeyboard(this, this.validationType);

        Localizer text = ClientProxy.getInstance().translator;
        switch (this.validationType) {
            case 1:
                setInputType(33 | android.text.InputType.TYPE_CLASS_TEXT | 16384);
                errorText = text.getText("validation-error-email");
                inputRestricted = false;
                break;

            case 2:
                EditTextUtils.setIntegerInputType(this);
                errorText = text.getText("validation-error-numeric");
                inputRestricted = true;
                break;

            case 3:
                setInputType(3);
                errorText = text.getText("validation-error-phonenumber");
                inputRestricted = false;
                break;

            case 4:
                setInputType(17 | 16);
                errorText = text.getText("validation-error-url");
                inputRestricted = false;
                break;

            case 5:
                EditTextUtils.setDecimalInputType(this);
                // With a hardware keyboard, typed keys are limited to digits, dot, comma and
                // minus.
                if (KeyboardUtils.hasHardKeyboard(getContext())) {
                    setKeyListener(android.text.method.DigitsKeyListener.getInstance("0123456789.,-"));
                }
                errorText = text.getText("validation-error-decimal");
                inputRestricted = true;
                break;

            case 7:
                // Editable password fields get a text-class password type; read-only ones set only
                // the variation and mask the text with PasswordTransformationMethod.
                if (startAsEdit) {
                    setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                inputRestricted = false;
                break;

            case 21:
                EditTextUtils.setIntegerInputType(this);
                inputRestricted = true;
                break;

            case 23:
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                inputRestricted = false;
                break;

            case 24:
                EditTextUtils.setIntegerInputType(this);
                inputRestricted = true;
                break;

            case 35:
                EditTextUtils.setIntegerInputType(this);
                errorText = text.getText("validation-error-numeric");
                inputRestricted = true;
                break;

            default:
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                inputRestricted = false;
                break;
        }

        ViewStyles.setMaxLength(this, 1023);
        setHighlightColor(highlightSource.getTop());
        // Selecting all on focus makes the first keystroke replace the whole value.
        setSelectAllOnFocus(true);
        ViewStyles.styleText(this, valueStyle, this.inputMode, valueStyle.color);
        setHeight(WidgetDimens.iconSize);

        // setText runs only when the text differs, so an unchanged value causes no text-change
        // callbacks; decimal values are first normalized by replaceComma.
        if (ByteUtils.isDecimalType(this.validationType)) {
            final String formatted = ViewFactory.replaceComma(currentValue);
            if (!StringUtils2.equalsSafe(getText().toString(), formatted)) {
                setText(formatted);
            }
        } else {
            if (!StringUtils2.equalsSafe(getText().toString(), currentValue)) {
                setText(currentValue);
            }
        }

        // Read-only fields lose both focus modes; only focusable fields receive the Enter key
        // listener.
        if (!focusable) {
            // Text cannot be edited or selected
            setFocusable(false);
            setFocusableInTouchMode(false);

        } else {
            setOnKeyListener(this);
        }
    }

    /**
     * Removes the compound drawables on the next pass of the UI loop.
     */
    public void clearCompoundDrawables() {
        post(new Runnable() {
            @Override
            public void run() {
                setCompoundDrawables(null, null, null, null);
            }
        });
    }

    public void cancelPendingMessages() {
        messageHandler.removeMessages(1);
    }

    @Override
    public String getErrorText() {
        return valid ? null : errorText;
    }

    /**
     * Focuses the field and opens the keyboard for validationType unless it already has focus; in
     * every case it resets the delayedView.active flag that execute set.
     */
    public Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            DelayedView delayedView = ClientProxy.getInstance().activity.delayedView;
            if (!hasFocus()) {
                ValidatedEditText.this.requestFocus();
                KeyboardUtils.showKeyboardForType(ValidatedEditText.this, validationType);
            }
            delayedView.active = false;
        }
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus resets valueChanged. Keyboard input mode 1 always hides the soft keyboard,
        // mode 2 shows it unless input is restricted or the field is read-only, and any other mode
        // leaves it alone.
        if (v != null && hasFocus) {
            valueChanged = false;
            final int mode = KeyboardUtils.getInputMode(getContext());
            switch (mode) {
                case 1:
                    KeyboardUtils.hideCurrentKeyboard();
                    break;
                case 2:
                    if (inputRestricted || !focusable) {
                        // do not show keyboard because input is restricted anyway
                        KeyboardUtils.hideCurrentKeyboard();
                    } else {
                        KeyboardUtils.showKeyboard(v);
                    }
                    break;
            }

            if (focusable) {
                // Switch to SOFT_INPUT_ADJUST_RESIZE and then back to SOFT_INPUT_ADJUST_PAN
                // so that the keyboard is fitted to the free screen space.
                if (ClientProxy.getInstance().activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
                    // Skipped when the window is already in resize mode.
                    postDelayed(new SoftInputModeRunnable(this), 200L);
                }
            }
        } else {
            // On losing focus a format error with non-blank text is reported first; otherwise a
            // required but blank field reports the localized required-input text. Both need the
            // view index tag, and any current toast is cancelled either way.
            if (!hasFocus) {
                if (!valid && inputErrorCallback != null && !StringUtils2.isBlank(errorText)) {
                    final Integer viewIndex = (Integer) getTag(R.id.tag_view_index);
                    if (viewIndex != null) {
                        inputErrorCallback.onInputErrorText(viewIndex, errorText);
                    }
                } else if (valid && inputErrorCallback != null && isInvalid()) {
                    final Integer viewIndex = (Integer) getTag(R.id.tag_view_index);
                    if (viewIndex != null) {
                        inputErrorCallback.onInputErrorText(viewIndex, ClientProxy.getInstance().translator.getText("required-input"));
                    }
                }
                CustomToast.cancelCurrent();
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                // Enter is passed to the shared dismiss handler with keyHandler; other keys are
                // left unconsumed.
                return KeyboardUtils.handleKeyDismiss(v, event, keyHandler);
            default:
                return false;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
    }

    /** Checks the current text again, as after leaving the field, and shows the result. */
    public void refreshState() {
        handleBlurValidation(true);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Share sends only the selected range, with min and max ordering the ends so a backwards
        // selection works; a blank selection sends nothing, yet the menu item is still consumed.
        if (id == android.R.id.shareText) {
            final String sharedText = getText().toString().substring(Math.min(getSelectionStart(), getSelectionEnd()), Math.max(getSelectionStart(), getSelectionEnd()));
            if (!StringUtils2.isBlank(sharedText)) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                shareIntent.setType("text/plain");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(shareIntent);
            }
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
        // Blank text marks the field valid and any other text marks it invalid, so this both sets
        // and clears errors.
        valid = StringUtils2.isBlank(errorText);
    }

    public void setInputErrorCallback(InputErrorCallback callback) {
        this.inputErrorCallback = callback;
    }

    public void setValueChangeListener(ItemClickListener changeListener) {
        this.valueChangeListener = changeListener;
    }
}
