/*
 * Draws one day of the month grid as a square button: the day number near the centre and, when
 * enabled, a column of small square markers down the right edge, one per distinct appointment
 * color. Pressed and selected share a rounded background, and selection also switches the text to
 * the highlight color unless the day is today. Cells in select mode select themselves through
 * selectDay on the owning CalendarMonthView; other cells switch that view to an adjacent month.
 * Text and marker sizes are computed once in the constructor and only read in onDraw.
 */
package app.calendar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;

import app.layout.style.Metrics;
import app.ui.input.ViewStyles;
import image.header.StringUtils2;
import calendar.screen.Appointment;

import java.util.LinkedHashSet;

/**
 * Must be a CalendarMonthView, because onClick casts it to that class.
 */
public class DayCellView extends ZenlaroCompoundButton implements View.OnClickListener {
   public final DayCellCallback listener;
   /**
    * Distinct colors of this day's appointments, kept in first-seen order; duplicates collapse
    * into one marker.
    */
   public LinkedHashSet<Integer> eventColors;
   public int textColor;
   public boolean markersHidden;
   public final String dayText;
   public final Paint markerPaint;
   public final Paint textPaint;
   /**
    * Color returned by hostConfig.getHeight, used as the text color for today.
    */
   public final int selectedColor;
   public final int highlightColor;
   public final boolean showMarkers;
   /**
    * Decides both the text color and what a click does; CalendarMonthView sets it for cells inside
    * the shown month.
    */
   public final boolean selectMode;
   public final int row;
   public final int column;
   public int markerSize;
   public int markerSpacing;
   public int textWidth;
   public int textHeight;
   public float minTextBound;
   public float maxTextBound;
   public final int cellSize;
   public boolean isToday;

   /**
    * showDayMarker is the initial selected state and applies only when selectMode is true. In the
    * state list, pressed and selected map to a rounded shape. The empty state set is added last so
    * it matches only when neither applies, and maps to a stroke in the border color in mode 0 and
    * color 0 otherwise. Today's border uses the getHeight color and width 2 instead of 1.
    */
   public DayCellView(Context context, DisplayMetrics metrics, int cellSize, Metrics hostConfig, int dayNumber, boolean selectMode, int row, int column, boolean showDayMarker, boolean showMarkers, DayCellCallback listener, boolean isToday, Appointment[] appointments, int displayMode, boolean markersHidden) {
      super(context);
      this.markersHidden = markersHidden;
      this.listener = listener;
      this.cellSize = cellSize;
      this.dayText = StringUtils2.concat("", dayNumber);
      this.selectedColor = hostConfig.getHeight();
      this.highlightColor = hostConfig.getHighlight();
      this.isToday = isToday;
      // Runs before textPaint is assigned, which is why setSelected checks textPaint for null.
      this.setSelected(false);
      this.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));
      hostConfig.getFirstLine();
      this.textColor = hostConfig.getTextColor();
      StateListDrawable backgroundDrawable = new StateListDrawable();
      int borderColor;
      if (isToday) {
         borderColor = hostConfig.getHeight();
      } else {
         borderColor = hostConfig.getFirstLine();
      }

      int borderWidth;
      if (isToday) {
         borderWidth = 2;
      } else {
         borderWidth = 1;
      }

      ShapeDrawable normalDrawable = displayMode == 0 ? ViewStyles.createStrokeDrawable(borderColor, borderWidth) : ViewStyles.createStrokeDrawable(0, borderWidth);
      ShapeDrawable pressedDrawable = ViewStyles.createRoundRectDrawable(borderColor, hostConfig.getRed(), 2.0F);
      backgroundDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
      backgroundDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
      backgroundDrawable.addState(new int[0], normalDrawable);
      this.setBackground(backgroundDrawable);
      this.setOnClickListener(this);
      this.markerPaint = new Paint();
      this.markerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      this.textPaint = new Paint();
      this.textPaint.setStyle(Paint.Style.FILL);
      this.textPaint.setAntiAlias(true);
      // Cells not in select mode use the getPadding color; for today, either color is then
      // replaced by selectedColor.
      if (!selectMode) {
         this.textColor = hostConfig.getPadding();
      }

      this.showMarkers = showMarkers;
      this.selectMode = selectMode;
      this.row = row;
      this.column = column;
      this.eventColors = new LinkedHashSet<>();

      for(int i = 0; i < appointments.length; ++i) {
         this.eventColors.add(appointments[i].getColor());
      }

      if (this.isToday) {
         this.textColor = this.selectedColor;
      }

      this.textPaint.setColor(this.textColor);
      if (selectMode) {
         this.setSelected(showDayMarker);
      }

      // The text size is one sixth of the cell times 2.2; for example, a 120 px cell gives bounds
      // 94 and 114 and a text size of 44 px.
      this.minTextBound = 4.7F * (float)this.cellSize / 6.0F;
      this.maxTextBound = (float)this.cellSize * 5.7F / 6.0F;
      // Markers are 6 dp squares with 3 dp gaps, converted to whole pixels.
      this.markerSize = (int)(6.0F * metrics.density);
      this.markerSpacing = (int)(metrics.density * 3.0F);
      this.textPaint.setTextSize((this.maxTextBound - this.minTextBound) * 2.2F);
      Rect textBounds = new Rect();
      // Measured once here because dayText and the paint size do not change afterwards; onDraw
      // positions the text with these values.
      this.textPaint.getTextBounds(this.dayText, 0, this.dayText.length(), textBounds);
      this.textWidth = textBounds.width();
      this.textHeight = textBounds.height();
   }

   @Override
   public void onClick(View view) {
      if (view != null) {
         if (this.selectMode) {
            ((CalendarMonthView)this.listener).selectDay(this.row, this.column);
         } else {
            DayCellCallback cb = this.listener;
            int row = this.row;
            int col = this.column;
            CalendarMonthView cmv = (CalendarMonthView)cb;
            int day = cmv.monthHelper.getDayAt(row, col);
            // a low day number outside the month lies in the next month
            if (day <= 7) {
               cmv.movedForward = true;
               cmv.setNextMonth(day);
            } else {
               cmv.movedForward = false;
               cmv.setPreviousMonth(day);
            }
         }
      }

   }

   @Override
   public void onDraw(Canvas canvas) {
      if (this.showMarkers && !this.markersHidden) {
         int index = 0;
         int left = this.cellSize - this.markerSpacing - this.markerSize;

         // one square marker per event colour, stacked down the right edge
         for (Integer color : this.eventColors) {
            float top = (float)((this.markerSpacing + this.markerSize) * index + this.markerSize);
            if ((float)this.getHeight() <= (float)this.markerSize + top) {
               break;
            }

            this.markerPaint.setColor(color.intValue());
            canvas.drawRect((float)left, top, (float)(left + this.markerSize), top + (float)this.markerSize, this.markerPaint);
            ++index;
         }
      }

      float textX = (float)this.cellSize / 2.0F - (float)this.textWidth / 2.0F - 10.0F;
      float textY = (float)this.textHeight / 2.0F + (float)this.cellSize / 2.0F;
      canvas.drawText(this.dayText, textX, textY - 0.5F, this.textPaint);
   }

   @Override
   public void setSelected(boolean selected) {
      super.setSelected(selected);
      if (this.textPaint != null) {
         if (selected && !this.isToday) {
            this.textPaint.setColor(this.highlightColor);
         } else {
            this.textPaint.setColor(this.textColor);
         }
      }

   }

   /**
    * Empty marker interface; the owning view passes itself to each cell through it.
    */
   public interface DayCellCallback {
   }
}
