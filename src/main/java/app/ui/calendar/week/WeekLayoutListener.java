/*
 * Adds the seven tappable day buttons behind a WeekCalendarView grid, once, on the grid's first
 * layout, because each button's height comes from the grid's measured height. Each button gets a
 * background that highlights when pressed or selected. Each button also gets a click handler that
 * acts on an in-range day: it moves the selection highlight and the label colors to that column
 * and rewrites the owner's calendar, monthHelper, selectedDayOfMonth and selectedWeekday. The
 * handler then notifies the CalendarScreenView callbacks and updates the header text. The listener
 * reads and writes the public fields of the WeekCalendarView it was built with.
 */
package app.ui.calendar.week;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.MonthDisplayHelper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calendar.view.CalendarScreenView;
import app.layout.style.Metrics;
import app.ui.input.ViewStyles;

import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeekLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final WeekCalendarView weekView;
    /**
     * Left margin of the first button, the grid's x offset, so the button columns match the
     * labels.
     */
    public final int firstDayOffset;

    public WeekLayoutListener(WeekCalendarView weekView, int firstDayOffset) {
        super();
        this.weekView = weekView;
        this.firstDayOffset = firstDayOffset;
    }

    @Override
    public void onGlobalLayout() {
        // remove listener to ensure it doesn't fire more than
        // once, we already have knowledge about the height of the view
        this.weekView.weekGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // Every click handler below captures dates, so a button always selects the day it had when
        // the row was built.
        final List<Date> dates = this.weekView.buildWeekDates(weekView.calendar);
        // Reset before the scan; it stays -1 when today is not among the seven days.
        weekView.todayIndex = -1;
        for (int i = 0; i < 7; i++) {
            if (android.text.format.DateUtils.isToday(dates.get(i).getTime()))
                weekView.todayIndex = i;

            final ZenlaroCompoundButton button = new ZenlaroCompoundButton(weekView.getContext());
            Metrics hostConfig = this.weekView.hostConfig;
            StateListDrawable weekdaysButtonBg = new StateListDrawable();
            final int itemColor = hostConfig.getOffset();
            ShapeDrawable shapeTransparent = ((ViewStyles)null).createStrokeDrawable(0, 0.0F);
            ShapeDrawable shapeHighlight = ((ViewStyles)null).createRoundRectDrawable(itemColor,
                    hostConfig.getAlpha() & 0x00FFFFFF | 0x40000000, 1.0F);

            // StateListDrawable uses the first matching entry, so the empty state set, which
            // matches every state, comes last as the transparent fallback.
            weekdaysButtonBg.addState(new int[]{ android.R.attr.state_pressed }, shapeHighlight);
            weekdaysButtonBg.addState(new int[]{ android.R.attr.state_selected }, shapeHighlight);
            weekdaysButtonBg.addState(new int[]{}, shapeTransparent);
            button.setBackground(weekdaysButtonBg);

            button.setTag(i);
            // Same integer formula as the label widths in rebuild, so buttons and labels get equal
            // columns.
            weekView.dayWidth = (weekView.viewWidth - firstDayOffset - weekView.padding * 2) / 7;
            // Grid height minus the top margin, so each button plus its margin spans the grid's
            // height.
            final int dayHeight = weekView.weekGrid.getHeight() - weekView.padding;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)weekView.dayWidth, dayHeight);
            if (i == 0)
                params.setMargins(firstDayOffset, weekView.padding, 0, 0);
            else
                params.setMargins(0, weekView.padding, 0, 0);
            button.setLayoutParams(params);
            if (i == weekView.selectedWeekday - 1)
                button.setSelected(true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the column from the button's position in the row.
                    final int dayIndex = weekView.weekButtonsRow.indexOfChild(button);
                    Date selectedDate = dates.get(dayIndex);

                    // An out-of-range day is reported through createEvent, and the row and the
                    // calendar state below stay on the previous day.
                    if (weekView.isOutOfRange(selectedDate)) {
                        ((CalendarScreenView)weekView.callbacks).createEvent(weekView.monthFormat.format(selectedDate));
                        return;
                    }

                    for (int j = 0; j < weekView.weekButtonsRow.getChildCount(); j++)
                        weekView.weekButtonsRow.getChildAt(j).setSelected(false);
                    button.setSelected(true);
                    // Resets every label to the plain text color. Today's label gets its outline
                    // back and the others become transparent, and the clicked label is filled
                    // below.
                    for (int j = 0; j < weekView.dayLabelsRow.getChildCount(); j++) {
                        ((TextView)weekView.dayLabelsRow.getChildAt(j)).setTextColor(weekView.textColor);
                        if (weekView.todayIndex < 0)
                            weekView.dayLabelsRow.getChildAt(j).setBackgroundColor(Color.TRANSPARENT);
                        else if (weekView.todayIndex != j)
                            weekView.dayLabelsRow.getChildAt(j).setBackgroundColor(Color.TRANSPARENT);
                        else {
                            ShapeDrawable shapeSelected = ((ViewStyles) null).createStrokeDrawable(weekView.todayColor, 1);
                            weekView.dayLabelsRow.getChildAt(j).setBackground(shapeSelected);
                            ((TextView) weekView.dayLabelsRow.getChildAt(j)).setTextColor(weekView.todayColor);
                        }
                    }
                    TextView selectedBox = (TextView)weekView.dayLabelsRow.getChildAt(dayIndex);
                    selectedBox.setBackgroundColor(weekView.selectedColor);
                    selectedBox.setTextColor(weekView.selectedTextColor);

                    // Calendar state follows the clicked date directly, without a rebuild, so the
                    // existing grid and rows stay in place.
                    weekView.calendar.setTime(selectedDate);
                    weekView.monthHelper = new MonthDisplayHelper(weekView.calendar.get(Calendar.YEAR),
                            weekView.calendar.get(Calendar.MONTH),
                            Calendar.MONDAY);
                    weekView.selectedDayOfMonth = weekView.calendar.get(Calendar.DAY_OF_MONTH);
                    ((CalendarScreenView)weekView.callbacks).syncSelectedDate();
                    ((CalendarScreenView)weekView.callbacks).onContentChanged();
                    weekView.selectedWeekday = dayIndex + 1;
                    int calendarWeekNum = weekView.calendar.get(Calendar.WEEK_OF_YEAR);
                    StringBuilder builder = new StringBuilder().append(weekView.weekLabel).append(" ").append(calendarWeekNum);
                    builder.append(", ")
                           .append(SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG, weekView.locale)
                           .format(selectedDate));
                    // Sets the header text directly, whereas rebuild posts the same update.
                    weekView.selectionView.updateDateText(selectedDate, builder.toString());
                }
            });
            weekView.weekButtonsRow.addView(button);
        }
    }
}
