/*
 * Negative-button handler that tells the callback which permissions were refused, then closes the
 * dialog.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import app.permission.PermissionCallback;

public class PermissionDenyClickListener implements DialogInterface.OnClickListener {
    public final PermissionCallback permissionHandler;
    public final String[] permissions;

    public PermissionDenyClickListener(PermissionAlertDialog alertDialog, PermissionCallback permissionHandler, String[] permissions) {
        this.permissionHandler = permissionHandler;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The callback runs before dismiss; if it throws, dismiss is not reached.
        permissionHandler.onDenied(permissions);
        dialog.dismiss();
    }
}
