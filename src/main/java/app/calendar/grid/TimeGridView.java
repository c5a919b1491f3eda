/*
 * Builds and draws a day grid of quarter-hour rows with hour labels on the left, an optional
 * four-row band for all-day entries, an optional current-time line and one AppointmentView per
 * entry. The constructor does all layout: it sizes columns for the display mode, widens the hour
 * range so the current hour and every entry fit, and computes each entry's pixel rectangle in grid
 * coordinates. onDraw paints lines and labels, then calls draw on each appointment view itself.
 * Touches reach the views through onTouchEvent; handleInterceptTouch then finds the tapped cell,
 * deselects the others and routes the tap to the DateSelectionCallbacks.
 */
package app.calendar.grid;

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
import app.connect.Localizer;
import c.h.a.a.w.calendar.DateSelectionCallbacks;
import app.ui.input.DisplayUtils;
import app.ui.input.ViewStyles;
import app.ui.input.Size2;
import com.common.data.model.calendar.events.day.layout.cells.CalendarEntry;
import app.layout.style.Metrics;
import image.header.view.ViewFactory;
import app.text.StringBuilders;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@SuppressLint("WrongCall")
public class TimeGridView extends View implements AppointmentView.AppointmentToggleListener, InterceptScrollView.TouchInterceptor {
    /**
     * Timed entries by column: the outer index is the column a view is placed in, and its length
     * sets the column count unless there are several all-day entries.
     */
    public CalendarEntry[][] appointmentGrid;

    public int rowCount = 101; // number of quarter-hour rows
    public final Paint textPaint = new Paint();
    public final Paint gridPaint = new Paint();
    public final Paint halfHourPaint = new Paint();
    public final Metrics settings;
    public final DisplayMetrics metrics;
    public final Paint currentTimePaint = new Paint();
    public final int timeLabelWidth; //time interval markers on sides
    /**
     * cells and appointmentViews receive the same views in the same order; cells is walked for tap
     * detection, appointmentViews for touch recording, deselection and drawing.
     */
    public final List<InterceptScrollView.TouchInterceptor> cells = new ArrayList<>();
    public int columnCount =1;
    public List<CalendarEntry> allDayAppointments = new ArrayList<>();
    public final List<AppointmentView> appointmentViews = new ArrayList<>();

    public int startHour = 8; //start and end hour for the grid
    public int endHour = 18; //start and end hour for the grid

    public int columnWidth;
    public final float hourHeight; // height of one quarter-hour row
    public Size2 size; //to see how wide and tall the grid is
    public final int lineWidth; // stroke width of the current time line
    public final float padding; // padding around the grid
    public final DateSelectionCallbacks listener;
    public RectF textBounds = new RectF();
    public int currentTimeY = 0;
    public final boolean showCurrentTime;
    public Locale locale;

