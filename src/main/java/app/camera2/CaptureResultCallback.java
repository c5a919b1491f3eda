/*
 * Ends a Camera2 still capture by returning its outcome to whichever activity started
 * Camera2Activity. On completion it cancels auto-focus and packs a fixed temp image name, the
 * capture file name and the capture orientation into a result intent. It then sets RESULT_OK and
 * finishes the activity. On failure it cancels auto-focus and finishes with RESULT_CANCELED and an
 * empty intent.
 */
package app.camera2;

import android.app.Activity;
import android.content.Intent;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;

import image.header.view.ViewFactory;

import com.zenlaro.client.android.activities.Camera2Activity;

public class CaptureResultCallback extends CameraCaptureSession.CaptureCallback {

    public final Camera2Activity activity;

    public CaptureResultCallback(Camera2Activity cam2Act) {
        this.activity = cam2Act;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        Log.i(Camera2Activity.TAG, "onCaptureCompleted:  "+activity.tempImageFile.toString());
        // Both outcomes cancel auto-focus before the activity is finished.
        Camera2Activity.cancelAutoFocus(activity);
        // Build intent for the result and set the file path to the result to get it in the calling activity
        Intent intent = new Intent();
        // The caller gets this fixed name, not the tempImageFile path that was logged above.
        intent.putExtra("imageData", "CaptureTempImage.jpg");
        intent.putExtra("imageFileName", ViewFactory.getCaptureFileName());
        // The key contains a space, so the caller must read it with exactly this string.
        intent.putExtra("rotate degree", activity.captureOrientation);

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        super.onCaptureFailed(session, request, failure);

        Camera2Activity.cancelAutoFocus(activity);

        // Build intent for the result and set the file path to the result to get it in the calling activity
        Intent intent = new Intent();
        // The intent carries no extras, so the caller only learns that the capture was cancelled.
        activity.setResult(Activity.RESULT_CANCELED, intent);
        activity.finish();
    }
}
