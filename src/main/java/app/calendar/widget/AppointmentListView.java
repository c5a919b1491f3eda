/*
 * Builds the vertical appointment list for a day: a single-line header text and a 2dp divider,
 * then one AppointmentItemView per appointment, each followed by a 1dp divider in the metrics hue.
 * Each item shows a color stripe, an optional time line, the title and a hidden ">" marker. Focus
 * drives selection: gaining focus highlights the item and reports its id through onMonthChanged,
 * and a click or the space key on the focused item reports the id through onFirstVisibleMonth.
 * Only enabled appointments take focus or react.
 */
package app.calendar.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.ui.input.DisplayUtils;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;
import calendar.screen.Appointment;
import c.h.a.a.w.calendar.DateSelectionCallbacks;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppointmentListView extends LinearLayout {
    /**
     * Item views in the order of the appointment array; stays empty when nothing is built.
     */
    public final List<AppointmentItemView> items;

    public AppointmentListView(Context context, Appointment[] appointmentArr, String str, DateSelectionCallbacks dateSelectionCallbacks, int i, DisplayUtils.DensityBucket densityBucket, Metrics metrics, Orientation orientation, Orientation orientation2, boolean z, Locale locale) {
        super(context);
        setOrientation(1);
        this.items = new ArrayList<>();
        setPadding(0, WidgetDimens.paddingXXLarge, 0, 0);
        // Only the top padding is applied when the array is null or empty or when z is true.
        if (appointmentArr != null && appointmentArr.length > 0 && !z) {
            // "layout_inflater" is Context.LAYOUT_INFLATER_SERVICE; one inflater is shared by all
            // items.
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            ViewStyles.styleText(textView, orientation, (byte) 2, orientation.color);
            textView.setText(str);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            addView(textView);
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) DisplayUtils.dpToPx(2.0f)));
            linearLayout.setBackgroundColor(metrics.getHue());
            addView(linearLayout);
            for (int index = 0; index < appointmentArr.length; index++) {
                AppointmentItemView appointmentItemView = new AppointmentItemView(context, appointmentArr[index], layoutInflater, dateSelectionCallbacks, metrics, orientation2);
                // Margins and padding come from each appointment and are applied after the item is
                // built.
                ViewStyles.applyMarginsToViews(appointmentArr[index].getMargins(), appointmentItemView);
                ViewStyles.applyPaddingToViews(appointmentArr[index].getPadding(), appointmentItemView);
                this.items.add(appointmentItemView);
                addView(appointmentItemView);
                LinearLayout linearLayout2 = new LinearLayout(context);
                linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) DisplayUtils.dpToPx(1.0f)));
                linearLayout2.setBackgroundColor(metrics.getHue());
                addView(linearLayout2);
            }
        }
    }

    /**
     * One row for an appointment; its selected flag mirrors focus and gates the open action.
     */
    public class AppointmentItemView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {
        public final int appointmentId;
        public int color;
        public LinearLayout contentRow;
        public DateSelectionCallbacks listener;
        public Metrics palette;
        public final TextView indicator;
        public int highlightColor;
        /**
         * True only while the row holds focus; written solely in onFocusChange.
         */
        public boolean selected = false;
        public final LinearLayout rootLayout;

        public AppointmentItemView(Context context, Appointment appointment, LayoutInflater layoutInflater, DateSelectionCallbacks dateSelectionCallbacks, Metrics metrics, Orientation orientation) {
            super(context);
            setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            setMinimumHeight(WidgetDimens.iconSize);
            // Disabled appointments are shown but never take focus and get no click, focus or key
            // listener, so they can never be selected or opened.
            if (appointment.isEnabled()) {
                setFocusable(true);
                setFocusableInTouchMode(true);
            }
            this.appointmentId = appointment.getId();
            this.listener = dateSelectionCallbacks;
            this.palette = metrics;
            this.color = appointment.getColor();
            this.highlightColor = metrics.getBlue();
            if (appointment.isEnabled()) {
                setOnClickListener(this);
                setOnFocusChangeListener(this);
            }
            // Inflated with a null parent, so the root's LayoutParams are set explicitly right
            // after.
            this.rootLayout = (LinearLayout) layoutInflater.inflate(R.layout.calendar_monthview_appointment, null);
            this.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            this.contentRow = new LinearLayout(getContext());
            this.contentRow.setOrientation(0);
            StringUtils2.setLayoutSize(-1, -2, this.contentRow);
            this.contentRow.setMinimumHeight(WidgetDimens.iconSize);
            LinearLayout linearLayout = new LinearLayout(context);
            // Left stripe, paddingLarge wide and full height, in the appointment's color.
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(WidgetDimens.paddingLarge, -1));
            linearLayout.setBackgroundColor(this.color);
            this.contentRow.addView(linearLayout);
            LinearLayout linearLayout2 = new LinearLayout(getContext());
            // Width 0 with weight 1 lets the text column take all width left between the stripe
            // and the indicator; gravity 16 centers it vertically.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            layoutParams.leftMargin = WidgetDimens.paddingLarge;
            layoutParams.rightMargin = WidgetDimens.paddingLarge;
            linearLayout2.setPadding(0, WidgetDimens.paddingMedium, 0, WidgetDimens.paddingMedium);
            layoutParams.gravity = 16;
            linearLayout2.setLayoutParams(layoutParams);
            linearLayout2.setOrientation(1);
            // All-day appointments get no time line. Otherwise the line is the start plus " - end"
            // unless the two strings are equal, e.g. "09:00 - 10:00", or just "09:00" when both
            // read "09:00".
            if (!appointment.isAllDay()) {
                StringBuffer stringBuffer = new StringBuffer();
                String start = appointment.getStartTime();
                StringBuffer append = stringBuffer.append(start);
                String end = appointment.getEndTime();
                boolean equalsSafe = StringUtils2.equalsSafe(start, end);
                StringBuffer append2 = append.append(equalsSafe ? "" : StringUtils2.concat(" - ", end));
                TextView timeView = ViewFactory.createTextView();
                ViewStyles.styleText(timeView, orientation, (byte) 0, orientation.color);
                timeView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                timeView.setText(append2.toString());
                linearLayout2.addView(timeView);
            }
            TextView titleView = ViewFactory.createTextView();
            titleView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            Orientation orientation2 = appointment.getTextStyle();
            ViewStyles.styleText(titleView, orientation2, appointment.getFontStyle(), orientation2.color);
            titleView.setText(appointment.getTitle());
            linearLayout2.addView(titleView);
            this.contentRow.addView(linearLayout2);
            this.indicator = ViewFactory.createTextView();
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
            layoutParams2.gravity = 16;
            this.indicator.setLayoutParams(layoutParams2);
            // The indicator copies the appointment text style's alignment and color, with font
            // style 0.
            Orientation orientation3 = new Orientation(appointment.getTextStyle().horizontal, appointment.getTextStyle().vertical, appointment.getTextStyle().color);
            ViewStyles.styleText(this.indicator, orientation3, (byte) 0, orientation3.color);
            this.indicator.setPadding(WidgetDimens.paddingLarge, 0, WidgetDimens.paddingLarge, 0);
            // INVISIBLE (4) rather than GONE keeps the marker's space, so the text column width
            // does not shift when focus toggles.
            this.indicator.setVisibility(4);
            this.indicator.setText(">");
            this.contentRow.addView(this.indicator);
            this.rootLayout.addView(this.contentRow);
            addView(this.rootLayout);
            // Added only for enabled appointments, after the row is fully built.
            if (appointment.isEnabled()) {
                setOnKeyListener(new AppointmentKeyListener(this, AppointmentListView.this));
            }
        }

        public int getAppointmentId() {
            return this.appointmentId;
        }

        /**
         * A view focusable in touch mode takes focus on the first tap without a click, so the
         * first tap selects the row through onFocusChange and a later tap on the focused row opens
         * it.
         */
        @Override
        public void onClick(View view) {
            if (this.selected) {
                this.listener.onFirstVisibleMonth(this.appointmentId);
            }
        }

        /**
         * Gaining focus shows the indicator, paints row and indicator in highlightColor and
         * reports the id through onMonthChanged; losing focus hides the indicator and resets both
         * backgrounds to transparent without any callback.
         */
        @Override
        public void onFocusChange(View view, boolean z) {
            this.selected = z;
            if (z) {
                this.indicator.setVisibility(0);
                this.contentRow.setBackgroundColor(this.highlightColor);
                this.indicator.setBackgroundColor(this.highlightColor);
                this.listener.onMonthChanged(this.appointmentId);
                return;
            }
            this.indicator.setVisibility(4);
            this.contentRow.setBackgroundColor(ViewFactory.getColor(getContext(), R.color.transparent));
            this.indicator.setBackgroundColor(ViewFactory.getColor(getContext(), R.color.transparent));
        }
    }
}