    public TimeGridView(Context context, DisplayMetrics metrics, int width, CalendarEntry[] entries, DateSelectionCallbacks listener,
            Metrics settings, byte displayMode, boolean showCurrentTime, CalendarEntry[][] appointmentGrid) {
        super(context);
        this.metrics = metrics;
        this.listener = listener;
        this.settings = settings;
        this.showCurrentTime = showCurrentTime;
        this.appointmentGrid = appointmentGrid;
        locale = Locale.getDefault();
        // Removes four rows for each hour outside startHour to endHour; with the defaults 101 - 32
        // - 24 = 45 rows, which later grow with the hour range and lose 4 when there are no
        // all-day entries.
        rowCount = rowCount - this.startHour * 4 - (24 - this.endHour) * 4;
        textPaint.setTypeface(ViewStyles.getDefaultTypeface());
        textPaint.setTextSize(this.metrics.scaledDensity * 10.0F);
        // Needs locale, set above, and the text paint's size and typeface, because the labels are
        // formatted and measured with them.
        this.timeLabelWidth = getWidestTimeTextWidth();
        ArrayList<CalendarEntry> timedAppointments = new ArrayList<>();
        for (CalendarEntry entry : entries) {
            if (entry.isAllDay()) {
                allDayAppointments.add(entry);
            } else {
                timedAppointments.add(entry);
            }
        }
        // More than one all-day entry sets the column count to the number of them or of grid
        // columns, whichever is larger. Otherwise the column count is the number of grid columns.
        if (allDayAppointments.size() > this.columnCount) {
            this.columnCount = Math.max(allDayAppointments.size(), this.appointmentGrid.length);
        } else {
            this.columnCount = this.appointmentGrid.length;
        }
        this.padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F, this.metrics);
        lineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F, this.metrics);
        this.hourHeight = this.metrics.scaledDensity * 11.0F;
        float doublePadding = 2.0F * this.padding;
        int availableWidth = (int) (width - doublePadding);
        int totalWidth;
        // Mode 2 gives each column a fixed dpToPx(200) width; the base width works out to
        // availableWidth, e.g. 1056 px, and grows to fit the columns, e.g. three 400 px columns, a
        // 60 px label and 12 px padding need 1200 + 60 + 48 = 1308 px.
        if (displayMode == 2) {
            // fixed column width, grid may become wider than the screen
            int fixedColumnWidth = columnWidth = (int) DisplayUtils.dpToPx(200.0F);
            int labelWidth = this.timeLabelWidth;
            totalWidth = (int) (doublePadding + ((int) ((float) availableWidth - labelWidth - doublePadding) + labelWidth));
            int columns = this.columnCount;
            int columnsWidth = fixedColumnWidth * columns + labelWidth + (int) ((columns + 1) * this.padding);
            if (columnsWidth >= totalWidth) {
                totalWidth = columnsWidth;
            }
        } else {
            int columns = this.columnCount;
            // Several columns each get half the width after the label, so two fill the screen and
            // more overflow, e.g. (1056 - 60) / 2 = 498 px per column and three columns give 1494
            // + 60 + 48 = 1602 px.
            if (columns > 1) {
                int labelWidth = this.timeLabelWidth;
                totalWidth = (columnWidth = (availableWidth - labelWidth) / 2) * columns + labelWidth + (int) ((columns + 1) * this.padding);
            } else {
                // A single column takes what is left after the label and both paddings, so the
                // total comes back to availableWidth.
                int labelWidth = this.timeLabelWidth;
                totalWidth = (int) (doublePadding + (labelWidth + (columnWidth = (int) ((float) availableWidth - labelWidth - doublePadding))));
            }
        }
        // Provisional size; the hour range still grows below, so size and layout params are set
        // again at the end.
        int height = (int) (rowCount * this.hourHeight);
        size = new Size2(totalWidth, height);
        setLayoutParams(new ViewGroup.LayoutParams(totalWidth, height));
        int gridColor = this.settings.getGridLineColor();
        int subGridColor = this.settings.getSubGridLineColor();
        // Quarter and half-hour lines use the sub-grid color at half opacity, alpha 128.
        int argb = Color.argb(128, Color.red(subGridColor), Color.green(subGridColor), Color.blue(subGridColor));
        Typeface typeface = ViewStyles.getDefaultTypeface();
        gridPaint.setColor(gridColor);
        gridPaint.setStrokeWidth(0.0F);
        halfHourPaint.setColor(argb);
        halfHourPaint.setStrokeWidth(0.0F);
        currentTimePaint.setColor(this.settings.getCurrentTimeColor());
        currentTimePaint.setStrokeWidth(lineWidth);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(this.metrics.scaledDensity * 10.0F);
        textPaint.setColor(this.settings.getTextColor());
        // All-day entries take one column each in list order and span from one row to three rows
        // below the padding; a span widens the right edge by whole columns plus gaps, e.g. index
        // 1, span 2, 60 px label, 12 px padding, 498 px column give left 582 and right 1590.
        for (int index = 0; index < allDayAppointments.size(); index++) {
            CalendarEntry entry = allDayAppointments.get(index);
            float pad = this.padding;
            float rowHeight = this.hourHeight;
            float columnIndex = index;
            float columnWidthF = columnWidth;
            float left = columnIndex * pad + (columnWidthF * columnIndex + (this.timeLabelWidth + pad));
            float extraColumns = entry.getColumnSpan() - 1;
            int right = (int) ((columnWidth + this.padding) * extraColumns + (left + columnWidthF));
            Rect rect = new Rect((int) left, (int) (pad + rowHeight), right, (int) (rowHeight * 3.0F + pad));
            AppointmentView view = new AppointmentView(getContext(), this.metrics, rect, entry, this.settings);
            view.setCalendarCellDayListener(this);
            cells.add(view);
            appointmentViews.add(view);
        }
        // make sure the current hour is visible
        int currentHour = ViewFactory.newCalendarFor(locale).get(Calendar.HOUR_OF_DAY);
        int firstHour = this.startHour;
        // E.g. a current hour of 6 with startHour 8 starts the grid at 6 and adds 8 rows; 20 with
        // endHour 18 sets endHour to 21 and adds 12 rows.
        if (currentHour < firstHour) {
            this.startHour = currentHour;
            rowCount = (firstHour - currentHour) * 4 + rowCount;
        } else {
            int lastHour = this.endHour;
            if (currentHour >= lastHour) {
                this.endHour = currentHour + 1;
                rowCount = (currentHour - lastHour + 1) * 4 + rowCount;
            }
        }
        // Moves startHour back to the earliest timed entry before any rect is computed, so every
        // startRow below is measured from the final start hour.
        for (CalendarEntry[] columnEntries : this.appointmentGrid) {
            for (CalendarEntry entry : columnEntries) {
                if (entry.getStartHour() < this.startHour) {
                    rowCount = (this.startHour - entry.getStartHour()) * 4 + rowCount;
                    this.startHour = entry.getStartHour();
                }
            }
        }
        int column = 0;
        while (true) {
            CalendarEntry[][] grid = this.appointmentGrid;
            if (column >= grid.length) {
                break;
            }
            for (CalendarEntry entry : grid[column]) {
                int entryStartHour = entry.getStartHour();
                int startHourForMidnight = entry.getStartHour();
                int startMinute = entry.getStartMinute();
                // Minutes become pixels with one hour as four rows, e.g. 15 minutes at 22 px rows
                // is 0.25 * 88 = 22 px, one row.
                int startOffset = (int) (startMinute / 60.0F * 4.0F * this.hourHeight);
                int gridStartHour = this.startHour;
                int startRow;
                if (entryStartHour < gridStartHour) {
                    this.startHour = entryStartHour;
                    rowCount = (gridStartHour - entryStartHour) * 4 + rowCount;
                    startRow = 0;
                } else {
                    // startRow and endRow count whole hours from startHour; the rect multiplies
                    // them by four rows.
                    startRow = entryStartHour - gridStartHour;
                }
                int entryEndHour = entry.getEndHour();
                int endMinute = entry.getEndMinute();
                // an entry ending at midnight ends at hour 24
                if (entryEndHour == 0 && endMinute == 0 && (startHourForMidnight != 0 || startHourForMidnight == 0 && startMinute != 0)) {
                    entryEndHour = 24;
                }
                int gridEndHour = this.endHour;
                // An entry ending at or after endHour pushes endHour to one past its end and adds
                // four rows per hour, e.g. ending at 19 with endHour 18 adds 8 rows and sets
                // endHour to 20.
                if (entryEndHour >= gridEndHour) {
                    rowCount = (entryEndHour - gridEndHour + 1) * 4 + rowCount;
                    this.endHour = entryEndHour;
                    if (entryEndHour == entryEndHour) {
                        this.endHour = entryEndHour + 1;
                    }
                }
                int endRow = entryEndHour - this.startHour;
                int endOffset = (int) (endMinute / 60.0F * 4.0F * this.hourHeight);
                // short entries are drawn at least half an hour tall
                if (entry.getDurationHours() <= 0.5) {
                    // The end becomes 30 minutes after the start, e.g. 10:45 to 10:55 ends at
                    // 11:15 and 10:10 to 10:20 at 10:40; startOffset was taken earlier, so
                    // changing startMinute moves only the end.
                    if (startMinute >= 30) {
                        if (startRow == endRow) {
                            endRow++;
                        }
                        startMinute -= 30;
                    } else {
                        startMinute += 30;
                    }
                    endOffset = (int) (startMinute / 60.0F * 4.0F * this.hourHeight);
                }
                float allDayOffset;
                // With all-day entries every timed rect is pushed down by the four-row band that
                // holds them.
                if (allDayAppointments.size() > 0) {
                    allDayOffset = this.hourHeight * 4.0F;
                } else {
                    allDayOffset = 0.0F;
                }
                float pad = this.padding;
                float labelEnd = this.timeLabelWidth + pad;
                float columnIndex = column;
                float columnWidthF = columnWidth;
                float left = columnIndex * pad + (columnWidthF * columnIndex + labelEnd);
                float rowHeight = this.hourHeight;
                float extraColumns = entry.getColumnSpan() - 1;
                int right = (int) ((columnWidth + this.padding) * extraColumns + (left + columnWidthF));
                // E.g. 10:15 with startHour 8, 22 px rows, 12 px padding and no band: top = 2 * 88
                // + 0 + 12 + 22 = 210.
                Rect rect = new Rect((int) left, (int) (startRow * 4 * rowHeight + allDayOffset + pad + startOffset), right,
                        (int) ((int) (endRow * 4 * rowHeight + allDayOffset) + pad + endOffset));
                AppointmentView view = new AppointmentView(getContext(), this.metrics, rect, entry, this.settings);
                view.setCalendarCellDayListener(this);
                cells.add(view);
                appointmentViews.add(view);
            }
            column++;
        }
        // Without all-day entries the band's four rows are removed; the final height adds one row,
        // e.g. 41 rows give 42 * hourHeight.
        if (allDayAppointments.size() == 0) {
            rowCount -= 4;
        }
        int finalHeight = (int) ((rowCount + 1) * this.hourHeight);
        size = new Size2(totalWidth, finalHeight);
        setLayoutParams(new ViewGroup.LayoutParams(totalWidth, finalHeight));
    }

    /**
     * Measures each hour label from 0 to 23 in the format onDraw uses, with a trailing space, and
     * returns the widest plus 2 dp so every label fits right-aligned in the label column.
     */
    private int getWidestTimeTextWidth() {
        int widest = 0;
        for (int hour = 0; hour < 24; hour++) {
            String label = !ViewFactory.is24HourFormat(getContext()) ? ViewFactory.formatTime(getContext(), String.valueOf(hour), "H", locale)
                    : String.valueOf(hour) + ":00";
            float measureText = textPaint.measureText(label + " ");
            if (measureText > widest) {
                widest = (int) measureText;
            }
        }
        return widest + (int) DisplayUtils.dpToPx(2.0F);
    }

    /**
     * A tap on an already selected view goes to onFirstVisibleMonth, a first tap to
     * onMonthChanged, each with the appointment id.
     */
    @Override
    public void onAppointmentTapped(int appointmentId, boolean alreadySelected) {
        if (alreadySelected) {
            listener.onFirstVisibleMonth(appointmentId);
        } else {
            listener.onMonthChanged(appointmentId);
        }
    }

    @Override
    public boolean handleInterceptTouch(MotionEvent event) {
        // Stops at the first cell that accepts the tap; the constructor adds only AppointmentViews
        // to cells, which makes the cast hold.
        for (InterceptScrollView.TouchInterceptor cell : cells) {
            if (cell.handleInterceptTouch(event)) {
                int appointmentId = ((AppointmentView) cell).getAppointmentId();
                // deselect all other appointments
                for (AppointmentView view : appointmentViews) {
                    // Views sharing the tapped id are left as they are.
                    if (appointmentId != view.getAppointmentId()) {
                        view.selected = false;
                        view.touchDownX = 0.0F;
                    }
                }
                // The views are painted from this view's onDraw, so invalidating this view is what
                // shows the new selection.
                invalidate();
                return true;
            }
        }
        return false;
    }

    public int getCurrentTimeYOffset() {
        return currentTimeY;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Ascent is negative, so subtracting half of it moves each label's baseline down by half
        // the ascent, roughly centering the text on its line.
        float halfAscent = textPaint.getFontMetrics().ascent / 2.0F;
        Localizer translations = ClientProxy.getInstance().translator;
        int lastLabelHour = 0;
        int row = 0;
        int labelHour = 0;
        while (true) {
            int rows = rowCount;
            if (row >= rows) {
                break;
            }
            // every fourth row starts a full hour
            if (row != 0 && row % 4 != 0) {
                // Rows 1 to 3 lie in the all-day band and get no lines while that band exists.
                if (row > 3 || allDayAppointments.size() == 0) {
                    // Half-hour lines start one padding further left than quarter-hour lines.
                    if (row % 2 == 0) {
                        canvas.drawLine(timeLabelWidth - padding, hourHeight * row + padding, getWidth(), row * hourHeight + padding, halfHourPaint);
                    } else {
                        canvas.drawLine(timeLabelWidth, hourHeight * row + padding, getWidth(), row * hourHeight + padding, halfHourPaint);
                    }
                }
            } else {
                if (row != rows - 1) {
                    // With all-day entries row 0 labels the band and every hour label shifts back
                    // one hour, e.g. startHour 8 and row 12 give 11 without the band and 10 with
                    // it.
                    if (row == 0 && allDayAppointments.size() > 0) {
                        textBounds.set(0.0F, 0.0F, timeLabelWidth, 0.0F);
                        String label = translations.getText("calendar-day");
                        float measureText = textPaint.measureText(label);
                        // Labels are right-aligned 2 dp short of the label column's edge.
                        float x = textBounds.width() - measureText - DisplayUtils.dpToPx(2.0F);
                        canvas.drawText(translations.getText("calendar-day"), x, row * hourHeight + 10.0F - halfAscent, textPaint);
                    } else {
                        if (allDayAppointments.size() == 0) {
                            labelHour = (startHour * 4 + row) / 4;
                        } else {
                            labelHour = (startHour * 4 + row - 4) / 4;
                        }
                        String label;
                        if (!ViewFactory.is24HourFormat(getContext())) {
                            label = ViewFactory.formatTime(getContext(), String.valueOf(labelHour), "H", locale);
                        } else {
                            label = String.valueOf(labelHour) + ":00";
                        }
                        textBounds.set(0.0F, 0.0F, timeLabelWidth, 0.0F);
                        float measureText = textPaint.measureText(label);
                        float x = textBounds.width() - measureText - DisplayUtils.dpToPx(2.0F);
                        canvas.drawText(label, x, row * hourHeight + padding - halfAscent, textPaint);
                    }
                }
                if (row == 0) {
                    canvas.drawLine(timeLabelWidth, hourHeight * row + padding, getWidth(), row * hourHeight + padding, gridPaint);
                } else {
                    canvas.drawLine(timeLabelWidth, hourHeight * row + padding, getWidth(), row * hourHeight + padding, gridPaint);
                }
            }
            row++;
        }
        // labelHour holds the last hour labelled in the loop, and the final row shows the next
        // one, e.g. 17 draws 18; 24 leaves lastLabelHour at 0 and anything above 24 becomes 1.
        if (++labelHour != 24) {
            lastLabelHour = labelHour;
        }
        if (lastLabelHour > 24) {
            lastLabelHour = 1;
        }
        String label;
        if (!ViewFactory.is24HourFormat(getContext())) {
            label = StringBuilders.create(" ").append(ViewFactory.formatTime(getContext(), String.valueOf(lastLabelHour), "H", locale)).toString();
        } else {
            label = StringBuilders.create(" ").append(String.valueOf(lastLabelHour)).append(":00").toString();
        }
        textBounds.set(0.0F, 0.0F, timeLabelWidth, 0.0F);
        float measureText = textPaint.measureText(label);
        float x = textBounds.width() - measureText - DisplayUtils.dpToPx(2.0F);
        canvas.drawText(label, x, (rowCount - 1) * hourHeight + padding - halfAscent, textPaint);
        // currentTimeY comes from onLayout and stays 0 until a layout has run.
        if (this.showCurrentTime) {
            canvas.drawLine(timeLabelWidth, this.padding + currentTimeY, getWidth(), this.padding + currentTimeY, currentTimePaint);
        }
        // Appointment views are drawn last so they cover the grid lines; their rects are already
        // in this view's coordinates.
        for (AppointmentView view : appointmentViews) {
            view.draw(canvas);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (showCurrentTime) {
            // Adds four rows for the band and takes off one hour when there is none, e.g. 10:30,
            // startHour 8, 22 px rows: no band gives 90 minutes, 132 + 88 = 220 px; with a band
            // 150 minutes, 220 + 88 = 308 px.
            int noAllDayRow = allDayAppointments.size() == 0 ? 1 : 0;
            Calendar calendar = ViewFactory.createNow();
            int minute = calendar.get(Calendar.MINUTE);
            int minutes = (calendar.get(Calendar.HOUR_OF_DAY) - startHour - noAllDayRow) * 60 + minute;
            double rowHeight = hourHeight;
            this.currentTimeY = (int) (rowHeight * 4.0 * minutes / 60.0 + rowHeight * 4.0);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Size2 viewSize = size;
        setMeasuredDimension(viewSize.width, viewSize.height);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Enabled views record the event and return false, so every view sees it; only a disabled
        // view returns true and ends the loop.
        for (AppointmentView view : appointmentViews) {
            if (view.onTouchEvent(event)) {
                return true;
            }
        }
        return false;
    }
}
