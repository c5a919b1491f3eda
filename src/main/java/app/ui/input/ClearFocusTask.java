/*
 * Deferred task that drops focus from a text field after a tap outside it.
 * EditTextUtils.handleTouchOutside posts it with a delay. When run, it hides the keyboard, calls
 * the field's focus listener with false and clears focus.
 */
package app.ui.input;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import app.ssl.dialog.SslWebView;

public final class ClearFocusTask implements Runnable {
    public final SslWebView host;
    public final Activity activity;
    public final Dialog dialog;
    public final View view;

    public ClearFocusTask(final SslWebView host, final Activity activity,
                          final Dialog dialog, final View view) {
        this.host = host;
        this.activity = activity;
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void run() {
        // The task can run after its host web view is destroyed, so it does nothing then.
        if (this.host.destroyed) return;
        View focusedView;
        if (this.activity != null) {
            focusedView = this.activity.getCurrentFocus();
        } else {
            focusedView = this.dialog.getCurrentFocus();
        }
        // Acts only if focus has not moved to a different EditText. For example, tapping field B
        // while A is focused leaves B focused and A untouched.
        if (!(focusedView instanceof EditText) || this.view == focusedView) {
            KeyboardUtils.hideKeyboard(view);
            this.view.getOnFocusChangeListener().onFocusChange(this.view, false);
            this.view.clearFocus();
        }
    }
}
