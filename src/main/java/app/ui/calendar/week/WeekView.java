/*
 * Draws a seven-day time grid, and its hour rows and appointment tiles are laid out in the
 * constructor. The constructor sizes the time column and the day columns and checks whether any
 * day has all-day appointments. It then calls layoutDay for every day, which widens the
 * startHour–endHour range as needed and turns each appointment into an AppointmentView with fixed
 * bounds in this view's coordinates. onLayout places the current-time line, and onDraw paints
 * labels, slot lines, column borders and then every cell. Touches are passed on to the cells, and
 * the first cell that claims an intercepted event deselects the others.
 */
package app.ui.calendar.week;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.camera3.ClientProxy;
import c.h.a.a.w.calendar.DateSelectionCallbacks;
import app.calendar.grid.AppointmentView;
import app.calendar.grid.InterceptScrollView;
import app.ui.input.DisplayUtils;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import calendar.screen.Appointment;
import calendar.screen.EventIndex;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import image.header.view.ViewFactory;
import image.header.StringUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * A week grid that also acts as the listener for its own appointment cells and as a touch
 * interceptor for the scroll view around it.
 */
@SuppressLint({"WrongCall"})
public class WeekView extends View implements AppointmentView.AppointmentToggleListener, InterceptScrollView.TouchInterceptor {
    // Pixel width of the hour-label column, which is the widest hour label plus 2 dp; day columns
    // start to the right of it.
    public final int timeColumnWidth;
    public final Paint textPaint;
    public final Paint linePaint;
    public final Paint dividerPaint;
    public final Metrics colorScheme;
    public final Paint nowPaint;
    public final List<InterceptScrollView.TouchInterceptor> touchTargets;
    public final DisplayMetrics displayMetrics;
    public int nowStrokeWidth;
    public final List<AppointmentView> cells;
    public final DateSelectionCallbacks selectionController;
    public final boolean showNowLine;
    // Pixels per dp, used as the stroke width of the hour lines.
    public float density;
    // Left edge of the day column that layoutDay is currently filling, in px.
    public int columnX;
    public EventIndex eventRepository;
    public final float margin;
    // Reused rectangle whose width, timeColumnWidth, right-aligns each hour label.
    public RectF headerBounds;
    public float dayWidth;
    public float gap;
    
    // Each hour spans four slots of hourHeight.
    public int visibleSlots;
    // The first displayed hour, which layoutDay can lower for early events or an early current
    // hour.
    public int startHour;
    public Locale locale;
    // Y of the now line below the top margin; it stays 0 until onLayout runs with showNowLine set.
    public int currentTimeYOffset;
    public Size2 dimensions;
    // Overlap rows of the day being laid out; each row becomes one side-by-side sub-column.
    public Appointment[][] eventGrid;
    public int rowCount;
    // All-day appointments of the day being laid out, cleared at each layoutDay call.
    public List<Appointment> dayEvents;
    // One past the last displayed hour, raised by layoutDay when events end late.
    public int endHour;
    public float hourHeight;
    public boolean hasAllDayEvents;
    // Index of a day column whose two borders are drawn in the now colour; -1 highlights nothing.
    public int highlightedColumn;

