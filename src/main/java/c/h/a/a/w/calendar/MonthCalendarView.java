package c.h.a.a.w.calendar;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.MonthDisplayHelper;
import android.widget.LinearLayout;

import app.ui.input.DisplayUtils.DensityBucket;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Subclasses supply the selected date and define what refresh does with the current range.
 */
public abstract class MonthCalendarView extends LinearLayout {

    public final Callbacks callbacks;

    public final Metrics hostConfig;

    public final DensityBucket displayMode;

    /**
     * SimpleDateFormat is not thread-safe, so these shared formatters must be used from one
     * thread.
     */
    public final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");

    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /** The default locale */
    public Locale locale = Locale.getDefault();

    public final DisplayMetrics metrics;

    /** Month display helper */
    public MonthDisplayHelper monthHelper;

    /** First day of the week */
    public int firstDayOfWeek;

    public String[] weekdayLabels;

    /**
     * Index 0 holds Sunday's position in weekdayLabels and index 1 holds Saturday's.
     */
    public int[] weekendDays = new int[2];

    /** Selection View */
    public DateSelectionView selectionView;

    /** The default style. */
    public Orientation defaultStyle = Orientation.START;

    /** The range style. */
    public Orientation rangeStyle = Orientation.START;

    public Orientation selectedStyle = Orientation.START;

    public Orientation todayStyle = Orientation.START;

    public Date startDate;

    public Date endDate;

    public boolean selectable;

    public byte flags;

    public MonthCalendarView(final Context context, final Metrics hostConfig, final DensityBucket mode, final DisplayMetrics metrics, final Callbacks callbacks, final Orientation style, boolean selectable, byte flags) {
        super(context);
        this.callbacks = callbacks;
        this.hostConfig = hostConfig;
        this.displayMode = mode;
        this.metrics = metrics;
        this.defaultStyle = style;
        this.selectable = selectable;
        this.flags = flags;

        // A null mode leaves all three styles at START. The cases key on the ordinal, so
        // reordering DensityBucket constants changes which styles apply.
        if (mode != null) {
            switch (mode.ordinal()) {
                case 0:
                case 1:
                    this.rangeStyle = new Orientation((byte) 1, (byte) 0);
                    this.selectedStyle = new Orientation((byte) 1, (byte) 0);
                    this.todayStyle = new Orientation((byte) 0, (byte) 0);
                    break;

                case 4:
                case 5:
                    this.rangeStyle = new Orientation((byte) 1, (byte) 2);
                    this.selectedStyle = new Orientation((byte) 1, (byte) 2);
                    this.todayStyle = new Orientation((byte) 0, (byte) 2);
                    break;

                case 2:
                    this.rangeStyle = new Orientation((byte) 1, (byte) 1);
                    this.selectedStyle = new Orientation((byte) 1, (byte) 1);
                    this.todayStyle = new Orientation((byte) 0, (byte) 1);
                    break;

                case 3:
                    this.rangeStyle = new Orientation((byte) 1, (byte) 1);
                    this.selectedStyle = new Orientation((byte) 1, (byte) 1);
                    this.todayStyle = new Orientation((byte) 0, (byte) 0);
                    break;

                default:
                    this.rangeStyle = new Orientation((byte) 1, (byte) 1);
                    this.selectedStyle = new Orientation((byte) 1, (byte) 1);
                    this.todayStyle = new Orientation((byte) 0, (byte) 1);
                    break;
            }
        }

        // Init locale.
        this.firstDayOfWeek = ViewFactory.calendarFor(this.locale).getFirstDayOfWeek();
        final DateFormatSymbols resLocProv = new DateFormatSymbols(this.locale);

        String[] shortWeekdayList = resLocProv.getShortWeekdays();
        String[] weekdayList = resLocProv.getWeekdays();

        // The weekday arrays must have 8 entries, with index 0 unused and SUNDAY (1) to SATURDAY
        // (7) at their Calendar indices. For any other shape, the labels and the first day of week
        // both fall back to English so they stay consistent.
        if ((shortWeekdayList == null) || (shortWeekdayList.length != 8)) {
            this.firstDayOfWeek = ViewFactory.calendarFor(Locale.ENGLISH).getFirstDayOfWeek();
            final DateFormatSymbols nonLocResLocProv = new DateFormatSymbols(Locale.ENGLISH);
            shortWeekdayList = nonLocResLocProv.getShortWeekdays();
            weekdayList = nonLocResLocProv.getWeekdays();
        }

        int counter = 0;
        this.weekdayLabels = new String[7];

        // Labels from the first day of the week up to Saturday.
        for (int i = 0; i <= this.weekdayLabels.length - this.firstDayOfWeek; i++) {
            this.weekdayLabels[i] = shortWeekdayList[this.firstDayOfWeek + i];
            counter++;
        }

        if (this.firstDayOfWeek != Calendar.SUNDAY) {
            // Remaining labels continue from Sunday.
            for (int i = 1; counter < this.weekdayLabels.length; counter++, i++) {
                this.weekdayLabels[counter] = shortWeekdayList[i];
            }
            // Find the positions of Sunday and Saturday.
            for (int i = 0; i < this.weekdayLabels.length; ++i) {
                // Matching is by label text, so if two labels had the same text, the later index
                // would win.
                if (StringUtils2.equalsSafe(this.weekdayLabels[i], shortWeekdayList[Calendar.SUNDAY])) {
                    this.weekendDays[0] = i;
                }
                if (StringUtils2.equalsSafe(this.weekdayLabels[i], shortWeekdayList[Calendar.SATURDAY])) {
                    this.weekendDays[1] = i;
                }
            }
            // Skips the fixed Sunday-first positions below.
            return;
        }

        this.weekendDays[0] = 0;
        this.weekendDays[1] = 6;
    }

    /**
     * Returns {@code true} if the given date is out of range.
     * @param body the date to examine
     * @return {@code true} if the given date is out of range, otherwise {@code false}
     */
    public boolean isOutOfRange(Date body) {
        // Both bounds are stored truncated to midnight, so any time on the start or end day counts
        // as in range.
        body = this.truncateToDay(body);
        return (this.startDate != null && this.startDate.after(body)) ||
                (this.endDate != null && this.endDate.before(body));
    }

    /**
     * Truncates the given date to a date without a time part.
     * @param body the date to truncate
     * @return the truncated date instance
     */
    public Date truncateToDay(Date body) {
        // Midnight is taken in the time zone of the calendar that ViewFactory returns.
        Calendar result = ViewFactory.newCalendar();
        result.setTime(body);
        result.set(Calendar.HOUR_OF_DAY, 0);
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result.getTime();
    }

    /**
     * Sets the selectable date range.
     * @param start The start date. May be null.
     * @param end The end date. May be null.
     * @param deliver passed on to {@link #refresh(boolean)}
     */
    public void setRange(Date start, Date end, boolean deliver) {
        // The range changes only when both dates are given. A single null keeps the previous
        // range, and refresh runs either way.
        if (start != null && end != null) {
            this.startDate = truncateToDay(start);
            this.endDate = truncateToDay(end);
        }
        this.refresh(deliver);
    }

    /**
     * Gets the currently selected date.
     * @return the currently selected date
     */
    public abstract Date getCurrentlySelectedDate();

    public abstract void refresh(boolean deliver);

    public interface Callbacks {
    }
}
