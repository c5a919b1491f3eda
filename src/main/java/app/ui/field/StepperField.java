/*
 * A numeric stepper: a value view placed next to decrease and increase buttons that move the value
 * by steps, clamped to [minimum, maximum]. init stores the configuration, builds the button state
 * drawables from Settings2 bitmaps, and creates either an editable TextItemEditText (input type
 * 21) or a read-only LinkTextView. It then calls setup, which styles the value view and adds the
 * three children in the order given by layoutOrder. For type 21, ByteUtils.validateValue checks
 * the range on blur, on edit notifications, on button clicks and in setup; the result updates the
 * error text, the background and the InputErrorCallback keyed by tag_view_index. init must run
 * before setup, onClick or getValue, because it creates the buttons and the value view.
 */
package app.ui.field;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera3.ClientProxy;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.synevel.screen.Callback;
import app.ui.form.group.DismissListener;
import app.ui.form.group.ErrorProvider;
import app.ui.form.group.Executable;
import app.ui.form.group.InputErrorCallback;
import app.ui.form.group.ItemClickListener;
import app.ui.form.group.RequiredCheck;
import app.ui.form.group.ViewActionListener;
import app.ui.edittext.ValidatedEditText;
import app.ui.input.DisplayUtils;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import app.ui.link.LinkTextView;
import app.ui.widget.TextSizes;
import app.ui.widget.WidgetDimens;
import app.util.ByteUtils;
import image.header.NumberUtils;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;
import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;

public class StepperField extends LinearLayout implements Executable, RequiredCheck, ErrorProvider, View.OnClickListener, View.OnFocusChangeListener, ItemClickListener {

    /**
     * When set, a valid value is passed on as soon as the edit text loses focus.
     */
    public boolean autoValidate;
    public boolean hasBackground;
    public int backgroundColor;

    /**
     * Type 21 gets an editable text field that is checked against the range. Any other value gets
     * a read-only LinkTextView, and type 20 also notifies focusHandler when focus is lost.
     */
    public byte inputType;

    public TextView valueView;
    public boolean required;
    public boolean editable;

    /**
     * The focused pair is used on the buttons when editable and the unfocused pair when not; the
     * plain names go to the decrease button and the Alt names to the increase button.
     */
    public StateListDrawable focusedBackground;
    public StateListDrawable unfocusedBackground;
    public StateListDrawable focusedAltBackground;
    public StateListDrawable unfocusedAltBackground;

    public int step;

    /**
     * Together with minimum, this bounds both button clicks and the range validation.
     */
    public int maximum;

    public int minimum;
    public ZenlaroCompoundButton decreaseButton;
    public ZenlaroCompoundButton increaseButton;
    public Callback validator;
    public ViewActionListener focusHandler;
    public Metrics colorSettings;
    public Settings2 imageSet;
    public ItemClickListener valueChangeListener;
    public InputErrorCallback inputErrorCallback;
    public DismissListener interactionListener;
    /**
     * The translated "invalid-value" text, returned by getErrorText.
     */
    public String errorText;
    /**
     * When true, out-of-range values are still passed to the listener from edit notifications and
     * from blur.
     */
    public boolean usedInTable = false;


    public boolean itemBordered;

    /**
     * A 6dp gap placed to the right of every child except the last one.
     */
    public int margin;

    public StepperField(Context context) {
        super(context);
    }

    @Override
    public void onItemClicked(final View view, Object value) {


        // Runs when the edit text reports a change, since init and setup register this stepper as
        // its listener. Other input types ignore the call.
        if (inputType == 21) {
            ValidatedEditText vr = (ValidatedEditText) valueView;

            //check for valid range again and apply new background/errortext, just like on focus lost
            String newError = ByteUtils.validateValue(ClientProxy.getInstance().translator, getValue(), minimum, maximum, editable);
            vr.setErrorText(newError);
            // background depends on validity
            vr.setBackground(!vr.valid ?
                    ViewFactory.createBackground(colorSettings, hasBackground, backgroundColor, editable):
                    ViewFactory.createFocusedBackground(colorSettings, hasBackground, backgroundColor, editable));

            // propagate only valid values, or any value inside a table form
            if (vr.valid || (inputType == 21 && usedInTable)) {
                if (valueChangeListener != null)
                    valueChangeListener.onItemClicked(this, vr.getText().toString());
            }

        }


    }

    /**
     * True only when the field is required and the shown text is blank; range checks are done in
     * hasValidValue.
     */
    @Override
    public boolean hasError() {
        return required && StringUtils2.isBlank(valueView.getText().toString());
    }

    /** The required check: a required stepper with no value is invalid. */
    @Override
    public boolean isInvalid() {
        return hasError();
    }

