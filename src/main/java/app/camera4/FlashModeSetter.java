/*
 * Carries a flash mode and its index to the Handler's thread. If the manager's camera is closed by
 * then, run does nothing; otherwise the torch is turned off in a separate setParameters call
 * before the new mode is applied.
 */
package app.camera4;

import android.hardware.Camera;

/**
 * Sets the camera's flash mode and remembers it with its index when run.
 */
public class FlashModeSetter implements Runnable {
    public final CameraManager2 cameraManager;
    public final String flashMode;
    public final int flashIndex;

    public FlashModeSetter(CameraManager2 cameraManager, String flashMode, int flashIndex) {
        this.cameraManager = cameraManager;
        this.flashMode = flashMode;
        this.flashIndex = flashIndex;
    }

    @Override
    public void run() {
        if (cameraManager.camera != null) {
            Camera.Parameters params = cameraManager.camera.getParameters();
            cameraManager.disableTorchIfActive(params);

            params.setFlashMode(flashMode);
            cameraManager.camera.setParameters(params);
            cameraManager.flashMode = flashMode;

            cameraManager.flashIndex = flashIndex;
        }
    }
}
