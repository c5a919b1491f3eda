/*
 * Shows one month as a 6-by-7 grid of day cells inside a vertical scroll view, with a title row
 * above and a panel listing the selected day's appointments below. Month changes from the title
 * picker, from taps on adjacent-month cells and from d-pad keys go through onDateSelected,
 * setNextMonth or setPreviousMonth. These test the target date against the optional minimum and
 * maximum, then either hand a formatted month string to the screen's createEvent or call
 * rebuildCalendar. rebuildCalendar discards and recreates every child view, replaces monthHelper
 * and normally sets the selected row and column, so the key handler and selectDay read the state
 * it leaves behind. After a rebuild or a selection the screen syncs its selected date and is then
 * told its content changed.
 */
package app.calendar.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.MonthDisplayHelper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import c.h.a.a.w.calendar.DateSelectionCallbacks;
import c.h.a.a.w.calendar.DateSelectionView;
import c.h.a.a.w.calendar.DateTextUpdater;
import c.h.a.a.w.calendar.MonthCalendarView;
import app.calendar.view.CalendarScreenView;
import app.model.element.TextElement;
import app.ui.input.DisplayUtils;
import app.ui.input.KeyboardUtils;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;
import image.header.StringUtils2;
import calendar.screen.Appointment;
import calendar.screen.EventIndex;
import com.zenlaro.client.android.muve.street.app.R;
import app.datepicker.model.CalendarFactory;
import image.header.view.ViewFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * The callbacks object passed in must be a CalendarScreenView, because every range failure and
 * every accepted change casts it to that type.
 */
public class CalendarMonthView extends MonthCalendarView implements DateSelectionView.DateSelectionListener, DayCellView.DayCellCallback, DateSelectionCallbacks, View.OnKeyListener {
   public final String tag = CalendarMonthView.class.getSimpleName();
   public TextElement dataSource;
   /**
    * Formats the month-and-year text passed to createEvent when a tapped or keyed day falls
    * outside the range; the other range failures use the inherited monthFormat.
    */
   public final SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
   /**
    * Parses the minimum and maximum bounds; the pattern has no time part, so each bound is the
    * start of that day in the default time zone.
    */
   public final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
   /**
    * Cells of the current grid only, in row-major order; cleared at the start of each rebuild so
    * selectDay never touches cells of an earlier month.
    */
   public final ArrayList<DayCellView> dayCells = new ArrayList<>();
   public final ScrollView scrollView;
   public final LinearLayout contentLayout;
   /**
    * Removed and recreated by selectDay; rebuildCalendar drops it along with the rest of the
    * content.
    */
   public AppointmentListView selectedDayPanel;
   /**
    * Hides the inherited displayMode field and is refreshed from the data source on each rebuild;
    * value 1 adds dividers and row padding, value 0 outlines the grid instead.
    */
   public byte displayMode;
   /**
    * Direction of the last month change; a rebuild may mark one qualifying day when true and up to
    * two when false.
    */
   public boolean movedForward = true;
   /**
    * Row and column of the selected cell in the 6-by-7 grid. The key handler moves them one step
    * before checking the month, so selectedRow can briefly be -1 or 6 until a month change
    * rebuilds the grid.
    */
   public int selectedRow;
   public int selectedColumn;
   /**
    * One past the last week row shown (5 or 6), recomputed at the end of every rebuild. The up key
    * reads it when it leaves the top row.
    */
   public int lastRow = 5;
   /**
    * Focusable container for the weekday header and week rows; it is the view that receives d-pad
    * keys through onKey.
    */
   public LinearLayout gridLayout = null;
   /**
    * Each bound stays null when absent or unparsable, and only when both are set does a rebuild
    * choose its selection by range instead of by exact day.
    */
   public Date minDate = null;
   public Date maxDate = null;
   /**
    * Scratch array: the rebuild overwrites it for every cell, and showSelectedDayPanel finally
    * leaves it holding the selected day's appointments.
    */
   public Appointment[] events;
   /**
    * Pixel width of one column, set by each rebuild and passed to each cell as both its width and
    * its height.
    */
   public int dayCellWidth;
   public int dividerHeight;
   public Locale locale;
   /**
    * Recreated with the current locale on each rebuild; selectDay reads it, so a rebuild must have
    * run first.
    */
   public DateFormat titleFormat;
   /**
    * Subtracted twice from the grid width and doubled as the bottom padding of the content.
    */
   public final int padding;
   /**
    * Only its width is read, as the available grid width before the 420dp cap.
    */
   public final Size2 calendarModel;

