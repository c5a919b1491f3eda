/*
 * A vertical row with a previous button, a date text and a next button; button taps go to the
 * DateSelectionListener, and a tap on the date text opens a CalendarDialogController seeded from
 * selectedDate. The view serves as the dialog's show and dismiss listener. On show and dismiss it
 * writes a flag and the dialog's current time to the private "wheelDialog" SharedPreferences.
 * After an orientation change, onConfigurationChanged reads them to reopen the dialog.
 * selectedDate is set only when a DateTextUpdater posted by updateDateText runs, so updateDateText
 * must have run before the date text is tapped.
 */
package c.h.a.a.w.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera3.ClientProxy;
import app.ui.datetime.CalendarDialogController;
import app.ui.datetime.CalendarPicker;
import app.ui.input.ViewStyles;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Theme;
import image.header.view.ViewFactory;
import app.datepicker.DateValue;
import app.datepicker.listener.OnDateChangedListener;
import app.datepicker.model.CalendarFactory;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;

import java.util.Calendar;
import java.util.Date;

/**
 * One instance handles clicks for all three child views and the dialog events, so every handler
 * first works out which view or event it got.
 */
public class DateSelectionView extends LinearLayout implements View.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, OnDateChangedListener, DialogInterface.OnShowListener {

    /**
     * onDateChanged calls onDateSelected without a null check, so a listener must be set before
     * the dialog can report a date; the click handlers check for null.
     */
    public interface DateSelectionListener {
        void onNextClicked(View view);
        void onPreviousClicked(View view);
        void onDateSelected(Date date);
    }

    public static final int NO_STATE = 0;

    public final TextView dateText;
    public final ZenlaroCompoundButton previousButton;
    public final ZenlaroCompoundButton nextButton;
    /**
     * Inflated with no parent and added as this view's only child at the end of the constructor.
     */
    public final LinearLayout container;

    /**
     * Seeds the dialog in onClick; Calendar.setTime throws on null, so tapping the date text
     * before any DateTextUpdater has run fails.
     */
    public Date selectedDate;

    public CalendarFactory pickerType;

    public String title;

    /**
     * Non-null while a dialog is open and cleared by onDismiss and onCancel; the null checks in
     * onClick and the restore runnable keep a second dialog from opening. Every use casts it to
     * CalendarDialogController.
     */
    public CalendarPicker activeDialog;
    public Orientation style;

    public Metrics palette;

    public Settings2 bitmapProvider;
    public Theme dialogHost;

    public DateSelectionListener selectionListener;

    /**
     * Starts at -1, which no Configuration orientation value equals, so the first
     * onConfigurationChanged always runs the restore check.
     */
    public int orientation = -1;

    /**
     * While true, onDismiss and onCancel skip setDialogPref, so a dismiss caused by detaching
     * leaves the stored showing flag set.
     */
    public boolean detached = false;

    public DateSelectionView(final Context context,
                             final Orientation currentStyle,
                             final CalendarFactory type,
                             final String inputTitle,
                             final Metrics palette,
                             final Settings2 bitmapProvider,
                             final Theme dialogHost) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.palette = palette;
        this.bitmapProvider = bitmapProvider;
        this.style = currentStyle;
        this.dialogHost = dialogHost;
        this.pickerType = type;
        // WEEK_YEAR, YEAR_MONTH_DAY and YEAR_MONTH each get their own translated title; any other
        // picker type gets an empty title.
        this.title = type.equals(CalendarFactory.WEEK_YEAR) ? ClientProxy.getInstance().translator.getText("select-calendarweek") : type.equals(CalendarFactory.YEAR_MONTH_DAY) ? ClientProxy.getInstance().translator.getText("select-date") : type.equals(CalendarFactory.YEAR_MONTH) ? ClientProxy.getInstance().translator.getText("select-month") : "";

