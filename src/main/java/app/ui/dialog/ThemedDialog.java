/*
 * Base for dialogs using the no-title dialog theme. It passes each touch to EditTextUtils together
 * with the menu view of the latest action mode, re-applies immersive sticky flags with hidden
 * navigation whenever window focus changes, and wraps show() in ViewFactory hooks. styleEditText
 * gives subclasses a single-line input, themed from a Theme, that selects all its text on focus.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.layout.style.Theme;
import app.ui.input.EditTextUtils;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;

public abstract class ThemedDialog extends Dialog {

    /**
     * Set in onActionModeStarted and passed to the touch helper on every event.
     */
    public View actionModeView;

    public ThemedDialog(Context context) {
        super(context, R.style.DialogThemeNoTitle);
    }

    public void styleEditText(EditText editText, int inputType, Theme theme) {
        editText.setBackground(ViewFactory.createInputBackground(getContext(), theme.getSizes(), true));
        ViewStyles.styleTextView(editText, theme.getSecondary());
        editText.setLines(1);
        editText.setInputType(inputType);
        editText.setSelectAllOnFocus(true);
        editText.setMinimumHeight(WidgetDimens.iconSize);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper runs first; the event is still dispatched normally in every case.
        EditTextUtils.handleTouchOutside(null, this, ev, actionModeView);
        return super.dispatchTouchEvent( ev );
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        actionModeView = EditTextUtils.findActionMenuView(mode, null, this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applied again on each focus change, so the flags return after the window regains focus.
        ViewStyles.setSystemUiFlags(getWindow().getDecorView(),
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void show() {
        ViewFactory.beforeShow(this);
        super.show();
        ViewFactory.afterShow(this);
    }
}