   public CalendarMonthView(Context parent, TextElement dataSource, Size2 metrics, DisplayUtils.DensityBucket densityBucket, DisplayMetrics displayMetrics, Date currentDate, MonthCalendarView.Callbacks calendarCallbacks, byte displayMode, boolean isFirstLaunch) {
      super(parent, dataSource.getMode(), densityBucket, displayMetrics, calendarCallbacks, dataSource.getWeekendDays(), isFirstLaunch, displayMode);
      this.calendarModel = metrics;
      this.dataSource = dataSource;
      this.rangeStyle = dataSource.getRangeStyle();
      this.todayStyle = dataSource.getRangeStyle();
      this.dividerHeight = 2;
      // Vertical orientation, full width, and height wrapping the content.
      this.setOrientation(1);
      this.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
      this.selectionView = new DateSelectionView(this.getContext(), this.defaultStyle, CalendarFactory.YEAR_MONTH, dataSource.getTitle(), dataSource.getMode(), dataSource.getPickerType(), dataSource);
      this.selectionView.setDateSelectionListener(this);
      this.scrollView = new ScrollView(this.getContext());
      this.addView(this.scrollView);
      this.padding = WidgetDimens.paddingLarge;
      this.contentLayout = new LinearLayout(this.getContext());
      this.contentLayout.setGravity(1);
      this.contentLayout.setOrientation(1);
      this.contentLayout.setPadding(0, 0, 0, this.padding * 2);
      this.scrollView.addView(this.contentLayout);
      // FOCUS_AFTER_DESCENDANTS: the scroll view takes focus only when no child wants it, so the
      // grid can receive d-pad keys.
      this.scrollView.setDescendantFocusability(262144);

      try {
         // If the minimum parses and the maximum then throws, the minimum stays set.
         if (dataSource.getMinDate() != null) {
            this.minDate = this.isoDateFormat.parse(dataSource.getMinDate());
         }

         if (dataSource.getMaxDate() != null) {
            this.maxDate = this.isoDateFormat.parse(dataSource.getMaxDate());
         }
      } catch (Exception e) {
         // an unparsable bound leaves the range open
      }

      // Must come last, because the rebuild reads calendarModel, padding, the selection view and
      // both bounds assigned above.
      this.rebuildCalendar(currentDate);
   }

   @Override
   public void onDateSelected(Date newDate) {
      Calendar calendar = ViewFactory.getCalendar();
      calendar.setTime(newDate);
      calendar.set(5, 1);
      if (this.isOutOfRange(calendar.getTime())) {
         MonthCalendarView.Callbacks cb = this.callbacks;
         String mediaPath = this.monthFormat.format(newDate);
         ((CalendarScreenView)cb).createEvent(mediaPath);
      } else {
         this.rebuildCalendar(newDate);
         CalendarScreenView screenView = (CalendarScreenView)this.callbacks;
         screenView.syncSelectedDate();
         screenView.onContentChanged();
      }

   }

   @Override
   public void onFirstVisibleMonth(int newMonth) {
      if (this.callbacks != null) {
         ((CalendarScreenView)this.callbacks).openEvent(newMonth);
      }

   }

   @Override
   public void onPreviousClicked(View button) {
      KeyboardUtils.hideKeyboard(button);
      this.setNextMonth(0);
   }

   @Override
   public void onNextClicked(View button) {
      KeyboardUtils.hideKeyboard(button);
      this.setPreviousMonth(0);
   }

   @Override
   public void onMonthChanged(int newMonth) {
      if (this.callbacks != null) {
         ((CalendarScreenView)this.callbacks).onEventLongClick(newMonth);
      }

   }

