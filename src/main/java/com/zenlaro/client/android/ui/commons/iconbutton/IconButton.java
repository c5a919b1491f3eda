/*
 * Wraps a compound button with a type tag and a click callback that receives the button itself, so
 * one listener can serve many buttons and tell them apart by getType() or by identity. The typed
 * constructor sets up focus and the callback for every type except NONE. performClick hides the
 * soft keyboard before the normal click handling runs.
 */
package com.zenlaro.client.android.ui.commons.iconbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.ui.input.KeyboardUtils;

import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;

public class IconButton extends ZenlaroCompoundButton {

    public interface IconButtonClickListener {
        public void onIconButtonClick(IconButton button);
    }

    public enum IconButtonType {
        QUICKLAUNCH, SWITCHVIEW, THREEDOT, ACTIONMENUITEM, ACTION, MENU, SIDEBAR, NONE
    }

    public IconButtonType type;

    public IconButton(final Context context, IconButtonType type, final IconButtonClickListener listener) {
        super(context);
        this.type = type;

        // NONE buttons get neither focus settings nor a click callback here. All other types can
        // take key focus but not touch-mode focus.
        if (!type.equals(IconButtonType.NONE)) {
            setFocusable(true);
            setFocusableInTouchMode(false);
            setOnIconButtonClickListener(listener);
        }
    }

    /**
     * Buttons inflated from a layout keep a null type until setType is called, and this
     * constructor attaches no click callback.
     */
    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconButtonType getType() {
        return type;
    }

    @Override
    public boolean performClick() {
        KeyboardUtils.hideKeyboard(IconButton.this);

        return super.performClick();
    }

    /**
     * This replaces any earlier click listener. With a null listener, clicks still arrive but do
     * nothing.
     */
    public void setOnIconButtonClickListener(final IconButtonClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIconButtonClick(IconButton.this);
                }
            }
        });

    }

    public void setType(IconButtonType type) {
        this.type = type;
    }
}
