/*
 * Configures and shows the date/time picker dialog. The constructor fills a DatePickerParams with
 * the localized OK and calendar-week texts, a button state drawable, the theme, the start time and
 * picker type, and three colors derived from the footer color, then hands it to a new DateValue.
 * The controller registers itself as the dialog's show and dialog listener and passes show and
 * dismiss events on to optional listeners held in its public fields. show needs ClientProxy's
 * activity, because it uses that activity's fragment manager.
 */
package app.ui.datetime;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import app.camera3.ClientProxy;
import app.connect.Localizer;
import app.layout.style.Settings2;
import app.layout.style.Theme;
import app.datepicker.DateValue;
import app.datepicker.params.DatePickerParams;
import app.datepicker.model.CalendarFactory;
import app.datepicker.model.TimeMillis;
import app.datepicker.listener.OnDateChangedListener;
import app.datepicker.listener.DialogListener;
import image.header.view.ViewFactory;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CalendarDialogController implements CalendarPicker, DialogListener, OnShowListener {

    public DateValue dialog;
    public OnDismissListener dismissListener;
    public OnShowListener showListener;

    public CalendarDialogController(OnDateChangedListener listener, String title, boolean noTimeZone, long millis, CalendarFactory type, Theme settings) {
        final Localizer translator = ClientProxy.getInstance().translator;
        String command_ok = translator.getText("command-ok");
        final Settings2 resources = settings.getDefaultSettings();
        StateListDrawable buttons = ViewFactory.createIconStateDrawable(resources.setKeepAlive(false), resources.setKeepAlive(true));

        int weekColor = settings.getFooter().color;
        // ANDing keeps the RGB bits and masks the alpha byte: 0xFF336699 gives a grid color of
        // 0x4F336699 and a today color of 0x2F336699. Because the mask is bitwise, an alpha of
        // 0x80 becomes 0x00 in both.
        int gridColor = weekColor & 0x4fffffff;
        int todayColor = weekColor & 0x2fffffff;

        String calendar_calendarweek = translator.getText("calendar-calendarweek");

        DatePickerParams params = new DatePickerParams();
        params.listener = listener;
        params.drawable = buttons;
        params.theme = settings;
        params.okText = command_ok;
        params.title = title;
        params.dateOnly = noTimeZone;
        // The start time is stored twice, once wrapped in TimeMillis and once raw.
        params.time = new TimeMillis(millis);
        params.millis = millis;
        params.type = type;
        params.weekLabel = calendar_calendarweek;
        params.color1 = gridColor;
        params.color = weekColor;
        params.color2 = todayColor;

        dialog = new DateValue();
        dialog.params = params;
        // The dialog reports back to this controller, which forwards events to the public listener
        // fields.
        dialog.dialogListener = this;
        dialog.showListener = this;
    }

    public void show() {
        Activity activity = ClientProxy.getInstance().activity;
        // The dialog fragment is shown with an empty tag.
        dialog.show(activity.getFragmentManager(), "");
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Show events are dropped while no showListener is set.
        if (showListener != null) {
            showListener.onShow(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismiss events are forwarded only when a listener has been set.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