   public int getCurrentMonth() {
      return this.monthHelper.getMonth();
   }

   public int getCurrentYear() {
      return this.monthHelper.getYear();
   }

   @Override
   public Date getCurrentlySelectedDate() {
      Calendar calendar = ViewFactory.getCalendar();
      calendar.set(1, this.monthHelper.getYear());
      calendar.set(2, this.monthHelper.getMonth());
      calendar.set(5, this.monthHelper.getDayAt(this.selectedRow, this.selectedColumn));
      return calendar.getTime();
   }

   /**
    * Same date as getCurrentlySelectedDate, passed through truncateToDay.
    */
   public Date getCurrentlySelectedMonth() {
      Calendar calendar = ViewFactory.getCalendar();
      calendar.set(1, this.monthHelper.getYear());
      calendar.set(2, this.monthHelper.getMonth());
      calendar.set(5, this.monthHelper.getDayAt(this.selectedRow, this.selectedColumn));
      return truncateToDay(calendar.getTime());
   }

   @Override
   public void refresh(boolean originalCall) {
      Date currentlySelectedDate = this.getCurrentlySelectedDate();
      if (originalCall && this.isOutOfRange(currentlySelectedDate)) {
         MonthCalendarView.Callbacks date = this.callbacks;
         String dates = this.monthFormat.format(currentlySelectedDate);
         ((CalendarScreenView)date).createEvent(dates);
      }

   }

   /**
    * Looks up the selected day's appointments, formats the date in the MEDIUM style of the current
    * locale and appends a new AppointmentListView at the end of the content. It does not remove an
    * earlier panel, so callers outside a rebuild must remove selectedDayPanel first, as selectDay
    * does. It passes the inherited displayMode, not this class's field.
    */
   public void showSelectedDayPanel() {
      this.events = this.dataSource.getEventIndex().getEventsFor(this.monthHelper.getYear(), this.monthHelper.getMonth(), this.monthHelper.getDayAt(this.selectedRow, this.selectedColumn));
      Calendar calendar = ViewFactory.getCalendar();
      calendar.set(this.monthHelper.getYear(), this.monthHelper.getMonth(), this.monthHelper.getDayAt(this.selectedRow, this.selectedColumn));
      String infoText = SimpleDateFormat.getDateInstance(2, this.locale).format(calendar.getTime());
      this.selectedDayPanel = new AppointmentListView(this.getContext(), this.events, infoText, this, this.dayCellWidth, super.displayMode, this.hostConfig, this.rangeStyle, this.todayStyle, this.dataSource.areMarkersHidden(), this.locale);
      this.contentLayout.addView(this.selectedDayPanel);
   }

   /**
    * Adds a full-width line dividerHeight pixels tall in the first-line color, and only when
    * displayMode is 1.
    */
   public final void addDivider(LinearLayout parent) {
      if (this.displayMode == 1) {
         View dividerView = new View(this.getContext());
         dividerView.setBackgroundColor(this.hostConfig.getFirstLine());
         dividerView.setLayoutParams(new ViewGroup.LayoutParams(-1, this.dividerHeight));
         parent.addView(dividerView);
      }

   }

