/*
 * Turns epoch-millisecond timestamps into the text LogJob puts at the start of its log lines.
 */
package app.job;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Contains an utility function for {@link LogJob}.
 */
public class LogFormatter {
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss Z");
    private static final DateFormat LOG_FILE_NAME_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd'.log'");

    /**
     * Goes through a Calendar in the default time zone, giving year-month-day and
     * hours:minutes:seconds followed by a zone offset such as +0000.
     */
    public static String formatTimestamp(long timestamp) {
        Calendar cal = new GregorianCalendar(TimeZone.getDefault());

        cal.setTimeInMillis(timestamp);
        return DATE_FORMAT.format(cal.getTime());
    }
}
