/*
 * Positive-button handler that asks the system for the stored permissions on behalf of the given
 * activity.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;

public class PermissionRequestClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String[] permissions;
    public final int requestCode;

    public PermissionRequestClickListener(PermissionAlertDialog alertDialog, Activity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The answer arrives later in the activity's onRequestPermissionsResult with this
        // requestCode; AlertDialog closes the dialog itself after a button click.
        androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
