/*
 * Shows one day of a calendar: a date header (DateSelectionView) above a TimeGridView that scrolls
 * on both axes and holds that day's appointments. populate rebuilds the whole view for a date and
 * resets monthHelper and selectedDay, which together form the selected date that navigation and
 * the getters read. Header selection, the header arrows and the left and right keys each compute a
 * candidate date and check isOutOfRange. In range, they rebuild through populate, then call
 * syncSelectedDate and onContentChanged; out of range, they keep the state and report the rejected
 * date through createEvent. Each callback call casts callbacks to CalendarScreenView, so the host
 * must be one.
 */
package app.calendar.grid;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.MonthDisplayHelper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.model.element.TextElement;
import app.ui.input.DisplayUtils;
import app.ui.input.KeyboardUtils;
import app.ui.input.Size2;
import app.calendar.view.CalendarScreenView;
import calendar.screen.Appointment;
import c.h.a.a.w.calendar.DateSelectionCallbacks;
import c.h.a.a.w.calendar.DateSelectionView;
import image.header.view.ViewFactory;
import app.datepicker.model.CalendarFactory;

import com.zenlaro.client.android.muve.street.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MonthCalendarView extends c.h.a.a.w.calendar.MonthCalendarView implements DateSelectionView.DateSelectionListener, DateSelectionCallbacks {
    /**
     * Recreated by every populate call; the scroll view's interceptor and getCurrentTimeYOffset
     * use the instance from the latest call.
     */
    public TimeGridView timeGrid;
    /**
     * Day of month, 1-based, within the month held by monthHelper; the two are changed together so
     * the selected date stays consistent.
     */
    public int selectedDay;
    public InterceptScrollView scrollView;
    /**
     * Locale for the calendars in populate and for the full-style header date.
     */
    public Locale locale2 = Locale.getDefault();
    public TextElement calendarData;
    /**
     * Width from size2, handed to each TimeGridView that populate builds.
     */
    public int gridWidth;

    /**
     * Sets selectionView and gridWidth before calling populate, because populate adds
     * selectionView and sizes the grid from gridWidth; the view itself is vertical, match_parent
     * wide and wrap_content high.
     */
    public MonthCalendarView(Context context, TextElement textElement, Size2 size2, DisplayUtils.DensityBucket densityBucket, DisplayMetrics displayMetrics, Date date, Callbacks callbacks, byte b, boolean z) {
        super(context, textElement.getMode(), densityBucket, displayMetrics, callbacks, textElement.getDateRange(), z, b);
        this.calendarData = textElement;
        setOrientation(1);
        setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.selectionView = new DateSelectionView(getContext(), this.defaultStyle, CalendarFactory.YEAR_MONTH_DAY, this.calendarData.getTitle(), textElement.getMode(), textElement.getHeaderStyle(), textElement);
        this.selectionView.setDateSelectionListener(this);
        this.gridWidth = size2.width;
        populate(date);
    }

    /**
     * Decodes only the drawable's bounds (inJustDecodeBounds), so no bitmap memory is allocated,
     * and returns its height in pixels for this Resources' density.
     */
    private int getWidthOfNextPreviousButtons() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.i61, options);
        return options.outHeight;
    }

    /**
     * A date from the header picker: an out-of-range date leaves the shown day unchanged and is
     * reported through createEvent; otherwise the view is rebuilt for it and the host is told to
     * sync and refresh.
     */
    @Override
    public void onDateSelected(Date date) {
        if (isOutOfRange(date)) {
            ((CalendarScreenView) this.callbacks).createEvent(this.dateFormat.format(date));
            return;
        }
        populate(date);
        ((CalendarScreenView) this.callbacks).syncSelectedDate();
        ((CalendarScreenView) this.callbacks).onContentChanged();
    }

    /**
     * Forwards the int unchanged to openEvent; AppointmentItemView passes its appointment id here.
     */
    @Override
    public void onFirstVisibleMonth(int i) {
        ((CalendarScreenView) this.callbacks).openEvent(i);
    }

    /**
     * Steps forward one day and rolls into the next month after the last day. For example, day 31
     * of a 31-day month becomes day 1 of the following month. The header's next button calls
     * onPreviousClicked, as DateSelectionView swaps the two.
     */
    @Override
    public void onPreviousClicked(View view) {
        KeyboardUtils.hideKeyboard(view);
        // Kept so the month step below can be undone if the new day is rejected.
        int previousDay = this.selectedDay;
        int numberOfDaysInMonth = this.monthHelper.getNumberOfDaysInMonth();
        // Example: selectedDay 30 in a 30-day April moves monthHelper to May and selectedDay to 1;
        // selectedDay 12 simply becomes 13.
        if (this.selectedDay == numberOfDaysInMonth) {
            this.monthHelper.nextMonth();
            this.selectedDay = 1;
        } else {
            this.selectedDay++;
        }
        // Fields 1, 2 and 5 are YEAR, MONTH (0-based, as monthHelper uses) and DAY_OF_MONTH.
        Calendar calendar = ViewFactory.newCalendar();
        calendar.set(1, this.monthHelper.getYear());
        calendar.set(2, this.monthHelper.getMonth());
        calendar.set(5, this.selectedDay);
        Date time = calendar.getTime();
        if (isOutOfRange(time)) {
            // Stay on the current day when the next one is out of range
            if (previousDay == numberOfDaysInMonth) {
                // Undoes nextMonth only when it was taken, that is when the old day was the
                // month's last.
                this.monthHelper.previousMonth();
            }
            this.selectedDay = previousDay;
            ((CalendarScreenView) this.callbacks).createEvent(this.dateFormat.format(time));
            return;
        }
        // populate recreates monthHelper from time, so selectedDay is reset to match.
        populate(time);
        ((CalendarScreenView) this.callbacks).syncSelectedDate();
        ((CalendarScreenView) this.callbacks).onContentChanged();
    }

    /**
     * Steps back one day, rolling from day 1 to the previous month's last day; for example 1 March
     * 2024 becomes 29 February 2024. Out-of-range handling mirrors onPreviousClicked.
     */
    @Override
    public void onNextClicked(View view) {
        KeyboardUtils.hideKeyboard(view);
        int previousDay = this.selectedDay;
        if (this.selectedDay == 1) {
            this.monthHelper.previousMonth();
            this.selectedDay = this.monthHelper.getNumberOfDaysInMonth();
        } else {
            this.selectedDay--;
        }
        Calendar calendar = ViewFactory.newCalendar();
        calendar.set(1, this.monthHelper.getYear());
        calendar.set(2, this.monthHelper.getMonth());
        calendar.set(5, this.selectedDay);
        Date time = calendar.getTime();
        if (isOutOfRange(time)) {
            // Stay on the current day when the previous one is out of range
            if (previousDay == 1) {
                // Reverses the previousMonth taken above when the old day was 1.
                this.monthHelper.nextMonth();
            }
            this.selectedDay = previousDay;
            ((CalendarScreenView) this.callbacks).createEvent(this.dateFormat.format(time));
            return;
        }
        populate(time);
        ((CalendarScreenView) this.callbacks).syncSelectedDate();
        ((CalendarScreenView) this.callbacks).onContentChanged();
    }

    /**
     * Forwards the int unchanged to onEventLongClick; AppointmentItemView calls this with its
     * appointment id when it gains focus.
     */
    @Override
    public void onMonthChanged(int i) {
        ((CalendarScreenView) this.callbacks).onEventLongClick(i);
    }

    /**
     * Relies on timeGrid, which the constructor's populate call has already created.
     */
    public int getCurrentTimeYOffset() {
        return this.timeGrid.getCurrentTimeYOffset();
    }

    /**
     * Only year, month and day are set; the other fields stay as ViewFactory.newCalendar returned
     * them, unlike getCurrentlySelectedDay, which yields midnight.
     */
    @Override
    public Date getCurrentlySelectedDate() {
        Calendar calendar = ViewFactory.newCalendar();
        calendar.set(1, this.monthHelper.getYear());
        calendar.set(2, this.monthHelper.getMonth());
        calendar.set(5, this.selectedDay);
        return calendar.getTime();
    }

    /**
     * This GregorianCalendar constructor gives midnight of that day in the default time zone.
     */
    public Date getCurrentlySelectedDay() {
        return new GregorianCalendar(this.monthHelper.getYear(), this.monthHelper.getMonth(), this.selectedDay).getTime();
    }

    /**
     * Only reports through createEvent, when z is true and the shown day has fallen out of range;
     * it never rebuilds the view.
     */
    @Override
    public void refresh(boolean z) {
        Date currentlySelectedDay = getCurrentlySelectedDay();
        if (z && isOutOfRange(currentlySelectedDay)) {
            ((CalendarScreenView) this.callbacks).createEvent(this.dateFormat.format(currentlySelectedDay));
        }
    }

    public void populate(Date date) {
        // Clears the previous header and grid so repeated calls replace the content instead of
        // stacking it.
        removeAllViews();
        Calendar calendar = ViewFactory.newCalendarFor(this.locale2);
        calendar.setTime(date);
        // The 2 is Calendar.MONDAY, so weeks start on Monday; for 15 March 2024 this gives year
        // 2024, month 2 and selectedDay 15.
        this.monthHelper = new MonthDisplayHelper(calendar.get(1), calendar.get(2), 2);
        this.selectedDay = calendar.get(5);
        DateSelectionView dateSelectionView = this.selectionView;
        // The full-style date in locale2 is applied by a Runnable posted to dateText, so it runs
        // on a later pass of the UI thread's queue.
        dateSelectionView.dateText.post(new c.h.a.a.w.calendar.DateTextUpdater(dateSelectionView, SimpleDateFormat.getDateInstance(0, this.locale2).format(date), date));
        addView(this.selectionView);
        int widthOfNextPreviousButtons = getWidthOfNextPreviousButtons();
        int year = this.monthHelper.getYear();
        int month = this.monthHelper.getMonth();
        // Appointments here and the grid data below are both looked up by the new year, month and
        // day in the event index.
        Appointment[] appointments = this.calendarData.getEventIndex().getEventsFor(this.monthHelper.getYear(), this.monthHelper.getMonth(), this.selectedDay);
        Calendar selectedCalendar = ViewFactory.newCalendarFor(this.locale2);
        selectedCalendar.setTime(getCurrentlySelectedDay());
        int selectedYear = selectedCalendar.get(1);
        int selectedMonth = selectedCalendar.get(2);
        int selectedDayOfMonth = selectedCalendar.get(5);
        Calendar today = ViewFactory.newCalendarFor(this.locale2);
        int todayDayOfMonth = today.get(5);
        int todayMonth = today.get(2);
        int todayYear = today.get(1);
        // True only when today's day, month and year all match the selected date; it colors the
        // header and is passed to the grid.
        boolean z = false;
        if ((todayDayOfMonth == selectedDayOfMonth) && todayMonth == selectedMonth && todayYear == selectedYear) {
            z = true;
        }
        this.selectionView.setCurrentDayColor(z);
        this.timeGrid = new TimeGridView(getContext(), this.metrics, this.gridWidth, appointments, this, this.hostConfig, this.flags, z, this.calendarData.getEventIndex().getGrid(this.monthHelper.getYear(), this.monthHelper.getMonth(), this.selectedDay));
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        linearLayout.setOrientation(1);
        // Nesting is this view, then linearLayout, the vertical InterceptScrollView, the
        // HorizontalScrollPane and finally timeGrid, so the grid scrolls on both axes; the
        // interceptor is set before any touch can reach the scroll view.
        this.scrollView = new InterceptScrollView(getContext());
        this.scrollView.touchInterceptor = this.timeGrid;
        HorizontalScrollPane horizontalScrollPane = new HorizontalScrollPane(getContext());
        horizontalScrollPane.addView(this.timeGrid);
        this.scrollView.addView(horizontalScrollPane);
        linearLayout.addView(this.scrollView);
        addView(linearLayout);
        // When not selectable, both scroll views use FOCUS_AFTER_DESCENDANTS and this view takes
        // focus itself, so the arrow keys below step days.
        if (!this.selectable) {
            horizontalScrollPane.setDescendantFocusability(262144);
            this.scrollView.setDescendantFocusability(262144);
            setFocusable(true);
            setFocusableInTouchMode(true);
            setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    int action = keyEvent.getAction();
                    int keyCode = keyEvent.getKeyCode();
                    // Only ACTION_DOWN (0) is handled, so each press steps once; other actions are
                    // not consumed.
                    if (action != 0) {
                        return false;
                    }
                    // 21 is KEYCODE_DPAD_LEFT and calls onPreviousClicked, which moves a day
                    // forward; 22, KEYCODE_DPAD_RIGHT, calls onNextClicked and moves back. Other
                    // keys return false.
                    if (keyCode == 21) {
                        MonthCalendarView.this.onPreviousClicked(view);
                        return true;
                    }
                    if (keyCode != 22) {
                        return false;
                    }
                    MonthCalendarView.this.onNextClicked(view);
                    return true;
                }
            });
        }
        invalidate();
    }
}
