/*
 * Vertical ScrollView that lets a pluggable TouchInterceptor decide whether ACTION_UP is
 * intercepted, while other actions keep ScrollView's own logic.
 */
package app.calendar.grid;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class InterceptScrollView extends ScrollView {
    /**
     * Must be assigned before an ACTION_UP arrives; MonthCalendarView.populate sets it to its
     * TimeGridView.
     */
    public TouchInterceptor touchInterceptor;

    public InterceptScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // ACTION_UP is handed to the interceptor
        if (motionEvent.getAction() != 1) {
            return super.onInterceptTouchEvent(motionEvent);
        }
        return this.touchInterceptor.handleInterceptTouch(motionEvent);
    }

    public interface TouchInterceptor {
        boolean handleInterceptTouch(MotionEvent motionEvent);
    }
}
