/*
 * Shows a toast centered on screen whose text is styled from the given Orientation. The static
 * currentToast links the two entry points: showToast cancels whatever cancelCurrent would cancel,
 * then builds, configures, shows and records the new toast. Only toasts shown through showToast
 * are tracked, so a CustomToast created and shown directly is never cancelled by cancelCurrent.
 */
package app.ui.form.group;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlaro.client.android.muve.street.app.R;

import app.ui.input.ViewStyles;

public class CustomToast extends Toast {
    /**
     * Holds the toast last shown by showToast, shared by all callers; null when none is tracked.
     */
    public static CustomToast currentToast = null;

    public CustomToast(Context context,
                       String message,
                       app.layout.style.Orientation orientation) {
        super(context);

        // Inflated without a parent, then handed to the toast as its whole view.
        View contentView = LayoutInflater.from(context).inflate(R.layout.custom_toast_layout,
                                                                null);

        TextView textView = contentView.findViewById(R.id.CustomToastText);
        // Color comes from the orientation itself; the byte 2 is passed through unchanged.
        ViewStyles.styleText(textView,
                             orientation,
                             (byte) 2,
                             orientation.color);
        textView.setText(message);

        setView(contentView);
    }

    /**
     * Cancels the current toast notification if it is displayed.
     */
    public static void cancelCurrent() {
        if (currentToast != null) {
            currentToast.cancel();
            // Cleared so that repeated calls do nothing until showToast stores a new toast.
            currentToast = null;
        }
    }

    public static void showToast(Context context,
                                 String message,
                                 app.layout.style.Orientation orientation,
                                 int duration) {
        // The previous tracked toast is cancelled before its reference is overwritten.
        cancelCurrent();

        currentToast = new CustomToast(context,
                                       message,
                                       orientation);
        currentToast.setDuration(duration);
        currentToast.setGravity(Gravity.CENTER,
                                0,
                                0);
        currentToast.show();
    }
}