    public WeekView(Context context, DisplayMetrics displayMetrics, int width, DateSelectionCallbacks selectionController, Metrics colorScheme, boolean showNowLine, int paddingMargin, EventIndex eventRepository, List dates) {
        super(context);
        this.visibleSlots = 101;
        this.textPaint = new Paint();
        this.linePaint = new Paint();
        this.dividerPaint = new Paint();
        this.nowPaint = new Paint();
        this.touchTargets = new ArrayList();
        this.dayEvents = new ArrayList();
        this.cells = new ArrayList();
        this.startHour = 8;
        this.endHour = 18;
        this.density = 0.0f;
        this.columnX = 0;
        this.headerBounds = new RectF();
        this.currentTimeYOffset = 0;
        this.hasAllDayEvents = false;
        this.highlightedColumn = -1;
        this.displayMetrics = displayMetrics;
        this.selectionController = selectionController;
        this.colorScheme = colorScheme;
        this.showNowLine = showNowLine;
        this.density = DisplayUtils.dpToPx(1.0f);
        // With the defaults this gives 101 - 8*4 - (24-18)*4 = 45 slots.
        this.visibleSlots = (this.visibleSlots - (this.startHour * 4)) - ((24 - this.endHour) * 4);
        this.margin = (float) paddingMargin;
        this.eventRepository = eventRepository;
        // Usable width after the margin on both sides.
        int contentWidth = (int) (((float) width) - (this.margin * 2.0f));
        this.gap = this.margin / 3.0f;
        this.textPaint.setTypeface(ViewStyles.createTypeface(Orientation.START));
        this.textPaint.setTextSize(displayMetrics.scaledDensity * 10.0f);
        // The locale and the text size must be set before the next line, because the measurement
        // and the time formatting depend on them.
        this.locale = Locale.getDefault();
        this.timeColumnWidth = getWidestTimeTextWidth();
        // Integer division, so leftover pixels stay unused; for example (700 - 40) / 7 = 94 px per
        // day.
        this.dayWidth = (float) ((contentWidth - this.timeColumnWidth) / 7);
        // Unit 1 is dip, so the now line is 3 dp thick.
        this.nowStrokeWidth = (int) TypedValue.applyDimension(1, 3.0f, displayMetrics);
        // Height of one quarter-hour slot.
        this.hourHeight = 11.0f * displayMetrics.scaledDensity;
        int height = (int) (((float) this.visibleSlots) * this.hourHeight);
        this.dimensions = new Size2(contentWidth, height);
        setLayoutParams(new ViewGroup.LayoutParams(contentWidth, height));
        int lineColor = colorScheme.getOffset();
        int dividerColor = colorScheme.getIndent();
        Color.argb(128, Color.red(dividerColor), Color.green(dividerColor), Color.blue(dividerColor));
        Typeface typeface = ViewStyles.createTypeface(Orientation.START);
        this.linePaint.setColor(lineColor);
        this.linePaint.setStrokeWidth(this.density);
        this.dividerPaint.setColor(dividerColor);
        this.dividerPaint.setStrokeWidth(1.0f);
        this.nowPaint.setColor(colorScheme.getHeight());
        this.nowPaint.setStrokeWidth((float) this.nowStrokeWidth);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        this.textPaint.setTypeface(typeface);
        this.textPaint.setColor(colorScheme.getGravity());
        this.textPaint.setTextSize(displayMetrics.scaledDensity * 10.0f);
        Calendar calendar = ViewFactory.getCalendar(Locale.getDefault());
        int bestEndHour = 24;
        int bestStartDay = 0;
        int startMonth;
        // Stops at the first day of the seven that has an all-day appointment; startMonth is a day
        // index here.
        for (startMonth = 0; startMonth < 7 && !this.hasAllDayEvents; startMonth++) {
            calendar.setTime((Date) dates.get(startMonth));
            int startDay = calendar.get(5);
            int month = calendar.get(2);
            List<Appointment> appointments = this.eventRepository.getAppointments(calendar.get(1), month, startDay);
            LinkedList allDayEvents = new LinkedList();
            // Only the leading run of all-day appointments is collected, because the loop breaks
            // at the first timed one.
            for (Appointment appointment : appointments) {
                if (!appointment.isAllDay()) {
                    break;
                }
                allDayEvents.add(appointment);
            }
            this.hasAllDayEvents = ((Appointment[]) allDayEvents.toArray(new Appointment[0])).length > 0;
        }
        // Find the day holding the earliest starting event; layout begins there.
        for (startMonth = 0; startMonth < 7; startMonth++) {
            calendar.setTime((Date) dates.get(startMonth));
            int day = calendar.get(5);
            int month = calendar.get(2);
            for (Appointment[] events : eventRepository.getGrid(calendar.get(1), month, day)) {
                for (Appointment event : events) {
                    int hour = event.getStartHour();
                    if (hour < bestEndHour) {
                        bestStartDay = startMonth;
                        bestEndHour = hour;
                    }
                }
            }
        }
        // Laying out the earliest event's day first lets startHour drop to that hour early, so the
        // days laid out afterwards measure their offsets from the lowered hour; if there are no
        // events, bestStartDay stays 0.
        for (startMonth = bestStartDay; startMonth < 7; startMonth++) {
            layoutDay(eventRepository, dates, calendar, startMonth);
        }
        // Then the days before it are laid out, in reverse order.
        for (startMonth = bestStartDay - 1; startMonth >= 0; startMonth--) {
            layoutDay(eventRepository, dates, calendar, startMonth);
        }
        // With no all-day row, the reserved header hour is dropped.
        if (!this.hasAllDayEvents) {
            this.visibleSlots -= 4;
        }
        // The height is recomputed after layoutDay has grown visibleSlots, and one extra slot
        // leaves room for the last label.
        height = (int) (((float) (this.visibleSlots + 1)) * this.hourHeight);
        this.dimensions = new Size2(contentWidth, height);
        setLayoutParams(new ViewGroup.LayoutParams(contentWidth, height));
    }

