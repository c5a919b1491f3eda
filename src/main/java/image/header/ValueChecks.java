package image.header;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static checks, parsers and formatters of date, time and decimal values. Dates are written
 * "yyyy-MM-dd", times "HH:mm" or "HH:mm:ss", date-times "yyyy-MM-ddTHH:mm[:ss]", each optionally
 * followed by a zone ("Z" or "+hh:mm").
 */
public class ValueChecks {

    private static final String DATE = "\\d{4}-\\d{2}-\\d{2}";
    private static final String TIME = "\\d{2}:\\d{2}(:\\d{2}(\\.\\d{1,3})?)?";
    private static final String ZONE = "(Z|[+-]\\d{2}:?\\d{2})?";

    public static boolean isDate(String s) {
        return s != null && s.trim().matches(DATE + ZONE);
    }

    public static boolean isTime(String s) {
        return s != null && s.trim().matches(TIME + ZONE);
    }

    public static boolean isDateTime(String s) {
        return s != null && s.trim().matches(DATE + "T" + TIME + ZONE);
    }

    public static boolean isDateValue(String s) {
        return isDate(s);
    }

    public static boolean isTimeValue(String s) {
        return isTime(s);
    }

    public static boolean isDecimalValue(String s) {
        if (StringUtils2.isBlank(s)) {
            return false;
        }
        try {
            new BigDecimal(s.trim().replace(',', '.'));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The parts year, month and day of a date, or null when s is no date.
     */
    public static String[] splitDate(String s) {
        if (!isDate(s)) {
            return null;
        }
        return s.trim().substring(0, 10).split("-");
    }

    /** Parses a date; without a zone in the text it is read in UTC when utc is true. */
    public static Date parseDate(String s, boolean utc) {
        return parse(s, "yyyy-MM-dd", 10, utc);
    }

    public static Date parseTime(String s, boolean utc) {
        String t = s.trim();
        int end = t.length() > 5 && t.charAt(5) == ':' ? 8 : 5;
        return parse(t, end == 8 ? "HH:mm:ss" : "HH:mm", end, utc);
    }

    public static Date parseDateTime(String s, boolean utc) {
        String t = s.trim();
        int end = t.length() > 16 && t.charAt(16) == ':' ? 19 : 16;
        return parse(t, end == 19 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd'T'HH:mm", end, utc);
    }

    private static Date parse(String s, String pattern, int end, boolean utc) {
        String t = s.trim();
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setLenient(false);
        f.setTimeZone(utc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        int cut = Math.min(end, t.length());
        String zone = t.substring(cut).replaceFirst("^\\.\\d+", "");
        if (zone.length() > 0) {
            f.setTimeZone(TimeZone.getTimeZone(zone.equals("Z") ? "UTC" : "GMT" + zone));
        }
        try {
            return f.parse(t.substring(0, cut));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid value: " + s);
        }
    }

    /** Formats in the given zone (the device's when null), with the zone appended when withZone. */
    public static String formatDate(Date d, TimeZone tz, boolean withZone) {
        return format(d, "yyyy-MM-dd", tz, withZone);
    }

    public static String formatDateOnly(Date d, TimeZone tz, boolean withZone) {
        return formatDate(d, tz, withZone);
    }

    public static String formatTime(Date d, TimeZone tz, boolean withZone) {
        return format(d, "HH:mm:ss", tz, withZone);
    }

    public static String formatTimeOnly(Date d, TimeZone tz, boolean withZone) {
        return formatTime(d, tz, withZone);
    }

    public static String formatDateTime(Date d, TimeZone tz, boolean withZone) {
        return format(d, "yyyy-MM-dd'T'HH:mm:ss", tz, withZone);
    }

    private static String format(Date d, String pattern, TimeZone tz, boolean withZone) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(tz != null ? tz : TimeZone.getDefault());
        String s = f.format(d);
        if (withZone && tz != null) {
            int offset = tz.getOffset(d.getTime()) / 60000;
            if (offset == 0) {
                s += "Z";
            } else {
                int a = Math.abs(offset);
                s += (offset < 0 ? "-" : "+") + StringUtils2.padLeft(2, Integer.toString(a / 60))
                        + ":" + StringUtils2.padLeft(2, Integer.toString(a % 60));
            }
        }
        return s;
    }

    /** The date to whole seconds, as a stored value holds it. */
    public static Date normalizeDate(Date d, TimeZone tz, boolean withZone) {
        return d == null ? null : new Date(d.getTime() / 1000 * 1000);
    }

    /** The date in "yyyy-MM-dd" form (in UTC when utc), so that dates compare as text. */
    public static String normalizeDate(String s, boolean utc) {
        return formatDate(parseDate(s, utc), utc ? TimeZone.getTimeZone("UTC") : null, false);
    }

    /** The time in "HH:mm:ss" form, so that times compare as text. */
    public static String normalizeTime(String s, boolean utc) {
        return formatTime(parseTime(s, utc), utc ? TimeZone.getTimeZone("UTC") : null, false);
    }

    /** An appointment's time in "HH:mm" form; a blank one (all day) stays as it is. */
    public static String normalizeTime(String s) {
        return StringUtils2.isBlank(s) ? s : format(parseTime(s, false), "HH:mm", null, false);
    }

    /** The number of s, a comma read as the decimal point. */
    public static BigDecimal normalizeDecimal(String s, boolean commaAsPoint) {
        String t = s.trim();
        return new BigDecimal(commaAsPoint ? t.replace(',', '.') : t);
    }
}