    public boolean hasValidValue() {
        // A blank result from validateValue means no range error. Types other than 21 have no
        // range check, so they always pass.
        if (this.inputType == 21) {
            AutoCompleteTextView et = ((TextItemEditText) valueView);
            String newError = ByteUtils.validateValue(ClientProxy.getInstance().translator, et.getText().toString(), minimum, maximum, editable);
            boolean isBlank = StringUtils2.isBlank(newError);
            return isBlank;
        } else {
            return true;
        }
    }

    /**
     * Only type 21 is checked. The range error is written to the field, and the callback is told
     * about it when the view has an index tag.
     */
    public void validateInput() {
        if (inputType == 21) {
            ValidatedEditText vr = (ValidatedEditText) valueView;
           String newError = ByteUtils.validateValue(ClientProxy.getInstance().translator, vr.getText().toString(), minimum, maximum, editable);
            if (inputErrorCallback != null) {
                boolean inputHasError = !StringUtils2.isBlank(newError);
                // Without an index tag the callback is skipped, but the field's error text and
                // background are still updated.
                Integer viewIndex = (Integer) getTag(R.id.tag_view_index);
                if (viewIndex != null) {
                    if (inputHasError) {
                        inputErrorCallback.onInputErrorText(viewIndex, newError);
                    } else {
                        // This branch runs only when both the range check and the required check
                        // pass.
                        if (!hasError() && !inputHasError) {
                            inputErrorCallback.onInputError(viewIndex);
                        }
                    }
                }
            }
            vr.setErrorText(newError);
            // background depends on validity
            vr.setBackground(!vr.valid ?
                    ViewFactory.createBackground(colorSettings, hasBackground, backgroundColor, editable) :
                    ViewFactory.createFocusedBackground(colorSettings, hasBackground, backgroundColor, editable)
            );

        }
    }

