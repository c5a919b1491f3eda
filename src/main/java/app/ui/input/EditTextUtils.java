/*
 * Static helpers for text fields in forms and dialogs. They extend a field's input filters, move
 * focus to the next form element and find the action-mode menu view. They also drop focus after a
 * tap outside the focused field, insert text at the cursor, and choose input types from a keyboard
 * type code plus the stored hardware keyboard mode. handleTouchOutside keeps its touch state in
 * static fields shared by every caller, so it assumes one touch stream at a time. Keyboard hiding
 * goes through KeyboardUtils, and deferred focus clearing goes through ClearFocusTask.
 */
package app.ui.input;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import app.camera3.ClientProxy;
import app.connect.OptionStore;
import app.model.element.DocumentElement;
import app.ssl.dialog.SslWebView;
import app.ui.field.InputBox;
import app.ui.field.InputBoxGroup;
import app.wire.survey.FullItem;
import image.header.StringUtils2;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Helper methods for text fields.
 */
public class EditTextUtils {

    /**
     * Time of the last ACTION_UP that was processed; a later up within 500 ms of it is ignored.
     */
    public static long lastTapTime = 0;

    /**
     * Time of the last ACTION_DOWN, read on the following up to measure how long the finger stayed
     * down.
     */
    public static long downTime;

    /**
     * Position of the last ACTION_DOWN in view coordinates; it is compared with the up position to
     * tell a tap from a drag.
     */
    public static float downX;

    public static float downY;

    /**
     * Returns a new array with the view's current filters plus the given one at the end, for
     * example three entries when two exist. The view itself is unchanged until the caller passes
     * the array to setFilters.
     */
    public static InputFilter[] appendFilter(TextView view, InputFilter filter) {
        InputFilter[] originalFilters = view.getFilters();
        InputFilter[] newFilterArray = new InputFilter[originalFilters.length + 1];
        System.arraycopy(originalFilters, 0, newFilterArray, 0, originalFilters.length);
        newFilterArray[originalFilters.length] = filter;
        return newFilterArray;
    }

    /**
     * Moves the focus to the next focusable view and searches for an element of view list of the given model.
     *
     * @param currentView a view that currently has the focus
     * @param views       a list of views containing all views that should be focused
     * @param model       the model belonging to the given list of views
     */
    public static void moveFocusToNext(final View currentView, final ArrayList<View> views, final Object model) {
        // Stays true unless the element that received focus has a type that keeps the keyboard
        // open; it also stays true when nothing received focus.
        boolean hideKeyboard = true;
        // Index in views of the element that received focus, or -1 if none did.
        int nextFocusableIndex = -1;
        int listSize = views.size();
        // Iterate over all input boxes to find the current input field
        for (int i = 0; i < listSize; i++) {
            // Retrieve current input field
            final View v = views.get(i);
            // Check if the current input field is the current one
            if (v.equals(currentView)) {
                // Check if we have a view after the current one
                if (i + 1 < listSize) {
                    // Scans forward only, with no wrap to the start. The same index j selects the
                    // view and the model's type and visibility, so views must follow the model's
                    // element order.
                    for (int j = i + 1; j < listSize; j++) {
                        // The item number amongst all items in the form.
                        final View nextView = views.get(j);
                        // If the model is neither a DocumentElement nor a FullItem, the type stays
                        // 0 and visibility false, so only plain focusability decides.
                        byte elementType = 0;
                        boolean isVisible = false;
                        if (model instanceof DocumentElement) {
                            final DocumentElement doc = (DocumentElement) model;
                            elementType = doc.getElementType(j);
                            isVisible = doc.isVisible(j);
                        } else if (model instanceof FullItem) {
                            final FullItem item = (FullItem) model;
                            elementType = item.getType(j);
                            isVisible = item.isVisible(j);
                        }
                        // A view qualifies if it is focusable and its type is not 20, or if it is
                        // a visible InputBoxGroup. A visible group qualifies even when it is not
                        // itself focusable.
                        if ((nextView.isFocusable() && elementType != 20) || isVisible && nextView instanceof InputBoxGroup) {
                            if (nextView instanceof InputBoxGroup) {
                                final InputBoxGroup field = (InputBoxGroup) nextView;
                                // A group receives focus through its first input box, so a group
                                // here is expected to hold at least one box.
                                final InputBox box = field.getInputBoxes().get(0);
                                box.requestFocus();
                            } else {
                                nextView.requestFocus();
                            }
                            nextFocusableIndex = j;
                            break;
                        }
                    }
                } else {
                    // The current view is last in the list, so there is nothing to move to and
                    // focus is dropped.
                    currentView.clearFocus();
                }
                // Stops at the first view equal to currentView; if currentView is not in the list,
                // no view receives focus.
                break;
            }
        }

        // The type of the newly focused element decides whether the keyboard stays up. For
        // example, type 2 keeps it, while a type missing from the list below, such as 6, hides it.
        if (nextFocusableIndex != -1) {
            byte elementType = 0;
            if (model instanceof DocumentElement) {
                final DocumentElement doc = (DocumentElement) model;
                elementType = doc.getElementType(nextFocusableIndex);
            } else if (model instanceof FullItem) {
                final FullItem item = (FullItem) model;
                elementType = item.getType(nextFocusableIndex);
            }
            // Element types that keep the keyboard open.
            if (elementType == 0
                    || elementType == 1
                    || elementType == 2
                    || elementType == 3
                    || elementType == 4
                    || elementType == 5
                    || elementType == 7
                    || elementType == 17
                    || elementType == 21
                    || elementType == 35
                    || elementType == 23
                    || elementType == 24) {
                hideKeyboard = false;
            }
        } else {
            // No later element took focus, either because none qualified or because currentView
            // was not in views, so focus is cleared and the keyboard hidden.
            currentView.clearFocus();
        }
        if (hideKeyboard) {
            KeyboardUtils.hideKeyboard(currentView);
        }
    }

