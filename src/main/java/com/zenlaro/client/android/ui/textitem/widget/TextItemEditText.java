/*
 * A single-line validated input field that restyles itself by validity and runs an action when its
 * right-hand icon is tapped. configure() sets validation, focusability, backgrounds and the icon,
 * and must run before the field is used. handleBlurValidation() runs on every focus change and
 * after a scan result. It swaps between validBackground and invalidBackground and shows or hides
 * the icon on email, phone and url fields. onTouchEvent() hit-tests ACTION_DOWN against
 * rightDrawable, which the setCompoundDrawables override records, and dispatches on actionType.
 * Scanner actions pass this object as the ScanCallback, so results return through
 * onResultWithoutImage().
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;

import app.barcode2.BarcodeScanner;
import app.barcode2.ScanCallback;
import app.camera3.ClientProxy;
import app.camera3.SplashActivity;
import app.synevel.screen.Callback;
import app.ui.widget.TextSizes;
import app.ui.field.PhoneCallAction;
import app.ui.form.group.ItemClickListener;
import app.ui.edittext.ValidatedEditText;
import app.ui.input.ViewStyles;
import app.error.CodedException;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Sizes;
import app.session.engine.StartupDelegate;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;

/**
 * Validated text field with state dependent backgrounds and a tappable action icon on the right.
 */
public class TextItemEditText extends ValidatedEditText implements View.OnFocusChangeListener, ScanCallback {

    /**
     * When true, a tap that hits the icon is turned into ACTION_CANCEL and not passed on to the
     * EditText; configure() always sets it to true.
     */
    public boolean consumeEvent = false;
    /**
     * Pixels added on every side of the icon's hit area in onTouchEvent.
     */
    public int clickTolerance = 5;
    /**
     * Selects the icon action: 1 to 4 start the barcode scanner, 5 opens the email, phone or url
     * value, 6 shares the text, 7 clears it; 0 means no icon is created.
     */
    public byte actionType = 0;
    /**
     * Lets handleBlurValidation notify valueChangeListener while the field has focus.
     */
    public boolean notifyOnChange = false;
    /**
     * lastStyleFlag and lastIndex hold the styleFlag and parentID the backgrounds were last built
     * with, so configure() can skip rebuilding them when neither has changed.
     */
    public boolean lastStyleFlag = false;
    public int lastIndex = -1;

    /**
     * The last non-null right drawable passed to setCompoundDrawables; onTouchEvent measures the
     * hit area from its bounds.
     */
    public Drawable rightDrawable;
    public Drawable validBackground;
    public Drawable invalidBackground;
    public Drawable endIconDrawable;
    /**
     * True for validation types 1, 3 and 4, the types that case 5 of onTouchEvent can open.
     */
    public boolean isLinkType;
    /**
     * Passed to BarcodeScanner.start for the scan actions.
     */
    public boolean allowEdit;
    /**
     * When set, configure builds the invalid background as a state list from the
     * textfield_zenlaro_*_invalid resources instead of ViewFactory.createInvalidBackground.
     */
    public boolean hasInvalidStyle;

    public TextItemEditText(Context context) {
        super(context);
    }

    public TextItemEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void handleBlurValidation(boolean notify) {
        // A field that cannot take focus is never revalidated here, so its background stays as
        // configure() set it.
        if (!focusable) {
            return;
        }
        boolean _isValid = ViewFactory.isValidValue(getText().toString(), validationType, required, null);
        // changed is true only on an invalid-to-valid transition, for example when a previously
        // invalid email becomes well formed.
        boolean changed = !valid && _isValid;
        valid = _isValid;
        // The error callback is told the field is fine when it has just become valid, or when it
        // is valid and isInvalid() returns false. The field's position is read from the
        // R.id.tag_view_index tag, and the call is skipped when that tag is missing.
        if ((inputErrorCallback != null && changed && valid) || (valid && !isInvalid())) {
            Integer i = (Integer) getTag(R.id.tag_view_index);
            if (i != null && inputErrorCallback != null) {
                inputErrorCallback.onInputError(i);
            }
        }

        Log.i("movii", "TextItemEditText:   validate()  _isValid = " + valid);
        if (valid) {
            setBackground(validBackground);
            // An empty link field has no icon, because there is nothing to open.
            if (isLinkType && StringUtils2.isEmpty(getText().toString())) {
                clearCompoundDrawables();
            } else if (isLinkType) {
                if (focusable) {
                    showEndIcon();
                } else {
                    // In the non-focusable branch the text is checked again with required forced
                    // to true. Only a value that passes this stricter check keeps the valid
                    // background and the icon.
                    if (ViewFactory.isValidValue(getText().toString(), validationType, true, null)) {
                        showEndIcon();
                    } else {
                        setBackground(invalidBackground);
                        clearCompoundDrawables();
                    }
                }
            }

            // Forwards the text while the user is still in the field, but only for calls with
            // notify false and when notifyOnChange was requested.
            if (valueChangeListener != null && !notify && hasFocus() && notifyOnChange) {
                valueChangeListener.onItemClicked(this, getText().toString());
            }
        } else {
            // An invalid link value loses its icon so it cannot be tapped.
            if (isLinkType) {
                clearCompoundDrawables();
            }
            setBackground(invalidBackground);
        }
    }

