package app.datepicker;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.TimeZone;

import app.datepicker.listener.DialogListener;
import app.datepicker.model.CalendarFactory;
import app.datepicker.params.DatePickerParams;

/**
 * The picker dialog: a date picker, a time picker or both, by the params' type, with a title and a
 * confirm button. Confirming tells params.listener the picked time.
 */
public class DateValue extends DialogFragment implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    public DatePickerParams params;
    public DialogListener dialogListener;
    public DialogInterface.OnShowListener showListener;
    /**
     * Whether the dialog is on screen. The pickers' owners read this one state as shown, showing
     * and visible; setShowing keeps the three equal.
     */
    public boolean shown = false;
    public boolean showing = false;
    public boolean visible = false;

    public DatePicker datePicker;
    public TimePicker timePicker;
    public TextView weekText;
    public Calendar calendar;

    public Calendar calendar() {
        if (calendar == null) {
            calendar = params != null && params.dateOnly ? Calendar.getInstance(TimeZone.getTimeZone("UTC")) : Calendar.getInstance();
            long start = params == null ? System.currentTimeMillis() : params.time != null ? params.time.millis : params.millis;
            calendar.setTimeInMillis(start);
        }
        return calendar;
    }

    /** The time the dialog shows now, as the listener would get it. */
    public long getCurrentMillis() {
        Calendar c = (Calendar) calendar().clone();
        CalendarFactory type = params == null ? CalendarFactory.YEAR_MONTH_DAY : params.type;
        if (type == CalendarFactory.YEAR_MONTH) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        } else if (type == CalendarFactory.WEEK_YEAR) {
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        }
        if (type != CalendarFactory.ALL && type != CalendarFactory.HOURS_MINS) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
        }
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system recreates a saved fragment without its params, whose listener went with the
        // old views, so that copy closes instead of showing.
        if (params == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        final Calendar c = calendar();
        final CalendarFactory type = params.type == null ? CalendarFactory.YEAR_MONTH_DAY : params.type;
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        if (params.title != null && params.title.length() > 0) {
            dialog.setTitle(params.title);
        } else {
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        }
        View line = new View(getActivity());
        line.setBackgroundColor(params.color1);
        layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        if (type != CalendarFactory.HOURS_MINS) {
            datePicker = new DatePicker(getActivity());
            datePicker.setCalendarViewShown(false);
            datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), this);
            layout.addView(datePicker);
        }
        if (type == CalendarFactory.WEEK_YEAR) {
            weekText = new TextView(getActivity());
            weekText.setGravity(Gravity.CENTER);
            weekText.setBackgroundColor(params.color2);
            weekText.setTextColor(params.color);
            updateWeek();
            layout.addView(weekText);
        }
        if (type == CalendarFactory.ALL || type == CalendarFactory.HOURS_MINS) {
            timePicker = new TimePicker(getActivity());
            timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(getActivity()));
            timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
            timePicker.setOnTimeChangedListener(this);
            layout.addView(timePicker);
        }
        Button ok = new Button(getActivity());
        ok.setText(params.okText);
        ok.setTextColor(params.color);
        if (params.drawable != null) {
            ok.setBackground(params.drawable);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (params.listener != null) {
                    params.listener.onDateChanged(DateValue.this, getCurrentMillis());
                }
                dismiss();
            }
        });
        layout.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                setShowing(true);
                if (showListener != null) {
                    showListener.onShow(d);
                }
            }
        });
        return dialog;
    }

    public void setShowing(boolean on) {
        shown = on;
        showing = on;
        visible = on;
    }

    public void updateWeek() {
        if (weekText != null) {
            String label = params.weekLabel == null ? "" : params.weekLabel + " ";
            weekText.setText(label + calendar().get(Calendar.WEEK_OF_YEAR));
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        calendar().set(year, month, day);
        updateWeek();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        calendar().set(Calendar.HOUR_OF_DAY, hour);
        calendar().set(Calendar.MINUTE, minute);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        setShowing(false);
        super.onDismiss(dialog);
        if (dialogListener != null) {
            dialogListener.onDismiss(dialog);
        }
    }
}
