/*
 * Shows one week of a calendar as a header with the selected date, a row of seven weekday labels
 * and a grid built by WeekView, and moves the selection by a day or a week. rebuild tears down and
 * recreates every child view from one date, and derives calendar, monthHelper, selectedDayOfMonth
 * and selectedWeekday from that date. The navigation and selection handlers change this state,
 * then call rebuild and notify the CalendarScreenView callbacks. Weeks run Sunday to Saturday, and
 * index i in the seven-day lists matches weekday i + 1. The tappable day buttons behind the grid
 * are added later by WeekLayoutListener, once the grid has a measured height.
 */
package app.ui.calendar.week;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.MonthDisplayHelper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.camera3.ClientProxy;
import app.calendar.grid.HorizontalScrollPane;
import app.calendar.grid.InterceptScrollView;
import app.calendar.view.CalendarScreenView;
import app.model.element.TextElement;
import app.ui.input.DisplayUtils;
import app.ui.input.KeyboardUtils;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;

import app.datepicker.model.CalendarFactory;
import image.header.view.ViewFactory;
import c.h.a.a.w.calendar.DateSelectionCallbacks;
import c.h.a.a.w.calendar.DateSelectionView;
import c.h.a.a.w.calendar.MonthCalendarView;

import com.zenlaro.client.android.muve.street.app.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Receives date picks as the listener of its DateSelectionView and forwards out-of-range requests
 * and content changes to callbacks. callbacks must be a CalendarScreenView, because each handler
 * casts it to that type.
 */