    // Measures " " + label for hours 0 to 23 at the current text size, using "H:00" in 24-hour
    // mode and formatTime otherwise, the same strings that onDraw draws.
    private int getWidestTimeTextWidth() {
        int widest = 0;
        for (int i = 0; i < 24; i++) {
            String hourText;
            if (ViewFactory.is24HourFormat(getContext())) {
                hourText = String.valueOf(i) + ":00";
            } else {
                hourText = ViewFactory.formatTime(getContext(), String.valueOf(i), "H", this.locale);
            }
            float textWidth = this.textPaint.measureText(" " + hourText);
            if (textWidth > ((float) widest)) {
                widest = (int) textWidth;
            }
        }
        // Widths are measured in px at the drawn text size. Then 2 dp of padding is added.
        return widest + ((int) DisplayUtils.dpToPx(2.0f));
    }

    @Override
    public void onAppointmentTapped(int appointmentId, boolean state) {
        if (state) {
            this.selectionController.onFirstVisibleMonth(appointmentId);
        } else {
            this.selectionController.onMonthChanged(appointmentId);
        }
    }

    @Override
    public boolean handleInterceptTouch(MotionEvent event) {
        for (InterceptScrollView.TouchInterceptor target : this.touchTargets) {
            if (target.handleInterceptTouch(event)) {
                int appointmentId = ((AppointmentView) target).getAppointmentId();
                // Cells sharing the winner's id keep their selection and every other cell is
                // cleared, so only one appointment stays selected.
                for (AppointmentView uiCellView : this.cells) {
                    if (appointmentId != uiCellView.getAppointmentId()) {
                        uiCellView.selected = false;
                        uiCellView.touchDownX = 0.0f;
                    }
                }
                invalidate();
                return true;
            }
        }
        return false;
    }

