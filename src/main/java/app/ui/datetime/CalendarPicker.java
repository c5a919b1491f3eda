package app.ui.datetime;

/**
 * Marker type for the controller that shows the date/time picker dialog.
 */
public interface CalendarPicker {
}
