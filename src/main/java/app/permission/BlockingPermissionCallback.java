package app.permission;

import android.app.Activity;
import android.os.Looper;

/**
 * Lets a worker thread ask for permissions and wait for the answer. The request itself runs on the
 * activity's UI thread.
 */
public class BlockingPermissionCallback implements PermissionCallback {

    public boolean done = false;
    public boolean granted = false;

    /**
     * Returns whether all permissions are granted. On the UI thread it cannot wait, so it only
     * checks.
     */
    public static boolean requestBlocking(final String[] permissions, final Activity activity) {
        if (PermissionHelper.missing(permissions, activity).length == 0) {
            return true;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        final BlockingPermissionCallback callback = new BlockingPermissionCallback();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionHelper.request(permissions, activity, null, callback);
            }
        });
        synchronized (callback) {
            while (!callback.done) {
                try {
                    callback.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            return callback.granted;
        }
    }

    @Override
    public synchronized void onGranted() {
        granted = true;
        done = true;
        notifyAll();
    }

    @Override
    public synchronized void onDenied(String[] permissions) {
        granted = false;
        done = true;
        notifyAll();
    }
}
