/*
 * Finishes the wrapped activity when a dialog button is clicked, when the dialog is cancelled, or
 * when it is run as a Runnable, so one object can serve as any of these three callbacks.
 */
package app.camera3;

import android.app.Activity;
import android.content.DialogInterface;

public final class ActivityFinisher implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, Runnable {

    public final Activity activity;

    public ActivityFinisher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

    @Override
    public void run() {
        activity.finish();
    }
}
