/*
 * A compound button showing a text label, optionally with an icon span, whose background, style
 * and focusability follow an interactive flag. Taps and, outside touch mode, D-pad left, right or
 * center presses all go through onClick, which hides the keyboard, requests and then clears focus,
 * and notifies the listener with a null value. Enter is passed to KeyboardUtils.handleKeyDismiss
 * with the controller given at construction. setupContent can be called again to change text, icon
 * and styling.
 */
package app.ui.field;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import app.synevel.screen.Callback;
import app.ui.widget.TextSizes;
import app.ui.widget.WidgetDimens;
import app.ui.form.group.ItemClickListener;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import app.ui.input.ViewUtils;
import app.layout.style.Orientation;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;

public class ValueButton extends ZenlaroCompoundButton implements View.OnClickListener, View.OnKeyListener {
    /**
     * Gates onClick; set in the constructor and again by every setupContent call.
     */
    public boolean interactive;
    public Callback keyController;
    public ItemClickListener valueChangeListener;

    public ValueButton(Context context, Bitmap icon, byte buttonType, int[] colors, Orientation styleType,
                       byte textGravity, String text, Callback controller, boolean interactive, final int labelTextColor,
                       String contentDescription, boolean isFormView) {
        super(context);

        this.interactive = interactive;
        // The background is built from the constructor's interactive value and is not rebuilt by
        // later setupContent calls.
        setBackground(ViewFactory.createBackground(buttonType, colors, interactive));
        setOnClickListener(this);
        setupContent(icon, buttonType, colors, styleType, textGravity, text, interactive, labelTextColor, contentDescription, isFormView);
        // The button never takes focus from a touch; key focusability is set by setupContent from
        // the active flag.
        this.setFocusableInTouchMode(false);
        this.setOnKeyListener(this);
        this.keyController = controller;
    }

    public void setupContent(Bitmap icon, byte buttonType, int[] colors, Orientation orientation, byte
            textGravity, String text, boolean active, final int labelTextColor, String contentDescription, boolean isFormView) {
        interactive = active;
        this.setPadding(WidgetDimens.paddingLarge, WidgetDimens.paddingMedium,
                WidgetDimens.paddingLarge, WidgetDimens.paddingMedium);

        if (icon != null) {
            // With an icon the text becomes a span joining the label and a drawable styled by the
            // active flag.
            this.setText(ViewUtils.createIconSpan(text, ViewStyles.createBitmapDrawable(icon, active), this));
        } else {
            this.setText(text);
        }
        this.setMinimumHeight(TextSizes.mediumTextHeight);

        ViewStyles.styleButton(this, buttonType, colors, orientation, textGravity, active, labelTextColor);

        this.setFocusable(active);
        this.setCursorVisible(active);
    }

    @Override
    public void onClick(View view) {
        if (view != null && view instanceof Button && interactive) {
            KeyboardUtils.hideCurrentKeyboard();

            // Focus is requested by both the normal and the touch path and then cleared, leaving
            // the button unfocused.
            requestFocus();
            requestFocusFromTouch();
            clearFocus();
            if (valueChangeListener != null) {
                // The listener receives the clicked view and no value; the text can be read
                // through getValue.
                valueChangeListener.onItemClicked(view, null);
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // in touch mode the key is left to the parent views
        if (v.isInTouchMode()) {
            return false;

        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Acts on key down only, but returns true for the up event too, so neither
                    // reaches other handlers.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        onClick(v);
                    }
                    return true;
                case KeyEvent.KEYCODE_ENTER:
                    // Enter's result is whatever KeyboardUtils.handleKeyDismiss returns for the
                    // stored controller.
                    return KeyboardUtils.handleKeyDismiss(v, event, keyController);
                default:
                    return false;
            }
        }
    }

    @Override
    public void setId(int id) {
        super.setId(id);
    }

    /**
     * Returns the displayed text; with an icon this is the text of the whole span.
     */
    public String getValue() {
        return getText().toString();
    }

    public void setValueChangeListener(ItemClickListener listener) {
        this.valueChangeListener = listener;
    }
}