    /**
     * For each menu item, looks up the view with the item's id in the activity, or in the dialog
     * when there is no activity. Returns that view's parent when the parent class's simple name
     * contains "ActionMenu". Returns null when no item qualifies or when both activity and dialog
     * are null.
     */
    public static View findActionMenuView(final ActionMode mode,
                                          final Activity activity,
                                          final Dialog dialog) {
        final Menu menu = mode.getMenu();
        View menuView = null;
        for (int i = 0, size = menu.size(); i < size; ++i) {
            final MenuItem menuItem = menu.getItem(i);
            final int menuId = menuItem.getItemId();
            if (activity != null) {
                menuView = activity.findViewById(menuId);
            } else if (dialog != null) {
                menuView = dialog.findViewById(menuId);
            }
            if (menuView != null) {
                // Only Error throwables are caught here; they are logged and the loop moves on to
                // the next menu item.
                try {
                    final ViewParent parent = menuView.getParent();
                    if (parent.getClass().getSimpleName().contains("ActionMenu")) {
                        return (View) parent;
                    }
                } catch (final Error err) {
                    Log.e("EditTextUtils",
                            Log.getStackTraceString(err));
                }
            }
        }
        return null;
    }

    /**
     * Feed every touch event here. A down records time and position in the static fields. A quick
     * tap outside the focused EditText, and outside extraView if one is given, schedules a
     * ClearFocusTask on ClientProxy's privacy policy web view. Other actions are ignored.
     */
    public static void handleTouchOutside(final Activity activity,
                                          final Dialog dialog,
                                          final MotionEvent event,
                                          final View extraView) {
        switch (event.getAction()) {
            case android.view.MotionEvent.ACTION_DOWN: {
                EditTextUtils.downTime = System.currentTimeMillis();
                final float x = event.getX();
                final float y = event.getY();
                EditTextUtils.downX = x;
                EditTextUtils.downY = y;
                break;
            }
            case android.view.MotionEvent.ACTION_UP: {
                // Debounce. An up within 500 ms of the last processed up is ignored, and only
                // processed ups update lastTapTime. For example, ups at 0, 400 and 900 ms: 400 is
                // skipped and 900 is processed, since 900 - 0 > 500.
                if (System.currentTimeMillis() - EditTextUtils.lastTapTime <= 500) break;
                EditTextUtils.lastTapTime = System.currentTimeMillis();
                Log.i("movii", "MotionEvent.ACTION_UP lastTouTime = " +
                        EditTextUtils.downTime);
                final float upX = event.getX();
                final float upY = event.getY();
                final float deltaX = Math.abs(EditTextUtils.downX - upX);
                final float deltaY = Math.abs(EditTextUtils.downY - upY);
                long timeInterval = System.currentTimeMillis() - EditTextUtils.downTime;
                // Consider it as tap event if
                // finger has moved less than 15 pixels horizontally
                // finger has moved less than 15 pixels vertically
                // time interval of down and up is less than 300 ms
                boolean isTapEvent = !(deltaX > 15 || deltaY > 15 || timeInterval > 300);
                if (isTapEvent) {
                    final boolean boundingBox;
                    // Taps inside extraView, compared in raw screen coordinates, never clear
                    // focus; with no extraView nothing is excluded.
                    if (extraView != null) {
                        boundingBox = EditTextUtils.isPointInsideView(
                                event.getRawX(), event.getRawY(), extraView);
                    } else {
                        boundingBox = false;
                    }
                    View whichView = null;
                    if (activity != null) {
                        whichView = activity.getCurrentFocus();
                    } else {
                        whichView = dialog.getCurrentFocus();
                    }
                    if (whichView != null &&
                            whichView instanceof EditText &&
                            !boundingBox) {
                        final int[] location = new int[2];
                        whichView.getLocationOnScreen(location);
                        // Tap position relative to the focused field's top-left corner on screen.
                        // For example, a 300x40 field at (50,200) tapped at raw (60,260) gives y =
                        // 60 > 40, so the tap is outside.
                        final float x = event.getRawX() - location[0];
                        final float y = event.getRawY() - location[1];
                        if (event.getAction() == MotionEvent.ACTION_UP &&
                                (x < 0.0f || x > whichView.getRight() - whichView.getLeft()
                                        || y < 0.0f || y > whichView.getBottom() - whichView.getTop())) {
                            // Only fields with a focus listener are handled, because
                            // ClearFocusTask calls that listener directly.
                            if (whichView.getOnFocusChangeListener() != null) {
                                final SslWebView host = ClientProxy.getInstance()
                                        .activity.privacyPolicyView;

                                if (!host.destroyed) {
                                    final ClearFocusTask task =
                                            new ClearFocusTask(host, activity,
                                                    dialog, whichView);
                                    // The clear runs 300 ms later on the host's queue, and
                                    // ClearFocusTask then rechecks whether the host was destroyed
                                    // or focus moved to another EditText.
                                    host.postDelayed(task, 300L);
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Checks if the area of a given view contains a given point.
     *
     * @param x    the x-coordinate of the point that should be checked
     * @param y    the y-coordinate of the point that should be checked
     * @param view the view that should contain the point
     * @return true if the points is contained in the views area, else false
     */
    private static boolean isPointInsideView(final float x, final float y, final View view) {
        boolean result = false;
        // Any exception while locating the view is logged and leaves the result false.
        try {
            final int[] locations = new int[2];
            view.getLocationOnScreen(locations);
            //x position of this View
            final int viewX = locations[0];
            //y position of this View
            final int viewY = locations[1];
            // Bounds are strict. For a view at screen x 100 with width 50, x = 100 and x = 150
            // count as outside and x = 101 counts as inside.
            result = (x > viewX && x < (viewX + view.getWidth())) && (y > viewY && y < (viewY + view.getHeight()));
        } catch (Exception e) {
            Log.i("EditTextUtils", "Exception in isPointInsideView " + e.toString());
        }
        return result;
    }

    /**
     * Replaces the selection with input, or inserts at the cursor when nothing is selected. A
     * negative selection index, meaning no cursor, is treated as 0, and a reversed selection is
     * normalised by min/max.
     */
    public static void insertText(String input, EditText target) {
        int selectionStart = Math.max(target.getSelectionStart(), 0);
        int selectionEnd = Math.max(target.getSelectionEnd(), 0);
        target.getText().replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), input, 0, input.length());
        try {
            // The cursor goes to the original selection start plus one, which is just after the
            // text when input is one character. If that index is out of range, the exception is
            // swallowed and the cursor stays where replace left it.
            target.setSelection(selectionStart + 1);
        } catch (IndexOutOfBoundsException e) {
            // ignore
        }
    }

    /**
     * Maps keyboard type codes to input types: 1 email, 3 phone, 4 URI, 5 decimal, 7 password, 2
     * and 35 integer, anything else plain text. When the hardware mode applies, the field is made
     * selectable with raw input type TYPE_NULL. Mode 1 applies to every type; mode 2 applies only
     * to 5, 2, 35 and the default.
     */
    public static void setInputTypeForKeyboard(EditText textField, byte keyboardType) {
        final Context context = textField.getContext();
        final SharedPreferences globalPreferences = context.getSharedPreferences(OptionStore.class.getSimpleName(), Context.MODE_PRIVATE);
        // Hardware keyboard mode; 1 and 2 make the field selectable without a soft input type.
        final int hwKeyboard = globalPreferences.getInt(String.valueOf(4), 0);

        switch (keyboardType) {
            case 1:
                textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                if (hwKeyboard == 1) {
                    textField.setTextIsSelectable(true);
                    textField.setRawInputType(InputType.TYPE_NULL);
                }
                break;
            case 3:
                textField.setInputType(InputType.TYPE_CLASS_PHONE);
                if (hwKeyboard == 1) {
                    textField.setTextIsSelectable(true);
                    textField.setRawInputType(InputType.TYPE_NULL);
                }
                break;
            case 4:
                textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                if (hwKeyboard == 1) {
                    textField.setTextIsSelectable(true);
                    textField.setRawInputType(InputType.TYPE_NULL);
                }
                break;
            case 5:
                if (hwKeyboard == 2 ||
                        hwKeyboard == 1) {
                    textField.setTextIsSelectable(true);
                    textField.setRawInputType(InputType.TYPE_NULL);
                } else {
                    // Type 5 gets the decimal input type and filter only when no hardware mode
                    // applies; otherwise no number type is set.
                    setDecimalInputType(textField);
                }
                break;
            case 7:
                textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                if (hwKeyboard == 1) {
                    textField.setTextIsSelectable(true);
                    textField.setRawInputType(InputType.TYPE_NULL);
                    textField.setTransformationMethod(new PasswordTransformationMethod());
                }
                break;
            case 2:
            case 35:
                // Types 2 and 35 always get the integer type and filter. A hardware mode then
                // overrides only the raw input type and leaves the filter in place.
                setIntegerInputType(textField);
                if (hwKeyboard == 2 ||
                        hwKeyboard == 1) {
                    textField.setTextIsSelectable(true);
                    textField.setRawInputType(InputType.TYPE_NULL);
                }
                break;
            default:
                textField.setInputType(InputType.TYPE_CLASS_TEXT);
                if (hwKeyboard == 1 ||
                        hwKeyboard == 2) {
                    textField.setTextIsSelectable(true);
                    textField.setRawInputType(InputType.TYPE_NULL);
                }
                break;
        }
    }

    /**
     * Uses the default locale's decimal separator, or '.' when the format is not a DecimalFormat.
     * DecimalInputFilter then rewrites typed '.' or ',' to that separator.
     */
    public static void setDecimalInputType(EditText editText) {
        // Determine decimal separator for current locale.
        Character sep = '.';
        final NumberFormat format = NumberFormat.getInstance();
        if (format instanceof DecimalFormat) {
            final DecimalFormat decimalFormat = (DecimalFormat) format;
            sep = decimalFormat.getDecimalFormatSymbols().getDecimalSeparator();
        }
        final String locSep = "\\" + sep;
        // Admits only digits, '-', ',' and '.' in any order and count, including the empty string.
        final String pattern = "^([\\d\\-\\,\\.])*$";

        // Set number type.
        editText.setInputType(InputType.TYPE_CLASS_PHONE |
                InputType.TYPE_NUMBER_FLAG_DECIMAL |
                InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.setRawInputType(InputType.TYPE_CLASS_PHONE |
                InputType.TYPE_NUMBER_FLAG_DECIMAL |
                InputType.TYPE_NUMBER_FLAG_SIGNED);

        if (!StringUtils2.isBlank(pattern)) {
            // Each call appends another DecimalInputFilter to those already on the field; it does
            // not replace them.
            editText.setFilters(appendFilter(editText,
                    new DecimalInputFilter(sep, pattern)));
        }
    }

    /**
     * Uses the same pattern as the decimal case, so '.' and ',' are still accepted. The null
     * separator means no characters are rewritten.
     */
    public static void setIntegerInputType(EditText editText) {
        final String pattern = "^([\\d\\-\\,\\.])*$";

        // Set number type.
        editText.setInputType(InputType.TYPE_CLASS_PHONE |
                InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.setRawInputType(InputType.TYPE_CLASS_PHONE |
                InputType.TYPE_NUMBER_FLAG_SIGNED);
        if (!StringUtils2.isBlank(pattern)) {
            editText.setFilters(appendFilter(editText,
                    new DecimalInputFilter(null, pattern)));
        }
    }
}
