/*
 * Base activity that wraps its context through ViewPump and forwards activity results and
 * permission results to at most one registered listener each. Other code assigns
 * activityResultListener or permissionCallback, and only the latest assignment receives events. A
 * null field means the event is handled by the superclass alone.
 */
package app.camera3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import support.core.app.compat.PermissionResultCallback;

public abstract class BaseActivity extends Activity {

    public PermissionResultCallback permissionCallback;

    public PreferenceManager.OnActivityResultListener activityResultListener;

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The field is read once into a local, so a listener replaced during the call does not
        // change which one is checked and called.
        PreferenceManager.OnActivityResultListener onActivityResultListener = this.activityResultListener;
        if (onActivityResultListener != null) {
            onActivityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionResultCallback callback = this.permissionCallback;
        if (callback != null) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