    // Builds AppointmentViews for one day and can grow visibleSlots, startHour and endHour, so the
    // constructor must compute the final height only after all calls.
    public final void layoutDay(EventIndex eventIndex, List<Date> dates, Calendar calendar, int dayIndex) {
        this.dayEvents.clear();
        calendar.setTime(dates.get(dayIndex));
        int dayOfMonth = calendar.get(5);
        int month = calendar.get(2);
        int year = calendar.get(1);
        // For example, dayIndex 2 with dayWidth 94 and a 40 px time column puts columnX at 228.
        this.columnX = ((int) this.dayWidth) * dayIndex + this.timeColumnWidth;
        for (Appointment event : this.eventRepository.getAppointmentsForDay(year, month, dayOfMonth)) {
            if (event.isAllDay()) {
                this.dayEvents.add(event);
            }
        }
        this.eventGrid = eventIndex.getGrid(year, month, dayOfMonth);
        this.rowCount = this.eventGrid.length;
        int allDayEventCount = this.dayEvents.size();
        float availableWidth = this.dayWidth;
        // Each overlap row gets an equal share of the day after the gaps. When rowCount or the
        // all-day count is 0, the float division gives infinity, but no tile then uses it.
        float columnWidth = (availableWidth - (this.gap * ((float) (this.rowCount + 1)))) / ((float) this.rowCount);
        float allDayColumnWidth = (availableWidth - (this.gap * ((float) (allDayEventCount + 1)))) / ((float) allDayEventCount);
        int k = 0;
        while (k < this.dayEvents.size()) {
            Appointment tile = this.dayEvents.get(k);
            float tileStart = (allDayColumnWidth * ((float) k)) + ((float) this.columnX);
            int position = k + 1;
            float tileLeft = (this.gap * ((float) position)) + tileStart;
            // Tile i spans columnX + k*w + (k+1)*gap to left + span*w + (span-1)*gap; with
            // dayWidth 100, gap 4 and two events, w = 44, so the tiles start at +4 and +52.
            float tileRight = ((tile.getColumnSpan() - 1) * this.gap) + ((tile.getColumnSpan() * allDayColumnWidth) + tileLeft);
            // All-day tiles fill slots 1 to 3 of the reserved header hour.
            Rect tileBounds = new Rect((int) tileLeft, (int) (this.margin + this.hourHeight), (int) tileRight, (int) ((this.hourHeight * 3.0f) + this.margin));
            k = position;
            AppointmentView uiTile = new AppointmentView(getContext(), this.displayMetrics, tileBounds, tile, this.colorScheme);
            uiTile.setCalendarCellDayListener(this);
            uiTile.setBackgroundColor(Color.RED);
            this.touchTargets.add(uiTile);
            this.cells.add(uiTile);
        }
        // Keep the current hour within the visible range.
        int now = ViewFactory.getCalendar(Locale.getDefault()).get(11);
        // For example, at 6:00 with startHour 8, 8 slots are added and startHour becomes 6; at
        // 19:00 with endHour 18, 8 slots are added and endHour becomes 20.
        if (now < this.startHour) {
            this.visibleSlots += (this.startHour - now) * 4;
            this.startHour = now;
        } else if (now >= this.endHour) {
            this.visibleSlots += ((now - this.endHour) + 1) * 4;
            this.endHour = now + 1;
        }
        for (int i = 0; i < this.rowCount; i++) {
            Appointment[] row = this.eventGrid[i];
            for (Appointment gridEvent : row) {
                int startHour = gridEvent.getStartHour();
                int hour = gridEvent.getStartHour();
                int minute = gridEvent.getStartMinute();
                // The start minute becomes a pixel offset inside the hour, so 30 min with 11 px
                // slots gives 0.5*4*11 = 22.
                int topOffset = (int) ((((float) minute) / 60.0f) * 4.0f * this.hourHeight);
                int firstHour = this.startHour;
                int bottomOffset;
                // An earlier event lowers startHour and adds its hours as slots, and the event
                // then sits at hour offset 0.
                if (startHour < firstHour) {
                    this.startHour = startHour;
                    this.visibleSlots += (firstHour - startHour) * 4;
                    bottomOffset = 0;
                } else {
                    bottomOffset = startHour - firstHour;
                }
                int endHour = gridEvent.getEndHour();
                int endMinutes = gridEvent.getEndMinute();
                // An event ending at midnight ends at hour 24 of this day.
                if (endHour == 0 && endMinutes == 0 && (hour != 0 || (hour == 0 && minute != 0))) {
                    endHour = 24;
                }
                // After the assignment the next check always holds, so endHour always ends one
                // past the event's end hour; ending at 20 with endHour 18 adds 12 slots and leaves
                // endHour at 21.
                if (endHour >= this.endHour) {
                    this.visibleSlots += ((endHour - this.endHour) + 1) * 4;
                    this.endHour = endHour;
                    if (endHour == this.endHour) {
                        this.endHour++;
                    }
                }
                int endOffset = endHour - this.startHour;
                endMinutes = (int) ((((float) endMinutes) / 60.0f) * 4.0f * this.hourHeight);
                // At a start fraction of at most 0.5, the end's pixel fraction comes from the
                // start minute shifted by half an hour, so 45 becomes 15 and 10 becomes 40; a
                // start of 30 or more in the same hour as the end pushes the end one hour on.
                if (gridEvent.getStartFraction() <= 0.5d) {
                    if (minute >= 30) {
                        if (bottomOffset == endOffset) {
                            endOffset++;
                        }
                        minute -= 30;
                    } else {
                        minute += 30;
                    }
                    endMinutes = (int) ((((float) minute) / 60.0f) * 4.0f * this.hourHeight);
                }
                // The all-day row takes one full hour at the top.
                float allDayOffset = this.hasAllDayEvents ? this.hourHeight * 4.0f : 0.0f;
                float cellStart = (((float) i) * columnWidth) + ((float) this.columnX);
                float cellLeft = (this.gap * ((float) (i + 1))) + cellStart;
                float cellRight = ((gridEvent.getColumnSpan() - 1) * this.gap) + ((gridEvent.getColumnSpan() * columnWidth) + cellLeft);
                // For example, with startHour 8, 11 px slots, margin 12 and no all-day row, an
                // event from 9:30 to 11:00 gets top 44 + 12 + 22 = 78 and bottom 12 + 3*44 = 144.
                Rect appointmentBounds = new Rect((int) cellLeft, (int) ((bottomOffset * 4 * this.hourHeight) + allDayOffset + this.margin + topOffset), (int) cellRight, (int) (this.margin + ((int) ((endOffset * 4 * this.hourHeight) + allDayOffset)) + endMinutes));
                AppointmentView uiCell = new AppointmentView(getContext(), this.displayMetrics, appointmentBounds, gridEvent, this.colorScheme);
                uiCell.setCalendarCellDayListener(this);
                this.touchTargets.add(uiCell);
                this.cells.add(uiCell);
            }
        }
    }

