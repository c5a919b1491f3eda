/*
 * Read-only input field that holds a date, a time or both in a Calendar and lets the user change
 * it through CalendarDialogController's picker. The constraint byte selects the mode everywhere
 * (65 date, 66 time, 67 date and time): the stored string, the displayed text, the picker type and
 * the icon. setDateValues sets the focusable flag, the initial value and the click, key and focus
 * listeners, so it needs to run before the field is used. A pick arrives through onDateChanged,
 * which sets hasValue, refreshes the text and notifies the error callback. Taps, space, D-pad
 * center and execute all lead to showDialog.
 */
package app.ui.datetime;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.camera3.ClientProxy;
import app.connect.Localizer;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Theme;
import app.synevel.screen.Callback;
import app.ui.form.group.Executable;
import app.ui.form.group.InputErrorCallback;
import app.ui.form.group.RequiredCheck;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;
import app.datepicker.DateValue;
import app.datepicker.model.CalendarFactory;
import app.datepicker.listener.OnDateChangedListener;
import image.header.view.ViewFactory;
import image.header.StringUtils2;
import image.header.ValueChecks;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.commons.edittext.CustomEditText;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Text view (input box-like) with support to visualize a trigger button to open
 * a dialog where it date or time can be choosed.
 *
 * This View listens for UP events (=click). When clicked, a date time dialog
 * will show.
 *
 */
