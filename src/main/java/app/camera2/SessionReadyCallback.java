/*
 * Stores a newly configured capture session on the activity and asks it to refresh the preview; a
 * configure failure is only logged.
 */
package app.camera2;

import android.hardware.camera2.CameraCaptureSession;
import android.util.Log;

import com.zenlaro.client.android.activities.Camera2Activity;

public class SessionReadyCallback extends CameraCaptureSession.StateCallback {

    public final Camera2Activity activity;

    public SessionReadyCallback(Camera2Activity cam2Act) {
        this.activity = cam2Act;
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        Log.e(Camera2Activity.TAG, " onConfigureFailed ");
    }

    @Override
    public void onConfigured(CameraCaptureSession cameraCaptureSession) {
        activity.captureSession = cameraCaptureSession;
        // The session is set first, so updatePreview sees the new one.
        activity.updatePreview();
    }
}