   /**
    * Recreates the whole content for the month containing newDate: title, weekday header, week
    * rows and day panel, in that order. It replaces monthHelper, refills dayCells, picks the
    * selected cell and updates lastRow, so other methods read the state left by the most recent
    * call.
    */
   public void rebuildCalendar(Date newDate) {
      this.locale = Locale.getDefault();
      this.displayMode = this.dataSource.getDisplayMode();
      this.contentLayout.removeAllViews();
      this.dayCells.clear();
      this.gridLayout = new LinearLayout(this.getContext());
      StringUtils2.setWrapContentParams(-2, -2, this.gridLayout);
      this.gridLayout.setFocusable(true);
      this.gridLayout.setFocusableInTouchMode(true);
      this.gridLayout.setGravity(1);
      this.gridLayout.setOnKeyListener(this);
      this.gridLayout.setOrientation(1);
      Calendar calendar = ViewFactory.getCalendar();
      calendar.setTime(newDate);
      // The week starts on the default locale's first day, so what column 0 holds depends on that
      // locale.
      int startOfWeek = ViewFactory.getCalendar(Locale.getDefault()).getFirstDayOfWeek();
      this.monthHelper = new MonthDisplayHelper(calendar.get(1), calendar.get(2), startOfWeek);
      int calendarWidth = this.calendarModel.width;
      // the grid is never wider than 420dp
      if (DisplayUtils.pxToDp(calendarWidth) > 420.0F) {
         calendarWidth = (int)DisplayUtils.dpToPx(420.0F);
      }

      // Example: a width of 1080 px with 30 px padding gives (1080 - 60) / 7 = 145 px per column,
      // with the remaining 5 px dropped by integer division.
      this.dayCellWidth = (calendarWidth - this.padding * 2) / 7;
      this.titleFormat = new SimpleDateFormat("MMMM yyyy", this.locale);
      // The title is updated through a runnable posted to the date text view rather than being set
      // directly.
      this.selectionView.dateText.post(new DateTextUpdater(this.selectionView, this.titleFormat.format(newDate), newDate));
      this.contentLayout.addView(this.selectionView);
      LinearLayout weekDaysContainer = new LinearLayout(this.getContext());
      weekDaysContainer.setGravity(1);
      LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService("layout_inflater");

      // The loop index counts weekday labels, giving one header cell per label, each as wide as a
      // day column.
      for (int row = 0; row < this.weekdayLabels.length; ++row) {
         LinearLayout dayCell = (LinearLayout)inflater.inflate(R.layout.calendar_monthview_weekday_cell, null);
         dayCell.setLayoutParams(new LinearLayout.LayoutParams(this.dayCellWidth, -2));
         TextView cellText = (TextView)dayCell.findViewById(R.id.CalendarViewCellDateText);
         cellText.setGravity(17);
         ViewStyles.styleTextColor(cellText, this.selectedStyle, this.hostConfig.getTextColor());
         // Scaled density times 4.5, so the label size follows the user's font scale.
         cellText.setTextSize(this.metrics.scaledDensity * 4.5F);
         cellText.setText(this.weekdayLabels[row]);
         weekDaysContainer.addView(dayCell);
      }

      this.gridLayout.addView(weekDaysContainer);
      int maxDays;
      // Number of cells that may be marked selected in this rebuild.
      if (this.movedForward) {
         maxDays = 1;
      } else {
         maxDays = 2;
      }

      LinearLayout monthGridContainer = new LinearLayout(this.getContext());
      monthGridContainer.setOrientation(1);
      monthGridContainer.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
      monthGridContainer.setGravity(1);
      int highlightColor1 = this.hostConfig.getFirstLine();
      if (this.displayMode == 0) {
         monthGridContainer.setBackground(ViewStyles.createStrokeDrawable(highlightColor1, 2.0F));
         this.dividerHeight /= 2;
      }

      int selectedDaysCount = 0;

      // Six rows are always built and added to dayCells; a row can only be left out of the layout.
      for (int week = 0; week < 6; ++week) {
         LinearLayout weekRow = new LinearLayout(this.getContext());
         weekRow.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
         weekRow.setGravity(1);
         if (this.displayMode == 1) {
            int verticalPadding = (int)DisplayUtils.dpToPx(2.0F);
            weekRow.setPadding(0, verticalPadding, 0, verticalPadding);
         }

         boolean showWeek = true;

         for (int dayOfWeek = 0; dayOfWeek < 7; ++dayOfWeek) {
            // Cells before the 1st show the previous month's day numbers, and cells after the last
            // day show the next month's.
            int monthDate = this.monthHelper.getDayAt(week, dayOfWeek);
            int month = this.monthHelper.getMonth();
            int year = this.monthHelper.getYear();
            Calendar cellDateCalendar = ViewFactory.getCalendar();
            cellDateCalendar.set(1, year);
            cellDateCalendar.set(2, month);
            cellDateCalendar.set(5, monthDate);
            Date cellDate = cellDateCalendar.getTime();
            Calendar todayCalendar = ViewFactory.getCalendar();
            int day = todayCalendar.get(5);
            int m = todayCalendar.get(2);
            int y = todayCalendar.get(1);
            boolean isToday = day == monthDate && m == month && y == year && this.monthHelper.isWithinCurrentMonth(week, dayOfWeek) || day == monthDate && y == year && month - 1 == m && !this.monthHelper.isWithinCurrentMonth(week, dayOfWeek);
            boolean isSelected = false;
            // Only cells inside the month can be selected. With both bounds set, the first maxDays
            // in-range cells on or after the target day are marked, and the last of them becomes
            // the selection. For example, with the whole month in range, target day 15 and maxDays
            // 2 mark 15 and 16 and select 16. With a bound missing, only the cell equal to the
            // target day is marked, and if none qualifies the previous row and column remain.
            if (this.monthHelper.isWithinCurrentMonth(week, dayOfWeek) && selectedDaysCount < maxDays) {
               if (this.minDate != null && this.maxDate != null) {
                  if (selectedDaysCount < maxDays && (this.minDate != null && this.maxDate != null && (cellDate.compareTo(this.minDate) == 0 || cellDate.compareTo(this.minDate) == 1) && (cellDate.compareTo(this.maxDate) == 0 || cellDate.compareTo(this.maxDate) == -1)) && monthDate >= calendar.get(5)) {
                     ++selectedDaysCount;
                     this.selectedRow = week;
                     this.selectedColumn = dayOfWeek;
                     isSelected = true;
                  }
               } else if (monthDate == calendar.get(5)) {
                  ++selectedDaysCount;
                  this.selectedRow = week;
                  this.selectedColumn = dayOfWeek;
                  isSelected = true;
               }
            }

            // cells outside the shown month belong to the previous or next month
            if (!this.monthHelper.isWithinCurrentMonth(week, dayOfWeek)) {
               // Row 0 cells are moved back a month, wrapping January to December of the year
               // before; cells in later rows are moved forward, wrapping December to January of
               // the next year.
               if (week == 0) {
                  if (month == 0) {
                     --year;
                     month = 11;
                  } else {
                     --month;
                  }
               } else if (month == 11) {
                  ++year;
                  month = 0;
               } else {
                  ++month;
               }
            }

            // The lookup uses the adjusted year and month, so adjacent-month cells get their own
            // markers; a missing year, month or day key means no appointment.
            EventIndex eventIndex = this.dataSource.getEventIndex();
            boolean hasAppointment;
            if (eventIndex.eventsByYear.containsKey(year)) {
               HashMap monthsOfYear = (HashMap)eventIndex.eventsByYear.get(year);
               if (monthsOfYear.containsKey(month) && ((HashMap)monthsOfYear.get(month)).containsKey(monthDate)) {
                  hasAppointment = true;
               } else {
                  hasAppointment = false;
               }
            } else {
               hasAppointment = false;
            }

            this.events = this.dataSource.getEventIndex().getEventsFor(year, month, monthDate);
            DayCellView dayCellView;
            if (dayOfWeek != this.weekendDays[0] && dayOfWeek != this.weekendDays[1]) {
               dayCellView = new DayCellView(this.getContext(), this.metrics, this.dayCellWidth, this.hostConfig, this.monthHelper.getDayAt(week, dayOfWeek), this.monthHelper.isWithinCurrentMonth(week, dayOfWeek), week, dayOfWeek, isSelected, hasAppointment, this, isToday, this.events, this.displayMode, this.dataSource.areMarkersHidden());
            } else {
               dayCellView = new DayCellView(this.getContext(), this.metrics, this.dayCellWidth, this.hostConfig, this.monthHelper.getDayAt(week, dayOfWeek), this.monthHelper.isWithinCurrentMonth(week, dayOfWeek), week, dayOfWeek, isSelected, hasAppointment, this, isToday, this.events, this.displayMode, this.dataSource.areMarkersHidden());
            }

            this.dayCells.add(dayCellView);
            weekRow.addView(dayCellView);
            // A row is left out of the layout when it lies wholly outside the month: row 0 when
            // its last cell does, row 5 when its first cell does. Its cells are still kept in
            // dayCells.
            if (week == 0 && !this.monthHelper.isWithinCurrentMonth(0, 6)) {
               showWeek = false;
            }

            if (week == 5 && !this.monthHelper.isWithinCurrentMonth(5, 0)) {
               showWeek = false;
            }
         }

         if (showWeek) {
            this.addDivider(monthGridContainer);
            monthGridContainer.addView(weekRow);
         }
      }

      this.addDivider(monthGridContainer);
      this.gridLayout.addView(monthGridContainer);
      this.contentLayout.addView(this.gridLayout);
      // Built after the loop so that events ends up holding the selected day's appointments.
      this.showSelectedDayPanel();
      this.invalidate();
      // Example: a month whose last day falls in row 4 leaves row 5 outside and gives 5; a month
      // reaching into row 5 gives 6.
      this.lastRow = this.monthHelper.isWithinCurrentMonth(5, 0) ? 6 : 5;
   }

