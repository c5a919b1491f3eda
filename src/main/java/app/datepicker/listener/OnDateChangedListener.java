package app.datepicker.listener;

import app.datepicker.DateValue;

/**
 * Told the time that was picked when the user confirms a picker dialog.
 */
public interface OnDateChangedListener {

    public void onDateChanged(DateValue dialog, long timeInMillis);
}
