/*
 * Starts the camera preview once a capture session is configured. onConfigured stores the session
 * on the activity and applies auto-focus and flash settings to the shared request builder. It then
 * starts a repeating preview request on the background handler and sizes the texture view to the
 * selected preview size for the current orientation. Finally it re-enables the capture buttons on
 * the UI thread. A configure failure is only logged, leaving the preview not started and the
 * buttons untouched.
 */
package app.camera2;

import android.content.res.Configuration;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.util.Log;

import com.zenlaro.client.android.activities.Camera2Activity;

public class PreviewStartCallback extends CameraCaptureSession.StateCallback {

    public final Camera2Activity activity;

    public PreviewStartCallback(Camera2Activity cam2Act) {
        this.activity = cam2Act;
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        Log.i(Camera2Activity.TAG, " onConfigureFailed");
    }

    @Override
    public void onConfigured(CameraCaptureSession cameraCaptureSession) {
        // Reset on every configure, even when the camera turns out to be closed below.
        activity.lastToggleTime = 0;

        //The camera is already closed
        if (null == activity.cameraDevice) {
            // Returning here leaves captureSession unchanged and the capture buttons not
            // re-enabled.
            return;
        }

        // When the session is ready, we start displaying the preview.
        activity.captureSession = cameraCaptureSession;

        try {
            //set the auto focus mode
            activity.setAutoFocusMode(activity.requestBuilder);
            //set the mode of the flash light
            activity.applyFlashMode(activity.requestBuilder,activity.flashIndex,false);
            // Finally, we start displaying the camera preview.
            activity.captureSession.setRepeatingRequest(activity.requestBuilder.build(),activity.captureCallback, activity.backgroundHandler);
            // Touch handling is attached only after the repeating request starts; if any call
            // above throws, the listener is not set.
            activity.textureView.setOnTouchListener(activity);
        } catch (CameraAccessException e) {
            // Both catch branches only log, so the view sizing and button enabling below still run
            // after a failure.
            Log.e(Camera2Activity.TAG, Log.getStackTraceString(e));
        } catch (Exception e) {
            Log.e(Camera2Activity.TAG, Log.getStackTraceString(e));
        }

        final int orientation = activity.getResources().getConfiguration().orientation;

        // wideFormat chooses widePreviewSize over previewSize, and width and height are swapped in
        // portrait: a 1920x1080 size is passed as 1920,1080 in landscape but 1080,1920 in
        // portrait, so the view ratio follows the screen.
        if(activity.wideFormat) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                activity.textureView.setAspectRatio(activity.widePreviewSize.getWidth(),
                        activity.widePreviewSize.getHeight(),
                        activity.wideFormat,
                        activity.previewOffset);
            else
                activity.textureView.setAspectRatio(activity.widePreviewSize.getHeight(),
                        activity.widePreviewSize.getWidth(),
                        activity.wideFormat,
                        activity.previewOffset);
        }
        else{
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                activity.textureView.setAspectRatio(activity.previewSize.getWidth(),
                        activity.previewSize.getHeight(),
                        activity.wideFormat,
                        activity.previewOffset);
            else
                activity.textureView.setAspectRatio(activity.previewSize.getHeight(),
                        activity.previewSize.getWidth(),
                        activity.wideFormat,
                        activity.previewOffset);
        }

        // The flag is cleared here, so icons are rotated once per format switch, after the new
        // session is ready.
        if(activity.switchingFormat){
            activity.switchingFormat = false;
            activity.rotateIcons(activity.currentOrientation);
        }
        // Posting moves the enable calls onto the thread that owns the button views.
        activity.captureButton.post(new Runnable() {
            @Override
            public void run() {
                activity.captureButton.setEnabled(true);
                activity.captureButtonImage.setEnabled(true);
            }
        });
    }
}
