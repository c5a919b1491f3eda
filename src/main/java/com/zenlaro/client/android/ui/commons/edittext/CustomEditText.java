/*
 * AutoCompleteTextView themed with ThemeLight. It forces non-fullscreen IME editing, ellipsizes
 * overflowing text at the end, shares a selection through a send intent, ignores touches while the
 * window is obscured, and drops focus shortly after Back on devices without a hardware keyboard.
 */
package com.zenlaro.client.android.ui.commons.edittext;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import app.ui.input.KeyboardUtils;
import com.zenlaro.client.android.muve.street.app.R;
import image.header.StringUtils2;

public class CustomEditText extends AutoCompleteTextView {

    public CustomEditText(Context context) {
        super(
                new ContextThemeWrapper(context, R.style.ThemeLight)
        );
        // Reapplying the current options through the override adds the no-fullscreen flag to
        // options that come from XML as well.
        setImeOptions(getImeOptions());
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(
                new ContextThemeWrapper(context, R.style.ThemeLight),
                attrs
        );
        setImeOptions(getImeOptions());
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void setImeOptions(int imeOptions) {
        // The flag is ORed into every value, so callers cannot turn fullscreen IME editing back
        // on.
        super.setImeOptions(imeOptions | EditorInfo.IME_FLAG_NO_FULLSCREEN);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        switch (id) {
            case android.R.id.shareText:
                // Min and max keep the substring valid when the selection was made backwards, e.g.
                // start 7 and end 2 give substring(2, 7).
                String selectedText = getText().toString()
                        .substring(Math.min(getSelectionStart(), getSelectionEnd()),
                                Math.max(getSelectionStart(), getSelectionEnd()));
                if (!StringUtils2.isBlank(selectedText)) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, selectedText);
                    sendIntent.setType("text/plain");
                    // Lets startActivity work when the context is not an activity.
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(sendIntent);
                }
                // Consumed even for a blank selection, which then shares nothing.
                return true;
            default:
                return super.onTextContextMenuItem(id);

        }
    }

    @Override
    public boolean onFilterTouchEventForSecurity(MotionEvent event) {
        // Touches delivered while another window covers this one are dropped before any normal
        // handling.
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) == MotionEvent.FLAG_WINDOW_IS_OBSCURED) {
            return false;
        }
        return super.onFilterTouchEventForSecurity(event);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !KeyboardUtils.hasHardKeyboard(getContext())) {
            // Focus is cleared 200 ms later while the Back event continues through normal handling
            // now.
            postDelayed(new Runnable() {
                public void run() {
                    clearFocus();
                }
            }, 200);
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
