/*
 * Key listener for each enabled AppointmentItemView: pressing space on the item opens its
 * appointment through the item's listener, but only while the item holds focus (selected). The
 * press is consumed even when nothing opens; other keys and key-up events pass on.
 */
package app.calendar.widget;

import android.view.KeyEvent;
import android.view.View;

public class AppointmentKeyListener implements View.OnKeyListener {
    public final AppointmentListView.AppointmentItemView appointmentItem;

    public AppointmentKeyListener(AppointmentListView.AppointmentItemView appointmentItemView, AppointmentListView appointmentListView) {
        this.appointmentItem = appointmentItemView;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        int action = keyEvent.getAction();
        // Space key opens the focused appointment
        if (action != 0 || i != 62) {
            return false;
        }
        if (this.appointmentItem.selected) {
            AppointmentListView.AppointmentItemView appointmentItemView = this.appointmentItem;
            appointmentItemView.listener.onFirstVisibleMonth(appointmentItemView.appointmentId);
        }
        return true;
    }
}