    /**
     * Sets up validation, focus, backgrounds and the action icon. Call it before display, and
     * again whenever the style or parent index changes.
     */
    public void configure(byte validationType,//the type of validation to be performed on the text field's contents
                          byte textActionType,//which action is to be executed on click
                          boolean isRequired,
                          boolean isFocusable,
                          boolean styleFlag,
                          int parentID,
                          String initialValue,
                          Orientation hintPosition,
                          byte keyboardType,
                          boolean notifyValChange,
                          Callback callback,
                          Metrics nn,
                          Settings2 tc,
                          String labelText,
                          boolean isSecure,
                          boolean invalidStyle,
                          boolean allowEdit) {
        // Captures focusable before super.configure runs, so the check below can detect a change
        // in focusability between calls.
        boolean _isFocusable = false;
        if (this.focusable) {
            _isFocusable = true;
        }
        super.configure(validationType,
                isRequired,
                isFocusable,
                initialValue,
                hintPosition,
                keyboardType,
                callback,
                nn,
                tc,
                labelText,
                isSecure);

        hasInvalidStyle = invalidStyle;
        actionType = textActionType;
        // email, phone and url values get the link action icon
        isLinkType = validationType == 1 ||
                validationType == 3 ||
                validationType == 4;
        this.allowEdit = allowEdit;
        // Listeners are registered while the view is focusable; the final focus state then comes
        // from isFocusable.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        notifyOnChange = notifyValChange;
        setFocusable(isFocusable);
        setFocusableInTouchMode(isFocusable);
        setCursorVisible(isFocusable);

        // Backgrounds are rebuilt only when one is missing or when styleFlag, parentID or
        // focusability differ from the last build; otherwise the existing drawables and background
        // stay in place.
        if (validBackground == null || invalidBackground == null ||
                lastStyleFlag != styleFlag || lastIndex != parentID || _isFocusable != isFocusable) {
            this.lastStyleFlag = styleFlag;
            this.lastIndex = parentID;
            if (!hasInvalidStyle) {
                // Both builders take this.focusable rather than the isFocusable argument.
                validBackground = ViewFactory.createValidBackground(highlightSource, styleFlag, parentID, this.focusable);
                invalidBackground = ViewFactory.createInvalidBackground(highlightSource, lastStyleFlag, lastIndex, this.focusable);
            } else {
                final Drawable drawableEnabledValid;
                drawableEnabledValid = ViewFactory.createStyledBackground(getContext(), highlightSource, this.focusable);
                validBackground = drawableEnabledValid;

                Sizes metrics = highlightSource;
                boolean enabled = this.focusable;
                // Each invalid-state resource is cast to a LayerDrawable whose layer 0 is the fill
                // and layer 1 the stroke. mutate() gives each loaded drawable its own state, so
                // recolouring it does not change other users of the same resource.
                SplashActivity context = ClientProxy.getInstance().activity;
                StateListDrawable drawable = new StateListDrawable();
                LayerDrawable drawableEnabledInvalid = (LayerDrawable) ViewFactory.getDrawable(context, R.drawable.textfield_zenlaro_default_invalid).mutate();
                GradientDrawable backgroundDrawable = (GradientDrawable) drawableEnabledInvalid.getDrawable(0);
                GradientDrawable strokeDrawable = (GradientDrawable) drawableEnabledInvalid.getDrawable(1);
                backgroundDrawable.setColor(metrics.getBaseline());
                backgroundDrawable.setStroke(TextSizes.minSeparatorWeight, metrics.getExtentY());
                strokeDrawable.setStroke(TextSizes.minSeparatorWeight, metrics.getExtentY());
                LayerDrawable drawableFocusedInvalid = (LayerDrawable) ViewFactory.getDrawable(context, R.drawable.textfield_zenlaro_selected_invalid).mutate();
                GradientDrawable backgroundDrawableFocused = (GradientDrawable) drawableFocusedInvalid.getDrawable(0);
                GradientDrawable strokeDrawableFocused = (GradientDrawable) drawableFocusedInvalid.getDrawable(1);
                backgroundDrawableFocused.setColor(metrics.getBaseline());
                backgroundDrawableFocused.setStroke(TextSizes.dividerStrokeWidth, metrics.getBaseline());
                strokeDrawableFocused.setStroke(TextSizes.dividerStrokeWidth, metrics.getBaseline());


                LayerDrawable drawableDisabledInvalid = (LayerDrawable) ViewFactory.getDrawable(context, R.drawable.textfield_zenlaro_disabled_invalid).mutate();
                GradientDrawable backgroundDrawableDisabled = (GradientDrawable) drawableDisabledInvalid.getDrawable(0);
                GradientDrawable separatorDrawableDisabled = (GradientDrawable) drawableDisabledInvalid.getDrawable(1);
                backgroundDrawableDisabled.setColor(metrics.getBaseline());
                backgroundDrawableDisabled.setStroke(TextSizes.minSeparatorWeight, metrics.getBaseline());
                separatorDrawableDisabled.setStroke(TextSizes.minSeparatorWeight, metrics.getExtentY());

                LayerDrawable drawablePressedInvalid = (LayerDrawable) ViewFactory.getDrawable(context, R.drawable.textfield_zenlaro_pressed_invalid).mutate();
                GradientDrawable backgroundDrawablePressed = (GradientDrawable) drawablePressedInvalid.getDrawable(0);
                GradientDrawable separatorDrawablePressed = (GradientDrawable) drawablePressedInvalid.getDrawable(1);
                backgroundDrawablePressed.setColor(metrics.getBaseline());
                backgroundDrawablePressed.setStroke(TextSizes.dividerStrokeWidth, metrics.getBaseline());
                separatorDrawablePressed.setStroke(TextSizes.dividerStrokeWidth, metrics.getBaseline());


                LayerDrawable drawableDisabledFocusedInvalid = (LayerDrawable) ViewFactory.getDrawable(context, R.drawable.textfield_zenlaro_disabled_selected_invalid).mutate();
                GradientDrawable backgroundDrawableDisabledFocused = (GradientDrawable) drawableDisabledFocusedInvalid.getDrawable(0);
                GradientDrawable separatorDrawableDisabledFocused = (GradientDrawable) drawableDisabledFocusedInvalid.getDrawable(1);
                backgroundDrawableDisabledFocused.setColor(metrics.getBaseline());
                backgroundDrawableDisabledFocused.setStroke(TextSizes.dividerStrokeWidth, metrics.getBaseline());
                separatorDrawableDisabledFocused.setStroke(TextSizes.dividerStrokeWidth, metrics.getExtentY());


                // StateListDrawable uses the first entry whose states all match, so order matters
                // and the empty set must come last as the catch-all. For example, a pressed
                // enabled field in a focused window fails both window-unfocused entries and gets
                // drawablePressedInvalid.
                if (enabled) {
                    drawable.addState(new int[]{-android.R.attr.state_window_focused, android.R.attr.state_enabled}, drawableEnabledInvalid);
                    drawable.addState(new int[]{-android.R.attr.state_window_focused, -android.R.attr.state_enabled}, drawableDisabledInvalid);
                    drawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressedInvalid);
                    drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, drawableFocusedInvalid);
                    drawable.addState(new int[]{android.R.attr.state_enabled}, drawableEnabledInvalid);
                    drawable.addState(new int[]{android.R.attr.state_focused}, drawableDisabledFocusedInvalid);
                    drawable.addState(new int[]{}, drawableDisabledInvalid);
                } else {
                    // A non-focusable field only ever shows the disabled variants; focus chooses
                    // the disabled-selected look.
                    drawable.addState(new int[]{-android.R.attr.state_window_focused, android.R.attr.state_enabled}, drawableDisabledInvalid);
                    drawable.addState(new int[]{-android.R.attr.state_window_focused, -android.R.attr.state_enabled}, drawableDisabledInvalid);
                    drawable.addState(new int[]{android.R.attr.state_pressed}, drawableDisabledInvalid);
                    drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, drawableDisabledFocusedInvalid);
                    drawable.addState(new int[]{android.R.attr.state_enabled}, drawableDisabledInvalid);
                    drawable.addState(new int[]{android.R.attr.state_focused}, drawableDisabledFocusedInvalid);
                    drawable.addState(new int[]{}, drawableDisabledInvalid);
                }
                invalidBackground = drawable;
            }
            // Picks the initial background by the same rules handleBlurValidation uses, including
            // the stricter check for non-focusable fields.
            if (valid) {
                final boolean enabled = this.focusable;
                if (enabled) {
                    setBackground(validBackground);
                } else if (!enabled) {
                    if (ViewFactory.isValidValue(getText().toString(), this.validationType, true, null)) {
                        setBackground(validBackground);
                    } else {
                        setBackground(invalidBackground);
                    }
                }
            } else {
                setBackground(invalidBackground);
            }
        }

        // With actionType 0, endIconDrawable keeps whatever an earlier configure call created.
        if (actionType != 0) {
            getContext();
            endIconDrawable = ViewStyles.createIconDrawable(tc, actionType);
        }

        if (endIconDrawable != null) {
            // A link field shows its icon only if the initial value is non-empty and passes the
            // required check; any other field shows it whenever an icon exists.
            if (isLinkType && ViewFactory.isValidValue(initialValue, validationType, true, null) && !StringUtils2.isEmpty(initialValue)) {
                showEndIcon();
            } else if (!isLinkType) {
                showEndIcon();
            }
        }
        // Icon taps are consumed from now on, so they do not also move the caret.
        setConsumeEvent(true);
    }

    /**
     * Shows endIconDrawable through the overridden setCompoundDrawables, which also makes it the
     * hit-test target in onTouchEvent.
     */
    public final void showEndIcon() {
        if (endIconDrawable != null) {
            setCompoundDrawables(null, null, endIconDrawable, null);
        }
    }

    @Override
    public void onResultWithImage(String resultText, Bitmap img) {
    }

    @Override
    public void onResultWithoutImage(final String resultText) {
        post(new Runnable() {
            @Override
            public void run() {
                // Focus is dropped before the text is replaced, so the user is no longer editing
                // the old value.
                clearFocus();
                InputFilter[] _f = getFilters();
                // Input filters are cleared while the scanned text is set, so they cannot alter or
                // reject it, and are restored right after.
                setFilters(new InputFilter[0]);
                setText(resultText);
                setFilters(_f);
                // notify is true here, so handleBlurValidation does not call the listener itself.
                // The listener is called explicitly below, and only for a valid value.
                handleBlurValidation(true);
                if (valid && valueChangeListener != null) {
                    valueChangeListener.onItemClicked(TextItemEditText.this, getText().toString());
                }

                // A scan that fails the required check reports errorText to the error callback,
                // when both exist and the field has a tag index.
                if (!ViewFactory.isValidValue(resultText, validationType, true, null) && inputErrorCallback != null && !StringUtils2.isEmpty(errorText)) {
                    Integer i = (Integer) getTag(R.id.tag_view_index);
                    if (i != null) {
                        inputErrorCallback.onInputErrorText(i, errorText);
                    }
                }
            }
        });

    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);
        handleBlurValidation(false);
        if (!hasFocus) {
            if (valueChangeListener != null) {
                setSelection(0);
                if (valid) {
                    valueChangeListener.onItemClicked(this, getText().toString());
                }
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable drawable;
        // Only ACTION_DOWN is tested against the icon area. The area is the icon width plus the
        // tolerance on each side; for example with getWidth() 400, a 48 px wide icon, right
        // padding 16 and tolerance 5 it spans 331 to 389, and with height 100 and vertical padding
        // 10 it spans 5 to 95.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int eventX = (int) event.getX();
            int eventY = (int) event.getY();
            drawable = rightDrawable;
            if (drawable != null) {
                final Rect _rect = drawable.getBounds();
                final int _border_left = getWidth() - getPaddingRight() - _rect.width() - clickTolerance;
                final int _border_right = getWidth() - getPaddingRight() + clickTolerance;
                final int _border_top = getPaddingTop() - clickTolerance;
                final int _border_bottom = getHeight() - getPaddingBottom() + clickTolerance;
                // a touch on the right icon runs the configured field action
                if (eventX >= _border_left && eventX <= _border_right && eventY >= _border_top && eventY <= _border_bottom) {
                    final String text = getText().toString().trim();
                    // Cases 1 to 4 start the same scanner and differ only in the last byte; the
                    // result arrives through onResultWithoutImage.
                    switch (actionType) {
                        case 1: {
                            BarcodeScanner.getInstance().start(this, false, "", allowEdit, (byte) 22);
                            break;
                        }
                        case 2: {
                            BarcodeScanner.getInstance().start(this, false, "", allowEdit, (byte) 23);
                            break;
                        }
                        case 3: {
                            BarcodeScanner.getInstance().start(this, false, "", allowEdit, (byte) 24);
                            break;
                        }
                        case 4: {
                            BarcodeScanner.getInstance().start(this, false, "", allowEdit, (byte) 25);
                            break;
                        }
                        case 5: {
                            // Opens the value only when it is non-empty and passes the required
                            // check, choosing the handler by validation type.
                            if (ViewFactory.isValidValue(text, validationType, true, null) && !StringUtils2.isEmpty(text)) {
                                if (validationType == 1) {
                                    try {
                                        SplashActivity activity = ClientProxy.getInstance().activity;
                                        de.cketti.mailto.EmailIntentBuilder builder = de.cketti.mailto.EmailIntentBuilder.from(activity);
                                        if (text == null) {
                                            throw new IllegalArgumentException("Argument must not be null");
                                        }
                                        // The address must also match Patterns.EMAIL_ADDRESS.
                                        // Otherwise the exception lands in the catch below and is
                                        // reported like a failed start.
                                        if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                                            throw new IllegalArgumentException("Argument is not a valid email address (according to Patterns.EMAIL_ADDRESS)");
                                        }
                                        builder.to(text);
                                        Intent emailIntent = builder.build();
                                        ClientProxy.getInstance().activity.startActivity(Intent.createChooser(emailIntent,
                                                ClientProxy.getInstance().translator.getText("action-sheet-button-mailto")));
                                    } catch (Exception e) {
                                        // Failures to open the value are reported to the session
                                        // as CodedException 283; when there is no session the
                                        // failure is dropped.
                                        final CodedException ce = new CodedException((short) 283,
                                                "Could not execute input field action GOTO for email: " + text, null, (byte) 2);
                                        final StartupDelegate sd = ClientProxy.getInstance().activity.session;
                                        if (sd != null) {
                                            sd.reportException(ce);
                                        }
                                    }
                                } else if (validationType == 3) {
                                    post(new PhoneCallAction(this, text));
                                } else if (validationType == 4) {
                                    try {
                                        final Intent ii = new Intent(Intent.ACTION_VIEW);
                                        ii.setData(Uri.parse(text));
                                        ClientProxy.getInstance().activity.startActivity(ii);
                                    } catch (Exception e) {
                                        final CodedException ce = new CodedException((short) 283,
                                                "Could not execute input field action GOTO for url: " + text, null, (byte) 2);
                                        final StartupDelegate sd = ClientProxy.getInstance().activity.session;
                                        if (sd != null) {
                                            sd.reportException(ce);
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        case 6: {
                            if (ViewFactory.isValidValue(text, validationType, true, null) && !StringUtils2.isEmpty(text)) {
                                // Shares the trimmed text as plain text through a chooser with an
                                // empty title.
                                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                                ClientProxy.getInstance().activity.startActivity(Intent.createChooser(sendIntent, ""));
                            }
                            break;
                        }
                        case 7: {
                            // Clears the field and focuses it so the user can type a new value.
                            setText("");
                            if (!isFocused()) {
                                requestFocus();
                            }
                            break;
                        }
                    }
                    if (consumeEvent) {
                        // Returning false on ACTION_DOWN means the view receives no further events
                        // of this gesture, so the tap only runs the action.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        return false;
                    }
                }
            }
        }
        // Touches outside the icon, and all actions other than ACTION_DOWN, get normal EditText
        // handling.
        return super.onTouchEvent(event);
    }

    public void setClickTolerance(int clickTolerance) {
        this.clickTolerance = clickTolerance;
    }

    /**
     * Records the right drawable and sizes it before passing it on, because setCompoundDrawables
     * draws with the drawable's existing bounds. For example, a 48 by 48 icon gets bounds
     * 0,0,47,47. A drawable without a positive intrinsic size keeps its bounds, and a null right
     * keeps the previous rightDrawable.
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {

        if (right != null) {
            rightDrawable = right;

            if (right != null) {
                final int intrinsicWidth = right.getIntrinsicWidth();
                final int intrinsicHeight = right.getIntrinsicHeight();
                final int w = intrinsicWidth > 0 ? intrinsicWidth - 1 : 0;
                final int h = intrinsicHeight > 0 ? intrinsicHeight - 1 : 0;
                if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                    rightDrawable.setBounds(0, 0, w, h);
                }
            }
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    public void setConsumeEvent(boolean consumeEvent) {
        this.consumeEvent = consumeEvent;
    }

    @Override
    public void setValueChangeListener(ItemClickListener listener) {
        valueChangeListener = listener;
    }
}
