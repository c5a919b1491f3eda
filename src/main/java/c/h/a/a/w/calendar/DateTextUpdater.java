package c.h.a.a.w.calendar;

import java.util.Date;

/**
 * Posted by updateDateText so the text and the selected date change together on the UI thread.
 */
public class DateTextUpdater implements Runnable {

    /** The view to update. */
    public final DateSelectionView view;

    /** The text to show. */
    public final String text;

    /** The date to store as selected. */
    public final Date date;

    /**
     * Initializes the text updater.
     * @param view the view to update
     * @param text the string to show
     * @param date the date instance
     */
    public DateTextUpdater(final DateSelectionView view, final String text, final Date date) {
        this.view = view;
        this.text = text;
        this.date = date;
    }

    /**
     * Sets the text on the view's date text and stores the date as selected.
     */
    @Override
    public void run() {
        this.view.dateText.setText(text);
        this.view.dateText.invalidate();
        // The date is stored only when this runs, so a click before then still uses the previous
        // date.
        this.view.selectedDate = this.date;
    }
}
