/*
 * Soft keyboard and focus helpers built around ClientProxy's current activity. They move focus on
 * next/previous IME actions, show, hide and toggle the keyboard, and read the stored keyboard mode
 * under key "4" in the OptionStore preferences. The show methods force the keyboard up and toggle
 * it when the reported result says it stayed hidden. hideKeyboard posts the hide to the view's
 * queue and then reapplies immersive flags. Each method that reaches the InputMethodManager needs
 * ClientProxy to hold an activity.
 */
package app.ui.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.camera3.ClientProxy;
import app.connect.OptionStore;
import app.synevel.screen.Callback;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.util.IMMResult;

/**
 * Helper methods for the soft keyboard and focus navigation.
 */
public class KeyboardUtils {

    /**
     * Returns false for any IME action other than next or previous, so the caller can handle it.
     * Every other path returns true, even when no view received focus or no focus container was
     * found.
     */
    public static boolean moveFocusByKey(View view, int key) {
        // Only the "next" and "previous" IME actions move the focus.
        if (key != EditorInfo.IME_ACTION_NEXT && key != EditorInfo.IME_ACTION_PREVIOUS) {
            return false;
        }

        // The IME action distinguishes between forward and back
        final int direction = key == EditorInfo.IME_ACTION_NEXT ? View.FOCUS_DOWN : View.FOCUS_UP;
        final ViewGroup focusSandbox = ViewFactory.findFocusContainer(view);
        if (focusSandbox != null) {
            // The search starts inside the nearest focus container. If nothing focusable is found
            // there, it widens to the enclosing synevel screen view.
            View next = FocusFinder.getInstance().findNextFocus(focusSandbox, view, direction);
            if (next != null && next.isFocusable()) {
                next.requestFocus();
            } else {
                // Search the whole synevel screen for the next text field
                final ViewGroup movieletScreenView = ViewFactory.findParentWithTag(view, R.id.tag_synevel_screen_view);
                if (movieletScreenView != null) {
                    ViewGroup extendedSandbox = movieletScreenView;
                    // Steps through successive candidates in the chosen direction, each search
                    // starting from the previous candidate, until one is an EditText or none is
                    // left. For example, label, button, EditText below: the loop stops at the
                    // EditText.
                    while (!(next instanceof EditText)) {
                        next = FocusFinder.getInstance().findNextFocus(extendedSandbox, view, direction);
                        if (next == null) {
                            break;
                        }
                        view = next;
                    }
                    if (next != null && next.isFocusable()) {
                        next.requestFocus();
                    }
                    return true;
                }
            }
        }
        return true;
    }

    public static final void showKeyboard(final View view) {
        final ClientProxy clientProxy = ClientProxy.getInstance();
        final InputMethodManager imm = (InputMethodManager) clientProxy.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        final IMMResult result = new IMMResult();
        // SHOW_FORCED asks for the keyboard even without an explicit user request; result collects
        // the outcome code reported by the input method.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED, result);
        final int resultType = result.getResult();
        // If the keyboard is reported as hidden, toggleKeyboard is tried as a fallback.
        if (resultType == InputMethodManager.RESULT_UNCHANGED_HIDDEN ||
                resultType == InputMethodManager.RESULT_HIDDEN) {
            KeyboardUtils.toggleKeyboard();
        }
    }

    /**
     * Text-like types 0, 1, 3, 4, 7 and 23 show the keyboard unless the mode is 2. Numeric types
     * 2, 5, 21, 24 and 35 show it only when the mode is neither 1 nor 2. Any other type never
     * shows it. For example, type 5 with mode 1 stays hidden, while type 1 with mode 1 shows.
     */
    public static final void showKeyboardForType(final View view,
                                                 final byte type) {
        boolean show = false;
        switch (type) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 7:
            case 23:
                show = (KeyboardUtils.getInputMode(ClientProxy.getInstance().activity) != 2);
                break;
            case 2:
            case 5:
            case 21:
            case 24:
            case 35: {
                final int inputMode = KeyboardUtils.getInputMode(ClientProxy.getInstance().activity);
                show = inputMode != 1 && inputMode != 2;
                break;
            }
            default:
                break;
        }
        if (show) {
            final ClientProxy clientProxy = ClientProxy.getInstance();
            final InputMethodManager imm = (InputMethodManager) clientProxy.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            final IMMResult result = new IMMResult();
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED, result);
            final int resultType = result.getResult();
            if (resultType == InputMethodManager.RESULT_UNCHANGED_HIDDEN ||
                    resultType == InputMethodManager.RESULT_HIDDEN) {
                KeyboardUtils.toggleKeyboard();
            }
        }
    }

    /**
     * Reads the int under key "4" in the private preferences named after OptionStore, 0 when
     * unset. EditTextUtils.setInputTypeForKeyboard reads the same value.
     */
    public static int getInputMode(final Context context) {
        final SharedPreferences globalPreferences =
                context.getSharedPreferences(OptionStore.class.getSimpleName(), Context.MODE_PRIVATE);
        return globalPreferences.getInt(String.valueOf(4), 0);
    }

    /**
     * True when any non-zero keyboard mode is stored, or when the configuration reports a physical
     * keyboard that is not hidden.
     */
    public static boolean hasHardKeyboard(final Context context) {
        final SharedPreferences globalPreferences =
                context.getSharedPreferences(OptionStore.class.getSimpleName(), Context.MODE_PRIVATE);

        boolean result = globalPreferences.getInt(String.valueOf(4), 0) != 0 ||
                context.getResources().getConfiguration().hardKeyboardHidden ==
                        Configuration.HARDKEYBOARDHIDDEN_NO;
        return result;
    }

    /**
     * Runs action on key release only and then consumes the event. A null view, a null action or a
     * non-up event returns false.
     */
    public static boolean handleKeyDismiss(final View view,
                                           final KeyEvent keyEvent,
                                           final Callback action) {
        if (view == null) return false;
        if (action != null && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            action.onAction();
            return true;
        }
        return false;
    }

    /**
     * Does nothing when no view in the current activity has focus.
     */
    public static final void hideCurrentKeyboard() {
        final ClientProxy clientProxy = ClientProxy.getInstance();
        final View currentView = clientProxy.activity.getCurrentFocus();
        if (currentView != null) {
            KeyboardUtils.hideKeyboard(currentView);
        }
    }

    public static final void hideKeyboard(final View view) {
        final ClientProxy clientProxy = ClientProxy.getInstance();
        final InputMethodManager imm = (InputMethodManager) clientProxy.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skips when the input method is not active or view is null. The hide is posted to the
        // view's queue, so it runs after pending UI work, and it uses the view's window token.
        if (imm.isActive() && view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    // Re-apply immersive mode (hidden navigation area).
                    final ClientProxy clientProxy = ClientProxy.getInstance();
                    View focusView = clientProxy.activity.contentView;
                    if (focusView != null) {
                        ViewStyles.setSystemUiFlags(focusView,
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                }
            });
        }
    }

    public static final void toggleKeyboard() {
        final ClientProxy clientProxy = ClientProxy.getInstance();
        final InputMethodManager imm = (InputMethodManager) clientProxy.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With SHOW_IMPLICIT and HIDE_IMPLICIT_ONLY, the toggle shows a hidden keyboard and hides
        // it only if it was shown implicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