public abstract class DateInputField extends CustomEditText implements Executable, View.OnClickListener,
        View.OnFocusChangeListener, View.OnKeyListener, View.OnTouchListener, OnDateChangedListener, RequiredCheck {

    public final byte constraint;
    /**
     * Null until setDateValues runs; after that it records the last applied focus setting, so
     * styling is redone only when that setting changes.
     */
    public Boolean focusable = null;
    public byte formatStyle;
    public Callback inputHandler;
    public String title = "";
    public Metrics dateSettings;
    public Settings2 resources;
    public Theme settings;
    public Orientation errorDetails;
    /**
     * Read by isInvalid and set through setDateValues.
     */
    public boolean required;
    public InputErrorCallback inputErrorCallback;

    public DateInputField(Context context, byte constraint, byte formatStyle, String title, Orientation errorDetails, Callback inputHandler, Metrics dateSettings, Settings2 resources, Theme settings) {
        super(context);
        this.constraint = constraint;
        this.formatStyle = formatStyle;
        this.inputHandler = inputHandler;
        this.title = title;
        this.dateSettings = dateSettings;
        this.resources = resources;
        this.settings = settings;
        this.errorDetails = errorDetails;

        this.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        this.setSingleLine(true);
        this.setEllipsize(TextUtils.TruncateAt.END);
        // With no key listener the text cannot be typed; the value changes only through the picker
        // or setDateValues.
        this.setKeyListener(null);
        this.setCursorVisible(false);
        this.setClickable(true);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // The touch listener opens the picker on the first tap; see onTouch.
        this.setOnTouchListener(this);

        locale = Locale.getDefault();
        calendar = ViewFactory.createCalendar(locale);
    }

    @Override
    public void onDateChanged(DateValue dialog, long time) {
        onDateSet(dialog, time);
    }

    /**
     * The picked time becomes the field's value; table fields extend this.
     */
    public void onDateSet(DateValue dialog, long time) {
        hasValue = true;
        Date date = new Date(time);
        calendar.setTime(date);
        updateText();

        if (inputErrorCallback != null) {
            // The index comes from a view tag; without the tag no callback is made.
            Integer inputIndex = (Integer) getTag(R.id.tag_view_index);
            if (inputIndex != null) {
                inputErrorCallback.onInputError(inputIndex);
            }
        }
    }

    /**
     * Typed as the interface but always cast to CalendarDialogController; it stays null until the
     * first showDialog.
     */
    public CalendarPicker dialogController;
    public Locale locale;
    public final Calendar calendar;
    public Localizer localizer = ClientProxy.getInstance().translator;
    /**
     * False means no value: getDateAsString returns null and the text stays empty, even though the
     * calendar still holds a time.
     */
    public boolean hasValue;
    public Drawable calendarIcon;

    @Override
    public void execute() {
        // After 200 ms, a field that already has focus is left alone; otherwise it takes focus and
        // runs onClick, which opens the picker when the field is focusable.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hasFocus()) {
                    requestFocus();
                    callOnClick();
                }
            }
        }, 200L);
    }

    @Override
    public boolean isInvalid() {
        // A required field with no value is invalid, because getDateAsString then returns null.
        return required && StringUtils2.isBlank(getDateAsString());
    }

    public void dismissDialog() {
        // Only a dialog that is currently showing is dismissed; before the first showDialog the
        // controller is null and nothing happens.
        if (dialogController != null && ((CalendarDialogController) dialogController).dialog.showing) {
            ((CalendarDialogController) dialogController).dialog.dismiss();
        }
    }

    public void updateCompoundDrawable() {
        if (calendarIcon != null) {
            // The icon goes on the right-hand side at its intrinsic size.
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, this.calendarIcon, null);
        }
    }

    public void updateText() {
        String output = "";
        // A formatting failure is swallowed, and constraints other than 65, 66 and 67 match no
        // case, so in both situations the field shows empty text.
        try {
            String value = getDateAsString();
            switch (constraint) {
                case 65: // date
                    output = localizer.formatDate(value, formatStyle);
                    break;
                case 66: // time
                    output = localizer.formatTime(value);
                    break;
                case 67: // date and time
                    output = localizer.formatDateTimeUtc(value, formatStyle);
                    break;
            }
        } catch (Exception e) {
        }
        setText(output);
    }

    public int getConstraint() {
        return constraint;
    }

    public String getDateAsString() {
        String formattedDate = null;
        // Returns null when hasValue is false or the constraint is not 65, 66 or 67. Otherwise the
        // calendar time is normalized for the default time zone and formatted for the mode.
        if (hasValue) {
            Date date = calendar.getTime();
            date = ValueChecks.normalizeDate(date, TimeZone.getDefault(), false);
            TimeZone timeZone = TimeZone.getDefault();
            switch (constraint) {
                case 66:
                    formattedDate = ValueChecks.formatTimeOnly(date, timeZone, false);
                    break;
                case 65:
                    formattedDate = ValueChecks.formatDateOnly(date, timeZone, false);
                    break;
                case 67:
                    formattedDate = ValueChecks.formatDateTime(date, timeZone, false);
                    break;
            }
        }
        return formattedDate;
    }

    public void showDialog() {
        // A new controller is built on each call and starts at the calendar's current millis, so
        // the picker opens on the stored value or, with no value, on the time set by
        // setDateValues.
        switch (constraint) {
            case 65:
                dialogController = new CalendarDialogController(this, title, false, calendar.getTimeInMillis(), CalendarFactory.YEAR_MONTH_DAY, settings);
                break;
            case 66:
                dialogController = new CalendarDialogController(this, title, false, calendar.getTimeInMillis(), CalendarFactory.HOURS_MINS, settings);
                break;
            case 67:
                dialogController = new CalendarDialogController(this, title, false, calendar.getTimeInMillis(), CalendarFactory.ALL, settings);
                break;
        }
        ((CalendarDialogController) dialogController).dialog.setCancelable(true);
        ((CalendarDialogController) dialogController).dismissListener = new DismissListener();
        ((CalendarDialogController) dialogController).show();
    }

    public void setDateValues(Date date, String label, boolean required, boolean isFocusable, boolean colored, int labelHeight, Orientation labelAppearance, byte labelStyle, String leftImagePosition, boolean appearButton) {
        this.required = required;

        ViewStyles.styleText(this, labelAppearance, labelStyle, labelAppearance.color);
        setHeight(WidgetDimens.iconSize);

        if (date != null) {
            calendar.setTime(date);
            // Date-only fields have hour, minute and second zeroed; milliseconds are left as
            // given.
            if (constraint == 65) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
            }
            hasValue = true;
        } else {
            // With no date, the calendar still moves to now so the picker has a start time, but
            // hasValue stays false and the text is cleared.
            Calendar now = ViewFactory.createNow();
            calendar.setTime(now.getTime());
            hasValue = false;
        }

        if (date == null) {
            setText("");
        } else {
            updateText();
        }

        // Focus, background and icon are applied on the first call and then only when isFocusable
        // differs from the stored flag: false then true redoes them, while true twice does not.
        if (focusable == null || (focusable != null && focusable != isFocusable)) {
            focusable = isFocusable;

            setFocusable(isFocusable);
            setFocusableInTouchMode(isFocusable);
            setCursorVisible(isFocusable);
            setBackground(ViewFactory.createInputBackground(dateSettings, colored, labelHeight, isFocusable));

            switch (constraint) {
                case 65:
                    calendarIcon = ViewStyles.createBitmapDrawable(resources.getWidthHint(), focusable);
                    break;
                case 66:
                    calendarIcon = ViewStyles.createBitmapDrawable(resources.getModeName(), focusable);
                    break;
                case 67:
                    // For date-and-time fields the icon source comes from getSize(), cast to
                    // Bitmap.
                    calendarIcon = ViewStyles.createBitmapDrawable((Bitmap) resources.getSize(), focusable);
                    break;
            }
            updateCompoundDrawable();
        }

        ViewStyles.setHintStyle(label, dateSettings.getKind(), this, errorDetails);

        setOnFocusChangeListener(this);
        setOnClickListener(this);
        setOnKeyListener(this);
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Boolean set by setDateValues, so a field that is not focusable ignores
        // clicks.
        if (!focusable) {
            return;
        }

        showDialog();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            KeyboardUtils.hideCurrentKeyboard();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // In touch mode, keys are left to default handling.
        if (v.isInTouchMode()) {
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                // Enter, on both press and release, goes to the keyboard helper with inputHandler,
                // and the helper's result decides whether the key is consumed.
                return KeyboardUtils.handleKeyDismiss(v, event, inputHandler);
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A view that is focusable in touch mode takes focus on its first tap without firing a
        // click, so the click is fired here on that tap. Returning false keeps normal touch
        // handling.
        if (event.getAction() == MotionEvent.ACTION_UP && focusable && !isFocused()) {
            performClick();
        }

        return false;
    }

    public void setInputErrorCallback(InputErrorCallback inputErrorCallback) {
        this.inputErrorCallback = inputErrorCallback;
    }

    private class DismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            Log.i("dateinput", "onDismiss");
            // With a hardware keyboard the field keeps focus after the picker closes, so key
            // navigation continues from it; otherwise focus is cleared.
            if (!KeyboardUtils.hasHardKeyboard(getContext())) {
                clearFocus();
            }
        }
    }
}