        this.container = (LinearLayout) ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.calendar_date_selection, null);
        this.previousButton = this.container.findViewById(R.id.CalendarDateSelectionPrevious);
        this.previousButton.setContentDescription("CAL_NEXT");
        // The background switches between the bitmaps the provider returns for false and true.
        this.previousButton.setBackground(ViewFactory.createStateDrawable(bitmapProvider.getPreviousBitmap(false), bitmapProvider.getPreviousBitmap(true)));
        this.previousButton.setOnClickListener(this);
        this.dateText = this.container.findViewById(R.id.CalendarDateSelectionDateText);
        this.dateText.setOnClickListener(this);
        ViewStyles.styleText(this.dateText, currentStyle, (byte) 2, currentStyle.color);
        this.nextButton = this.container.findViewById(R.id.CalendarDateSelectionNext);
        this.nextButton.setContentDescription("CAL_PREVIOUS");
        this.nextButton.setBackground(ViewFactory.createStateDrawable(bitmapProvider.getNextBitmap(false), bitmapProvider.getNextBitmap(true)));
        this.nextButton.setOnClickListener(this);
        this.addView(this.container);
    }

    // Stores whether the picker dialog is showing and its time, so it can be reopened after rotation.
    private void setDialogPref(boolean dialog) {
        final SharedPreferences.Editor editor = getContext().getSharedPreferences("wheelDialog", Context.MODE_PRIVATE).edit();
        final SharedPreferences pref = getContext().getSharedPreferences("wheelDialog", Context.MODE_PRIVATE);
        // Takes the live dialog's time if there is one, or else keeps the stored value (-1 if
        // none). onDismiss clears activeDialog before calling this, so the time saved at show
        // survives the dismiss.
        long timeMillis = this.activeDialog != null ? ((CalendarDialogController) this.activeDialog).dialog.getCurrentMillis() : pref.getLong("timeMillis", -1);
        editor.putBoolean("showDialog", dialog);
        editor.putLong("timeMillis", timeMillis);
        // apply writes asynchronously; the restore runnable reads the same file later through the
        // same SharedPreferences instance.
        editor.apply();
    }

    public void dismissDialog() {
        // Dismisses only a dialog that is shown; activeDialog is cleared later, in the onDismiss
        // callback.
        if (this.activeDialog != null) {
            if (((CalendarDialogController) this.activeDialog).dialog.shown) {
                ((CalendarDialogController) this.activeDialog).dialog.dismiss();
            }
        }
    }

    @Override
    public void onDateChanged(final DateValue date, final long timeInMillis) {
        // Only the millis are used; the DateValue argument is ignored.
        final Calendar calendar = ViewFactory.newCalendar();
        calendar.setTimeInMillis(timeInMillis);
        this.selectionListener.onDateSelected(calendar.getTime());
    }

    public void updateDateText(final Date currentDate, final String newDate) {
        // Posting runs the text change and the selectedDate update on the UI thread, in the order
        // the calls were made.
        this.dateText.post(new DateTextUpdater(DateSelectionView.this, newDate, currentDate));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.detached = false;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        this.activeDialog = null;
        if (!this.detached) {
            this.setDialogPref(false);
        }
    }

    @Override
    public void onClick(final View view) {
        // Views are matched by identity, and each branch returns so only one action runs per tap.
        if (view.equals(this.previousButton)) {
            if (this.selectionListener != null) {
                this.selectionListener.onNextClicked(view);
            }
            return;
        }
        if (view.equals(this.nextButton)) {
            if (this.selectionListener != null) {
                this.selectionListener.onPreviousClicked(view);
            }
            return;
        }
        if (view.equals(this.dateText)) {
            // A tap while a dialog is open does nothing.
            if (activeDialog == null) {
                final Calendar calendar = ViewFactory.newCalendar();
                calendar.setTime(this.selectedDate);
                activeDialog = new CalendarDialogController(this, title, false, calendar.getTimeInMillis(), pickerType, dialogHost);
                ((CalendarDialogController) activeDialog).dismissListener = this;
                ((CalendarDialogController) activeDialog).showListener = this;
                ((CalendarDialogController) activeDialog).show();
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The runnable is posted only when the orientation really changed, so other configuration
        // changes never reopen the dialog.
        if (this.orientation != newConfig.orientation) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Reopen the dialog if it was showing before the orientation change.
                    final SharedPreferences preferences = getContext().getSharedPreferences("wheelDialog", Context.MODE_PRIVATE);
                    final boolean showDialog = preferences.getBoolean("showDialog", false);
                    final long timeMillis = preferences.getLong("timeMillis", -1);
                    // A live dialog's current time, else the stored one (a live dialog is not
                    // reopened below).
                    long timeInMillis = activeDialog != null ? ((CalendarDialogController) activeDialog).dialog.getCurrentMillis() : timeMillis;

                    // Times of 0 or less, including the -1 default, mean there is nothing to
                    // reopen; so does a live dialog, which stays open through the change.
                    if (showDialog && timeInMillis > 0 && activeDialog == null) {
                        // Wired the same way as in onClick, so the reopened dialog keeps updating
                        // and clearing the stored state.
                        activeDialog = new CalendarDialogController(DateSelectionView.this, title, false, timeInMillis, pickerType, dialogHost);
                        ((CalendarDialogController) activeDialog).dismissListener = DateSelectionView.this;
                        ((CalendarDialogController) activeDialog).showListener = DateSelectionView.this;
                        ((CalendarDialogController) activeDialog).show();
                    }
                }
            });
        }
        // Recorded after the check, so the next change is compared against this one.
        this.orientation = newConfig.orientation;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Set before the posted dismiss runs, so onDismiss leaves the stored preferences
        // untouched.
        this.detached = true;

        if (activeDialog != null) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    ((CalendarDialogController) activeDialog).dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Clears the dialog so the next tap or restore can open a new one.
        this.activeDialog = null;
        if (!this.detached) {
            this.setDialogPref(false);
        }
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        // Stores true with the dialog's current time; this is the state the restore runnable looks
        // for.
        this.setDialogPref(true);
    }

    public void setCurrentDayColor(final boolean currentDate) {
        // Posted so the colour change is ordered with any pending DateTextUpdater on the UI
        // thread.
        this.dateText.post(new Runnable() {
            @Override
            public void run() {
                // True draws the text and a 2.0f stroke border in the palette's getHeight()
                // colour; false restores the style colour, and resource 0 removes the background.
                if (currentDate) {
                    DateSelectionView.this.dateText.setTextColor(palette.getHeight());
                    final ShapeDrawable dateBackground = ViewStyles.createStrokeDrawable(palette.getHeight(), 2.0f);
                    DateSelectionView.this.dateText.setBackground(dateBackground);
                } else {
                    DateSelectionView.this.dateText.setTextColor(DateSelectionView.this.style.color);
                    DateSelectionView.this.dateText.setBackgroundResource(0);
                }
            }
        });
    }

    public void setDateSelectionListener(final DateSelectionListener listener) {
        this.selectionListener = listener;
    }
}
