/*
 * Draws one calendar entry as a filled, bordered rectangle with its title wrapped onto as many
 * lines as fit, and turns quick taps into select-then-open callbacks. onTouchEvent records when
 * and where an event landed inside the cell, and the owning grid later calls handleInterceptTouch.
 * That method checks the record and either marks the cell selected or, if it already was, reports
 * a second tap through the AppointmentToggleListener. The selected flag and touch record are
 * public and shared with the grid, which clears them on other cells. setCalendarCellDayListener
 * must be called before taps can be reported.
 */
package app.calendar.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.connect.SplashScreenConfig;
import app.ui.input.DisplayUtils;
import app.ui.input.ViewStyles;
import com.common.data.model.calendar.events.day.layout.cells.CalendarEntry;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import image.header.view.ViewFactory;

public class AppointmentView extends View implements InterceptScrollView.TouchInterceptor {
    public final Paint namePaint = new Paint();
    public final Paint appointmentPaint = new Paint();
    /**
     * Pixel bounds within the grid, not within this view; rect copies them so onDraw paints at
     * that position on the grid's canvas.
     */
    public final Rect bounds;
    public final RectF rect;
    public AppointmentToggleListener grid;
    public final Paint borderPaint = new Paint();
    public final Paint selectedPaint = new Paint();
    public final Paint selectedBorderPaint = new Paint();
    /**
     * Set by a first quick tap and cleared by the grid when another cell is tapped; onDraw uses it
     * to pick the selected paints.
     */
    public boolean selected = false;
    public long touchDownTime = 0L;
    public float touchDownX = 0.0F;
    public boolean touchStarted = false;
    public final Metrics settings;
    public final DisplayMetrics metrics;
    public final int appointmentId;
    public final String title;
    public boolean enabled;

    public AppointmentView(Context context, DisplayMetrics metrics, Rect bounds, CalendarEntry entry, Metrics settings) {
        super(context);
        int color = entry.getColor();
        this.settings = settings;
        this.metrics = metrics;
        this.bounds = bounds;
        this.appointmentId = entry.getId();
        title = entry.getTitle();
        enabled = entry.isEnabled();
        rect = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
        // Layout params and onMeasure both use the bounds size, so the view is exactly as large as
        // its cell.
        setLayoutParams(new ViewGroup.LayoutParams(bounds.width(), bounds.height()));
        int accentColor = settings.getAccentColor();
        appointmentPaint.setColor(color);
        appointmentPaint.setStyle(Paint.Style.FILL);
        appointmentPaint.setAntiAlias(true);
        borderPaint.setColor(accentColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        selectedPaint.setColor(accentColor);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setAntiAlias(true);
        selectedBorderPaint.setColor(accentColor);
        selectedBorderPaint.setStyle(Paint.Style.STROKE);
        selectedBorderPaint.setAntiAlias(true);
        this.namePaint.setStyle(Paint.Style.FILL);
        this.namePaint.setAntiAlias(true);
        Orientation font = entry.getFont();
        int textColor = font.color;
        // The font size is run through DisplayUtils.dpToPx, scaled by 0.85 and truncated to whole
        // pixels, e.g. 20 px gives 17 and 30 px gives 25.
        float textSize = (int) (DisplayUtils.dpToPx(SplashScreenConfig.getFontSize(font.vertical)) * 0.85F);
        Typeface typeface = ViewStyles.createTypeface(font);
        this.namePaint.setColor(textColor);
        this.namePaint.setTypeface(typeface);
        this.namePaint.setTextSize(textSize);
    }

    @Override
    public boolean handleInterceptTouch(MotionEvent event) {
        // a quick tap without much horizontal movement selects, a second one opens
        boolean quickTap = System.currentTimeMillis() - touchDownTime < 250L;
        // Raw screen x keeps scrolling of the grid out of the distance; at most 10 dp of
        // horizontal drift still counts as a tap.
        boolean smallMove = Math.abs(event.getRawX() - touchDownX) <= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, metrics);
        // touchStarted is only true after onTouchEvent recorded an event inside an enabled cell,
        // so cells the finger never touched do not react.
        if (quickTap && touchStarted && smallMove) {
            // A tap on an already selected cell is the second tap and reports alreadySelected
            // true; a first tap selects, redraws and reports false.
            if (selected) {
                AppointmentToggleListener listener = grid;
                if (listener != null) {
                    listener.onAppointmentTapped(appointmentId, true);
                }
            } else {
                selected = true;
                invalidate();
                AppointmentToggleListener listener = grid;
                if (listener != null) {
                    listener.onAppointmentTapped(appointmentId, false);
                }
            }
            return true;
        }
        // A failed check drops the record so a later event cannot complete a stale tap.
        touchStarted = false;
        return false;
    }

    public int getAppointmentId() {
        return appointmentId;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (selected) {
            canvas.drawRect(this.rect, this.selectedPaint);
            canvas.drawRect(this.rect, selectedBorderPaint);
        } else {
            canvas.drawRect(this.rect, appointmentPaint);
            canvas.drawRect(this.rect, borderPaint);
        }
        // Text is inset 3 dp on every side; maxLines divides the remaining height by the line
        // height (descent minus the negative ascent), e.g. 60 px tall, 6 px inset and 20 px lines
        // give floor(48 / 20) = 2.
        float inset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F, metrics);
        RectF area = this.rect;
        float height = area.bottom - area.top;
        float doubleInset = 2.0F * inset;
        float textWidth = area.right - area.left - doubleInset;
        Paint.FontMetrics fontMetrics = this.namePaint.getFontMetrics();
        float ascent = fontMetrics.ascent;
        float descent = fontMetrics.descent;
        RectF textArea = this.rect;
        float x = textArea.left + inset;
        // Ascent is negative, so subtracting it puts the first baseline one ascent below the inset
        // top edge.
        float y = inset + textArea.top - ascent;
        // as many lines of the title as fit into the cell
        int maxLines = (int) Math.floor((height - doubleInset) / (-ascent + descent));
        // A cell shorter than one line plus both insets draws no title.
        if (maxLines > 0) {
            ViewFactory.drawString(canvas, title, x, y, (int) textWidth, 0, maxLines, this.namePaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(bounds.width(), bounds.height());
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        invalidate();
    }

    /**
     * Records a touch-down inside the cell for handleInterceptTouch. It returns false so the grid keeps
     * offering the event to the other cells.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled cell records nothing and reports the event as handled wherever it lands,
        // which ends TimeGridView.onTouchEvent's loop at this cell.
        if (!enabled) {
            return true;
        }
        if (rect.contains(event.getX(), event.getY())) {
            touchDownTime = System.currentTimeMillis();
            touchDownX = event.getRawX();
            touchStarted = true;
        }
        return false;
    }

    public void setCalendarCellDayListener(AppointmentToggleListener listener) {
        grid = listener;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {}

    /**
     * alreadySelected is true for the second quick tap on a selected cell and false for the tap
     * that selects it.
     */
    public interface AppointmentToggleListener {
        void onAppointmentTapped(int appointmentId, boolean alreadySelected);
    }
}
