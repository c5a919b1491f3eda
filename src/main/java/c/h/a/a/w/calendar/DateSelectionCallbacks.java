/*
 * Declares two callbacks, each taking one int: a month change and the first visible month.
 */
package c.h.a.a.w.calendar;

public interface DateSelectionCallbacks {

    void onMonthChanged(int item);

    void onFirstVisibleMonth(int item);
}
