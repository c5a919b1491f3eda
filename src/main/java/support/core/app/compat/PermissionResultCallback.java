package support.core.app.compat;

import androidx.core.app.ActivityCompat;

/**
 * Receives the result of a runtime permission request that BaseActivity hands on. It is the
 * platform's result callback under the name BaseActivity holds it by.
 */
public interface PermissionResultCallback extends ActivityCompat.OnRequestPermissionsResultCallback {
}