public class WeekCalendarView extends MonthCalendarView implements DateSelectionView.DateSelectionListener,
                                                                   DateSelectionCallbacks {
    public TextElement model;
    public InterceptScrollView scrollContainer;
    public WeekView weekGrid;
    public LinearLayout weekButtonsRow;
    public LinearLayout dayLabelsRow;
    /**
     * Scratch rectangle and screen position reused by the grid touch listener, so hit-testing
     * allocates nothing per event.
     */
    public Rect tmpRect;
    public int[] tmpLocation;
    /**
     * Day of month that is combined with monthHelper's year and month to rebuild the selected
     * date.
     */
    public int selectedDayOfMonth;
    /**
     * Calendar.DAY_OF_WEEK of the selected date, from 1 for Sunday to 7 for Saturday;
     * selectedWeekday - 1 is the selected column index.
     */
    public int selectedWeekday;
    /**
     * Working calendar positioned on the selected date. The navigation handlers move it in place,
     * and buildWeekDates shifts it during the call but leaves it on the same day.
     */
    public Calendar calendar;
    public int viewWidth;
    public int padding;
    public String weekLabel;
    public Locale locale;
    public String[] weekdayNames;
    public int selectedColor;
    public int selectedTextColor;
    public int textColor;
    public int todayColor;
    /**
     * Column width written by WeekLayoutListener, using the same formula that rebuild uses for the
     * label widths.
     */
    public float dayWidth;
    /**
     * Column of today in the shown week, or -1 when today is not in it. WeekLayoutListener sets
     * it, and its click handler reads it to restore today's outline.
     */
    public int todayIndex = -1;

    /**
     * Creates selectionView before calling rebuild, because rebuild re-adds selectionView as the
     * first child on every pass.
     */
    public WeekCalendarView(Context context, TextElement model, Size2 contentArea, DisplayUtils.DensityBucket dpiIndex,
                            DisplayMetrics metrics, Date selectedDate, Callbacks callbacks, byte numDaysToShow, boolean isReadOnly) {
        super(context, model.getKey(), dpiIndex, metrics, callbacks, model.getDateRange(), isReadOnly, numDaysToShow);
        tmpRect = new Rect();
        tmpLocation = new int[2];
        this.model = model;
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        selectionView = new DateSelectionView(getContext(), defaultStyle,
                                              CalendarFactory.WEEK_YEAR,
                                              this.model.getTitle(), model.getKey(), model.getValue(), this.model);
        selectionView.setDateSelectionListener(this);
        viewWidth = contentArea.width;
        locale = Locale.getDefault();
        // Keeps the RGB part of the getRed color and replaces its alpha with 0x70, giving a
        // translucent fill for the selected label.
        selectedColor = hostConfig.getRed() & 0x00FFFFFF | 0x70000000;
        selectedTextColor = hostConfig.getAscent();
        textColor = hostConfig.getTextColor();
        todayColor = hostConfig.getHeight();
        final String[] weekdays = new DateFormatSymbols(locale).getShortWeekdays();
        // DateFormatSymbols leaves index 0 empty and starts the weekdays with Sunday at index 1
        weekdayNames = new String[7];
        System.arraycopy(weekdays, 1, weekdayNames, 0, weekdayNames.length);
        padding = WidgetDimens.paddingLarge;
        rebuild(selectedDate);
    }

    /**
     * Reads only the drawable's bounds. With inJustDecodeBounds set, decodeResource fills outWidth
     * and outHeight for the current density without loading pixels, and the height is returned.
     */
    private int getWidthOfNextPreviousButtons() {
        // To get the original size of the drawable for different densities
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.i61, options);

        return options.outHeight;
    }

    @Override
    public void onDateSelected(Date date) {
        // A date outside the allowed range is not shown. Its formatted text goes to createEvent,
        // and the week stays as it was.
        if (isOutOfRange(date)) {
            ((CalendarScreenView)this.callbacks).createEvent(this.dateFormat.format(date));
            return;
        }
        rebuild(date);
        ((CalendarScreenView)this.callbacks).syncSelectedDate();
        ((CalendarScreenView)this.callbacks).onContentChanged();
    }

    @Override
    public void onFirstVisibleMonth(int newMonth) {
        ((CalendarScreenView)this.callbacks).openEvent(newMonth);
    }

    /**
     * Moves the selection exactly seven days later, in two steps, so the range check looks at the
     * next week's Sunday first. With Wednesday selected (4), the first add is 7 + 1 - 4 = 4 days,
     * reaching Sunday; the second adds 4 - 1 = 3, reaching the next Wednesday.
     */
    @Override
    public void onPreviousClicked(View view) {
        KeyboardUtils.hideKeyboard(view);

        // if the month changes we have to update the monthHelper
        int originalMonth = calendar.get(Calendar.MONTH);
        // go to first day of next week
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY + 1 - selectedWeekday);

        // A rejected step is reported with monthFormat text, and every field keeps its value.
        if (isOutOfRange(calendar.getTime())) {
            // reset calendar to the selected date
            calendar.add(Calendar.DAY_OF_MONTH, -(Calendar.SATURDAY + 1 - selectedWeekday));
            ((CalendarScreenView)this.callbacks).createEvent(this.monthFormat.format(calendar.getTime()));
        } else {
            // go to selected date + 7 days
            calendar.add(Calendar.DAY_OF_MONTH, selectedWeekday - Calendar.SUNDAY);
            // check if we changed a month so that we update our monthHelper
            // field
            if (calendar.get(Calendar.MONTH) > originalMonth) {
                this.monthHelper.nextMonth();
            }
            // adjustSelectedDay runs before rebuild. If the same weekday of the new week is out of
            // range, rebuild then starts from the nearest allowed day of that week.
            adjustSelectedDay(buildWeekDates(calendar));
            rebuild(calendar.getTime());
            ((CalendarScreenView)this.callbacks).syncSelectedDate();
            ((CalendarScreenView)this.callbacks).onContentChanged();
        }
    }

    /**
     * Moves the selection exactly seven days earlier. With Wednesday (4) selected, the first add
     * of -4 lands on the previous week's Saturday, which is the date range-checked; the second add
     * of 4 - 7 = -3 lands on the previous Wednesday.
     */
    @Override
    public void onNextClicked(View view) {
        KeyboardUtils.hideKeyboard(view);

        // if the month changes we have to update the monthHelper
        int originalMonth = calendar.get(Calendar.MONTH);
        // go to last day of previous week
        calendar.add(Calendar.DAY_OF_MONTH, -selectedWeekday);

        if (isOutOfRange(calendar.getTime())) {
            // reset calendar to the selected date
            calendar.add(Calendar.DAY_OF_MONTH, selectedWeekday);
            ((CalendarScreenView)this.callbacks).createEvent(this.monthFormat.format(calendar.getTime()));
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, selectedWeekday - Calendar.SATURDAY);
            // check if we changed a month so that we update our monthHelper
            // field
            if (calendar.get(Calendar.MONTH) < originalMonth) {
                this.monthHelper.previousMonth();
            }
            adjustSelectedDay(buildWeekDates(calendar));
            rebuild(calendar.getTime());
            ((CalendarScreenView)this.callbacks).syncSelectedDate();
            ((CalendarScreenView)this.callbacks).onContentChanged();
        }
    }

    @Override
    public void onMonthChanged(int timeDelta) {
        ((CalendarScreenView)this.callbacks).onEventLongClick(timeDelta);
    }

    public int getCurrentTimeYOffset() {
        return this.weekGrid.getCurrentTimeYOffset();
    }

    @Override
    public Date getCurrentlySelectedDate() {
        // Combines monthHelper's year and month with selectedDayOfMonth; the other fields keep
        // whatever ViewFactory.createCalendar set.
        Calendar calendarInstance = ViewFactory.createCalendar();
        calendarInstance.set(Calendar.YEAR, this.monthHelper.getYear());
        calendarInstance.set(Calendar.MONTH, this.monthHelper.getMonth());
        calendarInstance.set(Calendar.DAY_OF_MONTH, this.selectedDayOfMonth);
        return calendarInstance.getTime();
    }

    /**
     * Builds the same date as getCurrentlySelectedDate; refresh uses this one.
     */
    public Date getCurrentlySelectedDay() {
        Calendar calendarInstance = ViewFactory.createCalendar();
        calendarInstance.set(Calendar.YEAR, this.monthHelper.getYear());
        calendarInstance.set(Calendar.MONTH, this.monthHelper.getMonth());
        calendarInstance.set(Calendar.DAY_OF_MONTH, this.selectedDayOfMonth);
        return calendarInstance.getTime();
    }

    @Override
    public void refresh(boolean checkRange) {
        // Reports through createEvent only when checkRange is set and the selected day is outside
        // the range; nothing is redrawn.
        Date calendarDate = getCurrentlySelectedDay();
        if (checkRange && isOutOfRange(calendarDate))
            ((CalendarScreenView)this.callbacks).createEvent(this.dateFormat.format(calendarDate));
    }

    /**
     * Returns the Sunday-to-Saturday week that contains the calendar's date and leaves the
     * calendar on that same date. For a Wednesday (4), it steps back 4 days to the previous
     * Saturday, adds one day seven times for Sunday to Saturday, then adds 4 - 7 = -3 to return to
     * Wednesday.
     */
    public final List<Date> buildWeekDates(Calendar calendar) {
        List<Date> dates = new ArrayList<Date>();
        int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DAY_OF_MONTH, -currentDayOfWeek);
        for (int dayIndex = 0; dayIndex < 7; dayIndex++) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            dates.add(calendar.getTime());
        }
        calendar.add(Calendar.DAY_OF_MONTH, currentDayOfWeek - 7);
        return dates;
    }

    /**
     * Recreates the whole view tree from selectedDate and resets calendar, monthHelper,
     * selectedDayOfMonth and selectedWeekday, so any earlier changes to those fields are replaced.
     */
    public void rebuild(final Date selectedDate) {
        this.removeAllViews();
        calendar = ViewFactory.createCalendar(locale);
        calendar.setTime(selectedDate);
        // monthHelper is recreated with Monday as its week start, while the shown week still runs
        // Sunday to Saturday.
        this.monthHelper = new MonthDisplayHelper(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), Calendar.MONDAY);
        this.selectedDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        this.selectedWeekday = calendar.get(Calendar.DAY_OF_WEEK);

        int calendarWeekNum = calendar.get(Calendar.WEEK_OF_YEAR);
        weekLabel = ClientProxy.getInstance().translator.getText("calendar-calendarweek");
        // Header text is the translated week label, the WEEK_OF_YEAR number of the selected date,
        // a comma and the long localized date.
        StringBuilder builder = new StringBuilder().append(weekLabel).append(" ").append(calendarWeekNum);
        builder.append(", ")
               .append(SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG, locale).format(selectedDate));

        final List<Date> dates = buildWeekDates(calendar);
        final DateSelectionView selectionView = this.selectionView;
        final String dateLabel = builder.toString();
        // The update is posted to dateText's queue, so it runs after rebuild has returned;
        // dateLabel and the local selectionView are final copies captured by the Runnable.
        selectionView.dateText.post(new Runnable() {
            @Override
            public void run() {
                selectionView.updateDateText(selectedDate, dateLabel);
            }
        });
        this.addView(this.selectionView);

        this.getWidthOfNextPreviousButtons();

        // Tells WeekView whether today falls within the shown seven days.
        boolean containsToday = false;
        for (Date date : dates) {
            if (android.text.format.DateUtils.isToday(date.getTime())) {
                containsToday = true;
                break;
            }
        }
        weekGrid = new WeekView(getContext(), metrics, viewWidth, this,
                hostConfig, containsToday, padding, model.getEntries(), dates);

        // Forwards touches on the grid to the day buttons beneath it. Each button's drawing
        // rectangle is moved to screen coordinates and compared with the raw touch point; the
        // button that is hit is clicked and the others are deselected. Returning false leaves the
        // event to the grid itself, and until WeekLayoutListener fills weekButtonsRow the loop has
        // nothing to check.
        weekGrid.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                for (int i = 0; i < weekButtonsRow.getChildCount(); i++) {
                    View daysButton = weekButtonsRow.getChildAt(i);
                    int evX = (int) event.getRawX();
                    int evY = (int) event.getRawY();
                    daysButton.getDrawingRect(tmpRect);
                    daysButton.getLocationOnScreen(tmpLocation);
                    tmpRect.offset(tmpLocation[0], tmpLocation[1]);
                    if (tmpRect.contains(evX, evY))
                        weekButtonsRow.getChildAt(i).performClick();
                    else
                        weekButtonsRow.getChildAt(i).setSelected(false);
                }

                return false;
            }
        });

        LinearLayout content = new LinearLayout(getContext());
        content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                              LinearLayout.LayoutParams.MATCH_PARENT));
        content.setOrientation(LinearLayout.VERTICAL);
        scrollContainer = new InterceptScrollView(getContext());
        scrollContainer.touchInterceptor = weekGrid;
        HorizontalScrollView hScrollContainer = new HorizontalScrollPane(getContext());

        LinearLayout hContainer = new LinearLayout(getContext());
        hContainer.setOrientation(LinearLayout.VERTICAL);
        hContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                            LinearLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                     LinearLayout.LayoutParams.MATCH_PARENT));
        weekButtonsRow = new LinearLayout(getContext());
        weekButtonsRow.setOrientation(LinearLayout.HORIZONTAL);
        weekButtonsRow.setLayoutParams(
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The layout listener is registered here because the buttons need the grid's height, which
        // is only known after the grid is laid out.
        final int xOffset = weekGrid.getxOffset();
        weekGrid.getViewTreeObserver().addOnGlobalLayoutListener(new WeekLayoutListener(this, xOffset));
        // Index 0 puts the button row behind the grid in the RelativeLayout, and both fill it.
        relativeLayout.addView(weekButtonsRow, 0);
        relativeLayout.addView(weekGrid);
        hContainer.addView(relativeLayout);

        dayLabelsRow = new LinearLayout(getContext());
        dayLabelsRow.setOrientation(LinearLayout.HORIZONTAL);
        final int xOffsetForLabels = weekGrid.getxOffset();
        // Integer column width shared with WeekLayoutListener. For example, width 1080, offset 100
        // and padding 20 give (1080 - 100 - 40) / 7 = 134.
        final int dayWidth = (viewWidth - xOffsetForLabels - padding * 2) / 7;
        // A fresh list built from the restored calendar; index i is weekday i + 1, which matches
        // weekdayNames.
        final List<Date> boxDates = buildWeekDates(calendar);
        for (int i = 0; i < 7; i++) {
            boolean isToday = android.text.format.DateUtils.isToday(boxDates.get(i).getTime());
            CharSequence dateNum = DateFormat.format("d", boxDates.get(i));
            StringBuilder dateText = new StringBuilder().append(weekdayNames[i]).append(" ").append(dateNum);

            TextView dayName = new TextView(getContext());
            dayName.setSingleLine();
            dayName.setSingleLine(true);
            dayName.setMaxLines(1);
            dayName.setText(dateText.toString());
            dayName.setPadding(3, 0, 3, 0);
            dayName.setGravity(Gravity.CENTER);
            ViewStyles.styleTextColor(dayName, selectedStyle, textColor);
            dayName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0F);
            // The selected day takes precedence over today: today's outline is drawn only on an
            // unselected label.
            if (i == selectedWeekday - 1) {
                dayName.setBackgroundColor(selectedColor);
                dayName.setTextColor(selectedTextColor);
            } else if (isToday) {
                dayName.setBackground(ViewStyles.createStrokeDrawable(todayColor, 1.0F));
                dayName.setTextColor(todayColor);
            }

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(dayWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the first label is shifted by the grid's x offset, so the columns line up with
            // the grid and with the buttons, which use the same margins.
            if (i == 0)
                params.setMargins(xOffsetForLabels, padding, 0, 0);
            else
                params.setMargins(0, padding, 0, 0);
            dayName.setLayoutParams(params);
            dayLabelsRow.addView(dayName);
        }
        // Inserted at index 0 so the labels sit above the layer that holds the buttons and the
        // grid.
        hContainer.addView(dayLabelsRow, 0);
        hScrollContainer.addView(hContainer);
        scrollContainer.addView(hScrollContainer);
        content.addView(scrollContainer);
        this.addView(content);

        hScrollContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        scrollContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // Left and right arrow keys move the week. Only ACTION_DOWN is handled, so one press moves
        // once and the release does nothing.
        this.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;

                switch (event.getKeyCode()) {
                    // Left calls onNextClicked, which moves a week earlier, and right calls
                    // onPreviousClicked, which moves a week later.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        onNextClicked(v);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        onPreviousClicked(v);
                        return true;
                }
                return false;
            }
        });
        this.invalidate();
    }

    /**
     * Runs after a seven-day move, while selectedWeekday still names the old weekday and weekDates
     * is the new week. If that day is allowed, nothing changes. Otherwise it scans forward from
     * that day, then backward, and moves calendar by the number of days to the first allowed day;
     * if no day of the week is allowed, calendar stays where it is.
     */
    public final void adjustSelectedDay(List<Date> weekDates) {
        if (!isOutOfRange(weekDates.get(selectedWeekday - 1))) return;

        /*
         * First try forward, then backwards when no day is selectable in this
         * week
         */
        boolean foundDay = false;
        // Example: Tuesday (3) is out of range and Wednesday is in range. The second pass has i =
        // 3 and move = 1, so selectedWeekday becomes 4 and calendar advances one day.
        for (int i = selectedWeekday - 1, move = 0; i < 7; i++, move++) {
            if (!isOutOfRange(weekDates.get(i))) {
                selectedWeekday = i + 1;
                calendar.add(Calendar.DAY_OF_MONTH, move);
                foundDay = true;
                break;
            }
        }
        if (!foundDay) {
            for (int i = selectedWeekday - 1, move = 0; i >= 0; i--, move++) {
                if (!isOutOfRange(weekDates.get(i))) {
                    selectedWeekday = i;
                    calendar.add(Calendar.DAY_OF_MONTH, -move);
                    break;
                }
            }
        }
    }
}
