package calendar.screen;

import java.util.Calendar;
import java.util.Date;

import app.layout.style.Insets;
import app.layout.style.Orientation;

/**
 * An appointment read from an answer of a calendar screen. Begin and end are null for an all-day
 * appointment; the column span is set when EventIndex lays out the day.
 */
public class AppointmentEntry implements Appointment {

    public final int index;
    public final Date entryDate;
    public final Date begin;
    public final Date end;
    public final String text;
    public final Orientation style;
    public final byte alignment;
    public final int color;
    public final String beginText;
    public final String endText;
    public final String dayText;
    public final Insets margins;
    public final Insets paddings;
    public final boolean flagged;
    public int columnSpan = 1;

    public AppointmentEntry(int index, Date entryDate, Date begin, Date end, String text, Orientation style, byte alignment,
            int color, String beginText, String endText, String dayText, Insets margins, Insets paddings, boolean flagged) {
        this.index = index;
        this.entryDate = entryDate;
        this.begin = begin;
        this.end = end;
        this.text = text;
        this.style = style;
        this.alignment = alignment;
        this.color = color;
        this.beginText = beginText;
        this.endText = endText;
        this.dayText = dayText;
        this.margins = margins;
        this.paddings = paddings;
        this.flagged = flagged;
    }

    public static int field(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    @Override
    public int getId() {
        return index;
    }

    @Override
    public String getTitle() {
        return text;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public Orientation getFont() {
        return style;
    }

    /** Only flagged appointments can be opened. */
    @Override
    public boolean isEnabled() {
        return flagged;
    }

    @Override
    public boolean isAllDay() {
        return begin == null;
    }

    @Override
    public int getStartHour() {
        return isAllDay() ? 0 : field(begin, Calendar.HOUR_OF_DAY);
    }

    @Override
    public int getStartMinute() {
        return isAllDay() ? 0 : field(begin, Calendar.MINUTE);
    }

    /** An end on the next midnight counts as hour 24. */
    @Override
    public int getEndHour() {
        if (isAllDay()) {
            return 24;
        }
        int hour = field(end, Calendar.HOUR_OF_DAY);
        return hour == 0 && getEndMinute() == 0 && end.after(begin) ? 24 : hour;
    }

    @Override
    public int getEndMinute() {
        return isAllDay() ? 0 : field(end, Calendar.MINUTE);
    }

    @Override
    public double getDurationHours() {
        return isAllDay() ? 24 : (end.getTime() - begin.getTime()) / 3600000.0;
    }

    @Override
    public int getColumnSpan() {
        return columnSpan;
    }

    @Override
    public String getStartTime() {
        return beginText;
    }

    @Override
    public String getEndTime() {
        return endText;
    }

    @Override
    public Orientation getTextStyle() {
        return style;
    }

    @Override
    public byte getFontStyle() {
        return alignment;
    }

    @Override
    public Insets getMargins() {
        return margins;
    }

    @Override
    public Insets getPadding() {
        return paddings;
    }

    @Override
    public double getStartFraction() {
        return getDurationHours();
    }
}
