/*
 * Horizontal scroll container that MonthCalendarView places inside InterceptScrollView around the
 * day's TimeGridView, leaving touch interception to HorizontalScrollView.
 */
package app.calendar.grid;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HorizontalScrollPane extends HorizontalScrollView {
    public HorizontalScrollPane(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return super.onInterceptTouchEvent(motionEvent);
    }
}
