/*
 * Non-cancelable alert asking for permissions, with translated title, message and OK/Cancel
 * labels; OK hands the permission request to the activity and Cancel reports the refusal to the
 * callback.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import app.camera3.ClientProxy;
import app.connect.Localizer;
import app.permission.PermissionCallback;

import com.zenlaro.client.android.muve.street.app.R;

public class PermissionAlertDialog extends AlertDialog {
    public PermissionAlertDialog(Activity activity, String[] permissions, String msg, int requestCode, PermissionCallback permissionHandler) {
        super(activity, R.style.PermissionAlertTheme);
        // Back press and outside touches cannot close it, so one of the two buttons must be
        // chosen.
        setCancelable(false);
        Localizer translator = ClientProxy.getInstance().translator;
        String title = translator.getText("info-title");
        String positiveText = translator.getText("command-ok");
        String negativeText = translator.getText("command-cancel");
        // A null msg falls back to the translated missing-app-permission text.
        String message = msg != null ? msg : translator.getText("missing-app-permission");
        setButton(DialogInterface.BUTTON_POSITIVE, positiveText, new PermissionRequestClickListener(this, activity, permissions, requestCode));
        setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, new PermissionDenyClickListener(this, permissionHandler, permissions));
        // The getDrawable overload taking a theme exists from API 21; older devices use the
        // one-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setIcon(getContext().getResources().getDrawable(R.drawable.i476, getContext().getTheme()));
        } else {
            setIcon(getContext().getResources().getDrawable(R.drawable.i476));
        }
        setMessage(message);
        setTitle(title);
    }
}
