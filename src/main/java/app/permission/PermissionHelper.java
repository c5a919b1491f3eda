package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.camera3.BaseActivity;
import app.ui.dialog.PermissionAlertDialog;
import support.core.app.compat.PermissionResultCallback;

/**
 * Asks for runtime permissions. Granted ones are reported at once; otherwise the request goes to
 * the system, first through a PermissionAlertDialog when the system says the user should be told
 * why. The result arrives through BaseActivity.permissionCallback.
 */
public class PermissionHelper {

    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public static final int REQUEST_CODE = 4200;

    /**
     * @param body message of the explaining dialog; null gives the default text
     */
    public static void request(final String[] permissions, final Activity activity, final String body, final PermissionCallback callback) {
        final String[] missing = missing(permissions, activity);
        if (missing.length == 0) {
            callback.onGranted();
            return;
        }
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).permissionCallback = new PermissionResultCallback() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
                    if (requestCode != REQUEST_CODE) {
                        return;
                    }
                    ((BaseActivity) activity).permissionCallback = null;
                    List<String> denied = new ArrayList<String>();
                    for (int i = 0; i < asked.length; i++) {
                        if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            denied.add(asked[i]);
                        }
                    }
                    // An empty result means the request was interrupted: nothing was granted.
                    if (asked.length == 0) {
                        callback.onDenied(missing);
                    } else if (denied.isEmpty()) {
                        callback.onGranted();
                    } else {
                        callback.onDenied(denied.toArray(new String[denied.size()]));
                    }
                }
            };
        }
        boolean explain = false;
        for (String permission : missing) {
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (explain) {
            new PermissionAlertDialog(activity, missing, body, REQUEST_CODE, callback).show();
        } else {
            ActivityCompat.requestPermissions(activity, missing, REQUEST_CODE);
        }
    }

    /**
     * The permissions of the list that are not granted yet; none before Android 6.
     */
    public static String[] missing(String[] permissions, Activity activity) {
        List<String> missing = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        return missing.toArray(new String[missing.size()]);
    }
}