    public int getCurrentTimeYOffset() {
        return this.currentTimeYOffset;
    }

    // The x where the day columns begin.
    public int getxOffset() {
        return this.timeColumnWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The ascent is negative, so subtracting half of it lowers each baseline and centres the
        // label on its line.
        float fontHeight = this.textPaint.getFontMetrics().ascent / 2.0f;
        int i = 0;
        int timeAnchor = 0;
        String hourLabel;
        for (int slot = 0; slot < this.visibleSlots; slot++) {
            // Every fourth slot begins an hour and gets a full-width line; its label is skipped on
            // the last slot, which is drawn after the loop.
            if (slot == 0 || slot % 4 == 0) {
                if (slot < this.visibleSlots - 1) {
                    if (slot == 0 && this.hasAllDayEvents) {
                        this.headerBounds.set(0.0f, 0.0f, (float) this.timeColumnWidth, 0.0f);
                        hourLabel = ClientProxy.getInstance().translator.getText("calendar-day");
                        canvas.drawText(hourLabel, (this.headerBounds.width() - this.textPaint.measureText(hourLabel)) - DisplayUtils.dpToPx(2.0f), (((float) slot) * this.hourHeight) + this.margin - fontHeight, this.textPaint);
                    } else {
                        if (!this.hasAllDayEvents) {
                            // The hour shown for slot s is startHour + s/4, one less when the
                            // all-day row takes the first hour.
                            timeAnchor = ((this.startHour * 4) + slot) / 4;
                        } else {
                            timeAnchor = (((this.startHour * 4) + slot) - 4) / 4;
                        }
                        if (ViewFactory.is24HourFormat(getContext())) {
                            hourLabel = StringUtils2.builder(" ").append(String.valueOf(timeAnchor)).append(":00").toString();
                        } else {
                            hourLabel = StringUtils2.builder(" ").append(ViewFactory.formatTime(getContext(), String.valueOf(timeAnchor), "H", this.locale)).toString();
                        }
                        this.headerBounds.set(0.0f, 0.0f, (float) this.timeColumnWidth, 0.0f);
                        canvas.drawText(hourLabel, (this.headerBounds.width() - this.textPaint.measureText(hourLabel)) - DisplayUtils.dpToPx(2.0f), (((float) slot) * this.hourHeight) + this.margin - fontHeight, this.textPaint);
                    }
                }
                canvas.drawLine((float) this.timeColumnWidth, this.margin + (((float) slot) * this.hourHeight), (float) getWidth(), this.margin + (((float) slot) * this.hourHeight), this.linePaint);
            } else if (slot > 3 || !this.hasAllDayEvents) {
                if (slot % 2 == 0) {
                    canvas.drawLine(((float) this.timeColumnWidth) - this.margin, this.margin + (((float) slot) * this.hourHeight), (float) getWidth(), this.margin + (((float) slot) * this.hourHeight), this.dividerPaint);
                } else {
                    canvas.drawLine((float) this.timeColumnWidth, this.margin + (((float) slot) * this.hourHeight), (float) getWidth(), this.margin + (((float) slot) * this.hourHeight), this.dividerPaint);
                }
            }
        }
        // The last label in the loop plus one hour names the bottom line, and 24 wraps to 0.
        timeAnchor++;
        if (timeAnchor == 24) {
            timeAnchor = 0;
        }
        if (timeAnchor > 24) {
            timeAnchor = 1;
        }
        if (ViewFactory.is24HourFormat(getContext())) {
            hourLabel = String.valueOf(timeAnchor) + ":00";
        } else {
            hourLabel = ViewFactory.formatTime(getContext(), String.valueOf(timeAnchor), "H", this.locale);
        }
        this.headerBounds.set(0.0f, 0.0f, (float) this.timeColumnWidth, 0.0f);
        canvas.drawText(hourLabel, (this.headerBounds.width() - this.textPaint.measureText(hourLabel)) - DisplayUtils.dpToPx(2.0f), (((float) (this.visibleSlots - 1)) * this.hourHeight) + this.margin - fontHeight, this.textPaint);
        if (this.showNowLine) {
            canvas.drawLine((float) this.timeColumnWidth, this.margin + currentTimeYOffset, (float) getWidth(), this.margin + currentTimeYOffset, this.nowPaint);
        }
        // Eight borders frame seven columns, and column n is bounded by lines n and n+1.
        int columnWidth = (getWidth() - this.timeColumnWidth) / 7;
        while (i < 8) {
            Paint linePaint = new Paint();
            linePaint.setColor(this.colorScheme.getOffset());
            linePaint.setStrokeWidth(this.density / 2.0f);
            if (this.highlightedColumn >= 0 && (i == this.highlightedColumn || i == this.highlightedColumn + 1)) {
                linePaint.setColor(this.colorScheme.getHeight());
            }
            float x = (float) (this.timeColumnWidth + (columnWidth * i));
            canvas.drawLine(x, this.margin, x, (float) getHeight(), linePaint);
            i++;
        }
        // Cells are painted last so that they cover the grid lines.
        for (AppointmentView uiCellView : this.cells) {
            uiCellView.draw(canvas);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // For example, at 9:15 with startHour 8, 11 px slots and an all-day row, minutesFromStart
        // is 75 and the offset is 44*75/60 + 44 = 99; without an all-day row it is 15, giving 55.
        if (this.showNowLine) {
            int noAllDayEvents = 0;
            if (!this.hasAllDayEvents) {
                noAllDayEvents = 1;
            }
            Calendar calendar = ViewFactory.getCalendar(Locale.getDefault());
            int minute = calendar.get(12);
            // Without an all-day row one hour is taken off, which cancels the 4 *
            // hourHeight added below.
            int minutesFromStart = (((calendar.get(11) - this.startHour) - noAllDayEvents) * 60) + minute;
            this.currentTimeYOffset = (int) (((((double) this.hourHeight) * 4.0d) * ((double) minutesFromStart)) / 60.0d + (((double) this.hourHeight) * 4.0d));
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is fixed by the constructor, and the measure specs are ignored.
        setMeasuredDimension(this.dimensions.width, this.dimensions.height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cells are tried in layout order, and the first to consume the event stops the search.
        for (AppointmentView uiCellView : this.cells) {
            if (uiCellView.onTouchEvent(event)) {
                return true;
            }
        }
        return false;
    }
}