   /**
    * An out-of-range date is reported through createEvent and changes nothing. Otherwise the
    * selection moves, the matching cell takes focus and is marked, all other cells are unmarked,
    * the day panel is rebuilt, the title is updated and the screen is notified. The month never
    * changes here.
    */
   public void selectDay(int row, int column) {
      KeyboardUtils.hideKeyboard(this);
      int year = this.monthHelper.getYear();
      int month = this.monthHelper.getMonth();
      int day = this.monthHelper.getDayAt(row, column);
      Calendar calendar = ViewFactory.getCalendar();
      calendar.set(1, year);
      calendar.set(2, month);
      calendar.set(5, day);
      Date selectedDate = calendar.getTime();
      if (this.isOutOfRange(selectedDate)) {
         MonthCalendarView.Callbacks cb = this.callbacks;
         String param = this.monthYearFormat.format(selectedDate);
         ((CalendarScreenView)cb).createEvent(param);
      } else {
         this.selectedRow = row;
         this.selectedColumn = column;
         Iterator<DayCellView> iterator = this.dayCells.iterator();

         while(iterator.hasNext()) {
            DayCellView cell = iterator.next();
            if (cell.row == row && cell.column == column) {
               cell.requestFocusFromTouch();
               cell.setSelected(true);
            } else {
               cell.setSelected(false);
            }
         }

         // The old panel must go before showSelectedDayPanel appends a new one, or two panels
         // would stack.
         this.contentLayout.removeView(this.selectedDayPanel);
         this.showSelectedDayPanel();
         this.selectionView.updateDateText(selectedDate, this.titleFormat.format(selectedDate));
         CalendarScreenView screen = (CalendarScreenView)this.callbacks;
         screen.syncSelectedDate();
         screen.onContentChanged();
      }

   }

