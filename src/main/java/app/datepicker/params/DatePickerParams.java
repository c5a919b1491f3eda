package app.datepicker.params;

import android.graphics.drawable.Drawable;

import app.datepicker.listener.OnDateChangedListener;
import app.datepicker.model.CalendarFactory;
import app.datepicker.model.TimeMillis;
import app.layout.style.Theme;

/**
 * What a picker dialog shows and whom it tells.
 */
public class DatePickerParams {

    public OnDateChangedListener listener;
    /** Background of the confirm button (normal and pressed). */
    public Drawable drawable;
    public Theme theme;
    public String okText;
    public String title;
    /** The time is a date without zone: picked and reported in UTC. */
    public boolean dateOnly;
    public TimeMillis time;
    public long millis;
    public CalendarFactory type = CalendarFactory.YEAR_MONTH_DAY;
    /** Label before the week number of a week picker. */
    public String weekLabel;
    /** Colour of title and button text. */
    public int color;
    /** Colour of the line under the title. */
    public int color1;
    /** Background of the week line. */
    public int color2;
}
