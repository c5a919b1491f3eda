package app.datepicker.model;

/**
 * What a picker dialog lets the user choose.
 */
public enum CalendarFactory {
    /** Date and time of day. */
    ALL,
    /** Time of day only. */
    HOURS_MINS,
    /** A day. */
    YEAR_MONTH_DAY,
    /** A month; the result is its first day. */
    YEAR_MONTH,
    /** A calendar week; the result is its first day. */
    WEEK_YEAR
}