    @Override
    public void execute() {
        // Posted with a 200 ms delay. Only an EditText that does not already have focus takes
        // focus and opens the keyboard, so read-only types do nothing.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (valueView != null && valueView instanceof EditText && !valueView.hasFocus()) {
                    valueView.requestFocus();
                    KeyboardUtils.showKeyboardForType(valueView, inputType);
                }
            }
        };
        postDelayed(task, 200);
    }

    public void init(byte inputTypeIn, boolean isRequired, String value, int minimum, int maximum, byte layoutOrder, int step,
                     boolean changeBackground, int color, Orientation fontSize, byte alignText, boolean isEditable, boolean itemBordered, boolean autoValidate,
                     Metrics colorSettings, Settings2 settings2, Callback validator, ItemClickListener valueChangeListener, DismissListener interactionListener, ViewActionListener focusHandler, String placeholder, boolean isPlaceholderActive) {
        this.errorText = ClientProxy.getInstance().translator.getText("invalid-value");
        this.inputType = inputTypeIn;
        this.editable = isEditable;
        this.required = isRequired;
        this.validator = validator;
        this.focusHandler = focusHandler;
        this.colorSettings = colorSettings;
        this.imageSet = settings2;
        this.step = step;
        this.minimum = minimum;
        this.maximum = maximum;
        this.valueChangeListener = valueChangeListener;
        this.interactionListener = interactionListener;
        // 6dp converted to pixels for the current screen density.
        margin = (int) DisplayUtils.dpToPx(6f);
        this.autoValidate = autoValidate;
        this.itemBordered = itemBordered;
        setOrientation(LinearLayout.HORIZONTAL);
        //image res
        Bitmap dec = (itemBordered ? imageSet.setWrapped(false) : imageSet.setMirrored(false));
        Bitmap decPress = (itemBordered ? imageSet.setWrapped(true) : imageSet.setMirrored(true));
        Bitmap decLock = (Bitmap) (itemBordered ? imageSet.getPadding() : imageSet.getTag());
        Bitmap incr = (itemBordered ? imageSet.setLocked(false) : imageSet.setNested(false));
        Bitmap incrPress = (itemBordered ? imageSet.setLocked(true) : imageSet.setNested(true));
        Bitmap incrLock = (Bitmap) (itemBordered ? imageSet.getKeyMode() : imageSet.getIcon());
        //load drawables
        this.focusedBackground = ViewFactory.createStateDrawable(dec, decPress);
        this.unfocusedBackground = ViewFactory.createStateDrawable(decLock, decLock);
        this.focusedAltBackground = ViewFactory.createStateDrawable(incr, incrPress);
        this.unfocusedAltBackground = ViewFactory.createStateDrawable(incrLock, incrLock);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // decrease button
        decreaseButton = new ZenlaroCompoundButton(getContext());
        LayoutParams dbParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dbParams.gravity = Gravity.CENTER;
        decreaseButton.setLayoutParams(dbParams);
        decreaseButton.setOnClickListener(this);

        // increase button
        increaseButton = new ZenlaroCompoundButton(getContext());
        LayoutParams ibParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ibParams.gravity = Gravity.CENTER;
        increaseButton.setLayoutParams(ibParams);
        increaseButton.setOnClickListener(this);


        //setup of text input or label
        if (inputTypeIn == 21) {
            // Blur validation first runs the stepper's range check. It then passes on the text
            // through the edit text's own listener when the value is valid and autoValidate is
            // set, or when the value is invalid but the stepper is inside a table.
            TextItemEditText editText = new TextItemEditText(getContext()) {
                @Override
                public void handleBlurValidation(boolean focusChanged) {
                    StepperField.this.validateInput();
                    boolean valid = this.valid;
                    if (valid && StepperField.this.autoValidate) {
                        this.valueChangeListener.onItemClicked(StepperField.this, getText().toString());
                    } else if (!valid && (StepperField.this.inputType == 21 && StepperField.this.usedInTable)) {
                        this.valueChangeListener.onItemClicked(StepperField.this, getText().toString());
                    }
                }
            };
            // A width of 1 with weight 1 makes the value view take whatever width the two buttons
            // leave over.
            LayoutParams stepperParams = new LayoutParams(1, LayoutParams.WRAP_CONTENT, 1.0f);
            stepperParams.gravity = Gravity.CENTER_VERTICAL;
            editText.setLayoutParams(stepperParams);
            editText.setValueChangeListener(this);
            valueView = editText;
        } else {
            LinkTextView tv = new LinkTextView(getContext());
            LayoutParams tvParams = new LayoutParams(1, LayoutParams.WRAP_CONTENT, 1);
            tvParams.gravity = Gravity.CENTER_VERTICAL;
            tv.setLayoutParams(tvParams);
            valueView = tv;
        }

        setup(value, minimum, maximum, this.step, layoutOrder, isRequired, isEditable, fontSize, alignText, color, changeBackground, placeholder, isPlaceholderActive);
    }

    public void setup(String valueIn, int minimum, int maximum, int step, byte layoutOrder, boolean isRequired, boolean isEditable, Orientation fontSize, byte alignText, int color, boolean changeBackground, String placeholder, boolean isPlaceholderActive) {
        // Clearing the children lets setup be called again to rebuild the row with the same button
        // and value view objects.
        removeAllViewsInLayout();
        this.editable = isEditable;
        this.required = isRequired;
        this.step = step;
        this.minimum = minimum;
        this.maximum = maximum;
        this.hasBackground = changeBackground;
        this.backgroundColor = color;
        // A non-editable stepper gets no focus listener, so focus changes do not forward, dismiss
        // or notify.
        this.setOnFocusChangeListener(isEditable ? this : null);
        if (isEditable) {
            this.decreaseButton.setBackground(focusedBackground);
            this.increaseButton.setBackground(focusedAltBackground);
        } else {
            this.decreaseButton.setBackground(unfocusedBackground);
            this.increaseButton.setBackground(unfocusedAltBackground);
        }

        //build it
        //styling view
        if (this.inputType == 21) {
            TextItemEditText editText = (TextItemEditText) valueView;
            editText.configure((byte) 21, (byte) 0, this.required, this.editable, this.hasBackground, backgroundColor, valueIn, fontSize, alignText, autoValidate, validator, colorSettings, imageSet, placeholder, isPlaceholderActive, itemBordered, false);
            editText.setValueChangeListener(this);
            // Validating right away shows an error for an out-of-range starting value before the
            // user types anything.
            validateInput();
            ViewStyles.styleText(editText, fontSize, alignText, fontSize.color);
            editText.setHeight(WidgetDimens.iconSize);
        } else {
            TextView textView = valueView;
            if (changeBackground) {
                textView.setBackgroundColor(color);
            }
            textView.setText(valueIn);
            textView.setMinimumHeight(TextSizes.mediumTextHeight);
            int padding = (int) DisplayUtils.dpToPx(4);
            textView.setPadding(padding, 0, padding, 0);
            ViewStyles.styleText(textView, fontSize, alignText, fontSize.color);
        }

        // Order 0 puts the value first, then decrease, then increase. Order 1 puts decrease, then
        // increase, then the value. Any other code puts the value between the two buttons.
        switch (layoutOrder) {

            case 0:
                ((LayoutParams) valueView.getLayoutParams()).setMargins(0, 0, margin, 0);
                ((LayoutParams) decreaseButton.getLayoutParams()).setMargins(0, 0, margin, 0);
                addView(valueView);
                addView(decreaseButton);
                addView(increaseButton);
                break;
            case 1:
                ((LayoutParams) decreaseButton.getLayoutParams()).setMargins(0, 0, margin, 0);
                ((LayoutParams) increaseButton.getLayoutParams()).setMargins(0, 0, margin, 0);
                addView(decreaseButton);
                addView(increaseButton);
                addView(valueView);
                break;
            default:
                ((LayoutParams) decreaseButton.getLayoutParams()).setMargins(0, 0, margin, 0);
                ((LayoutParams) valueView.getLayoutParams()).setMargins(0, 0, margin, 0);
                addView(decreaseButton);
                addView(valueView);
                addView(increaseButton);
        }
    }

    @Override
    public String getErrorText() {
        return errorText;
    }

    public TextItemEditText getStepperEditText() {
        // Returns null for every input type other than 21, which uses a LinkTextView.
        return this.inputType == 21 ? (TextItemEditText) valueView : null;
    }

    public String getValue() {
        // Returns the raw shown text, which may be blank or out of range.
        return valueView.getText().toString();
    }

    public View getValueView() {
        return valueView;
    }

    @Override
    public void onClick(View clicked) {
        // Clicks on a non-editable stepper are ignored completely, with no listener calls.
        if (!editable) {
            return;
        }
        String currentValue = valueView.getText().toString();
        // MIN_VALUE marks that no new value was computed, which happens for views other than the
        // two buttons.
        int next = Integer.MIN_VALUE;
        int step = this.step;
        int min = this.minimum;
        int max = this.maximum;
        try {
            if (clicked == increaseButton) {
                // Blank text jumps to min on either button, and text outside the range is clamped
                // to the nearer bound before any stepping. For example, with min 0 and max 10,
                // "15" becomes 10.
                if (StringUtils2.isBlank(currentValue)) {
                    next = min;
                } else {
                    int current = Integer.parseInt(currentValue);
                    if (current < min) {
                        next = min;
                    } else if (current > max) {
                        next = max;
                    } else {
                        next = NumberUtils.adjustToStep(current, min, step, true);
                        // Stepping past the end lands exactly on max, even when max is not a
                        // multiple of step away from min.
                        if (next >= max) {//reached last position. set to exact max
                            next = max;
                        }
                    }
                }
            } else if (clicked == decreaseButton) {
                if (StringUtils2.isBlank(currentValue)) {
                    next = min;
                } else {
                    int current = Integer.parseInt(currentValue);
                    if (current < min) {
                        next = min;
                    } else if (current > max) {
                        next = max;
                    } else {
                        next = NumberUtils.adjustToStep(current, min, step, false);
                        // Decreasing to or below the bottom lands exactly on min.
                        if (next <= min) {
                            next = min;
                        }
                    }
                }
            }
            // any other view leaves the value unchanged
        } catch (NumberFormatException e) {
            // an unparsable value falls back to the minimum
            next = min;
        }
        validateInput();

        if (interactionListener != null) {
            interactionListener.onDismissed();
        }
        KeyboardUtils.hideKeyboard(clicked);
        // The text is written and the callback notified only when a new value was computed.
        if (next != Integer.MIN_VALUE) {
            valueView.setText(String.valueOf(next));
            if (inputErrorCallback != null) {
                Integer viewIndex = (Integer) getTag(R.id.tag_view_index);
                if (viewIndex != null) {
                    inputErrorCallback.onInputError(viewIndex);
                }
            }
        }
        // The listener is called even when the value did not change.
        if (valueChangeListener != null) {
            valueChangeListener.onItemClicked(this, getValue());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus that arrives on the container is passed on to the value view. Losing focus, or
        // gaining it while the value view cannot take focus, dismisses the interaction and
        // notifies focusHandler for type 20.
        if (hasFocus && valueView!=null && valueView.isFocusable()) {
            valueView.requestFocus();
        } else {
            if (interactionListener != null) {
                interactionListener.onDismissed();
            }
            if (this.inputType == 20) {
                focusHandler.onViewUpdated(this);
            }
        }
    }

    public void setInputErrorCallback(InputErrorCallback inputErrorCallbackIn) {
        this.inputErrorCallback = inputErrorCallbackIn;
    }

    public void setIsUsedInTableForm(boolean usedInTableIn) {
        // Lets out-of-range values be passed on from edit notifications and from blur validation.
        usedInTable = usedInTableIn;
    }

    public void setValueChangeListener(ItemClickListener newValueChangeListener) {
        // Replaces the listener given to init.
        this.valueChangeListener = newValueChangeListener;
    }

}