   @Override
   public boolean onKey(View view, int keyCode, KeyEvent event) {
      if (event.getAction() == 0) {
         switch(keyCode) {
            case 19:
               --this.selectedRow;
               // Example: moving up into row 0, column 1, where the cell shows 30 of the previous
               // month, opens the previous month on day 30.
               if (!this.monthHelper.isWithinCurrentMonth(this.selectedRow, this.selectedColumn)) {
                  this.movedForward = false;
                  int day = this.monthHelper.getDayAt(this.selectedRow, this.selectedColumn);
                  // Leaving the top row opens the previous month on its last day. That rebuild
                  // sets lastRow before selectDay reads it, so a new month of six rows gives
                  // lastRow 6 and selects row 4 in the same column.
                  if (this.selectedRow < 0) {
                     int c = this.selectedColumn;
                     this.setPreviousMonth(0);
                     this.selectDay(this.lastRow - 2, c);
                  } else {
                     this.setPreviousMonth(day);
                  }

                  this.gridLayout.requestFocus();
               } else {
                  this.selectDay(this.selectedRow, this.selectedColumn);
               }

               return true;
            case 20:
               ++this.selectedRow;
               if (!this.monthHelper.isWithinCurrentMonth(this.selectedRow, this.selectedColumn)) {
                  this.movedForward = true;
                  int day = this.monthHelper.getDayAt(this.selectedRow, this.selectedColumn);
                  if (this.selectedRow < 0) {
                     int c = this.selectedColumn;
                     this.setNextMonth(0);
                     this.selectDay(2, c);
                  } else {
                     this.setNextMonth(day);
                  }

                  this.gridLayout.requestFocus();
               } else {
                  this.selectDay(this.selectedRow, this.selectedColumn);
               }

               return true;
            case 21:
               // Stepping left from column 0 wraps to column 6 of the row above.
               --this.selectedColumn;
               if (this.selectedColumn < 0) {
                  --this.selectedRow;
                  this.selectedColumn = 6;
               }

               if (!this.monthHelper.isWithinCurrentMonth(this.selectedRow, this.selectedColumn)) {
                  int nday = this.monthHelper.getDayAt(this.selectedRow, this.selectedColumn);
                  this.movedForward = false;
                  this.setPreviousMonth(nday);
                  this.gridLayout.requestFocus();
               } else {
                  this.selectDay(this.selectedRow, this.selectedColumn);
               }

               return true;
            case 22:
               // Stepping right past column 6 wraps to column 0 of the next row.
               ++this.selectedColumn;
               if (this.selectedColumn >= 7) {
                  ++this.selectedRow;
                  this.selectedColumn = 0;
               }

               if (!this.monthHelper.isWithinCurrentMonth(this.selectedRow, this.selectedColumn)) {
                  int nday = this.monthHelper.getDayAt(this.selectedRow, this.selectedColumn);
                  this.movedForward = true;
                  this.setNextMonth(nday);
                  this.gridLayout.requestFocus();
               } else {
                  this.selectDay(this.selectedRow, this.selectedColumn);
               }

               return true;
         }
      }

      return false;
   }

   /**
    * Advances the helper one month and builds a date on the given day, or on the 1st when day is
    * 0. When that date is out of range, the helper is stepped back so it matches the shown grid
    * again, and the month text goes to createEvent. Otherwise the grid is rebuilt on that date,
    * which replaces monthHelper, and the screen syncs and is notified.
    */
   public void setNextMonth(int day) {
      this.monthHelper.nextMonth();
      int year = this.monthHelper.getYear();
      int month = this.monthHelper.getMonth();
      Calendar calendar = ViewFactory.getCalendar();
      calendar.set(1, year);
      calendar.set(2, month);
      if (day == 0) {
         calendar.set(5, 1);
      } else {
         calendar.set(5, day);
      }

      Date nextMonthDate = calendar.getTime();
      if (this.isOutOfRange(nextMonthDate)) {
         this.monthHelper.previousMonth();
         MonthCalendarView.Callbacks cb = this.callbacks;
         String param = this.monthFormat.format(nextMonthDate);
         ((CalendarScreenView)cb).createEvent(param);
      } else {
         this.rebuildCalendar(nextMonthDate);
         CalendarScreenView screen = (CalendarScreenView)this.callbacks;
         screen.syncSelectedDate();
         screen.onContentChanged();
      }

   }

   /**
    * Mirrors setNextMonth one month back; day 0 stands for the last day of the target month, so
    * February of a leap year gives day 29.
    */
   public void setPreviousMonth(int day) {
      this.monthHelper.previousMonth();
      Calendar calendar = ViewFactory.getCalendar();
      calendar.set(1, this.monthHelper.getYear());
      calendar.set(2, this.monthHelper.getMonth());
      if (day == 0) {
         calendar.set(5, this.monthHelper.getNumberOfDaysInMonth());
      } else {
         calendar.set(5, day);
      }

      Date prevMonthDate = calendar.getTime();
      if (this.isOutOfRange(prevMonthDate)) {
         this.monthHelper.nextMonth();
         MonthCalendarView.Callbacks cb = this.callbacks;
         String param = this.monthFormat.format(prevMonthDate);
         ((CalendarScreenView)cb).createEvent(param);
      } else {
         this.rebuildCalendar(prevMonthDate);
         CalendarScreenView screen = (CalendarScreenView)this.callbacks;
         screen.syncSelectedDate();
         screen.onContentChanged();
      }

   }
}
