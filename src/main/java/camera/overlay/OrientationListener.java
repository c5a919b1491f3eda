/*
 * Turns sensor events into two kinds of Camera2Activity calls. Rotation-vector readings are mapped
 * to one of four Surface.ROTATION_* values and reported through onOrientationChanged only when the
 * value changes. Accelerometer jolts trigger triggerAutoFocus at most once every two seconds. The
 * callback passed in must be a Camera2Activity, since every notification casts it.
 */
package camera.overlay;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Surface;

import com.zenlaro.client.android.activities.Camera2Activity;

public class OrientationListener implements SensorEventListener {

    public final String tag = OrientationListener.class.getSimpleName();
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public Sensor rotationSensor;
    public Context context;
    public float lastZ;
    public float lastY;
    public float lastX;
    public boolean initialized;
    /**
     * -1 matches no ROTATION_* value, so the first reading always reports.
     */
    public int lastOrientation = -1;
    public OrientationCallback callback;
    /**
     * Static, so the two-second autofocus spacing is shared by every listener instance; starting
     * at 0 lets the first jolt fire at once.
     */
    public static long lastShakeTime;

    public OrientationListener(Context context, OrientationCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public final void updateOrientation(float[] ori) {

        float[] rMat = new float[9];
        SensorManager.getRotationMatrixFromVector(rMat, ori);

        float[] rOut = new float[9];
        SensorManager.remapCoordinateSystem(rMat, SensorManager.AXIS_X, SensorManager.AXIS_Z, rOut);

        float[] orientation = new float[3];
        SensorManager.getOrientation(rOut, orientation);

        // Only roll picks the orientation; pitch is just logged. Example: orientation[2] = -1.0
        // gives roll 57, which lands in [45,135) and reports ROTATION_270.
        float pitch   = orientation[1] * -57;
        float roll = orientation[2] * -57;

        Log.i(tag, "pitch = " + pitch + "  roll = " + roll);

        // Bands: [-135,-45) gives ROTATION_90, [45,135) ROTATION_270, the two joined ranges
        // [-45,45) ROTATION_0, and everything else, roll below -135 or at 135 and above,
        // ROTATION_180.
        if (roll >= -135 && roll < -45) {

            if (lastOrientation != Surface.ROTATION_90) {

                lastOrientation = Surface.ROTATION_90;
                ((Camera2Activity) callback).onOrientationChanged(Surface.ROTATION_90);

            }

        } else if (roll >= 45 && roll < 135) {

            if (lastOrientation != Surface.ROTATION_270) {

                lastOrientation = Surface.ROTATION_270;
                ((Camera2Activity) callback).onOrientationChanged(Surface.ROTATION_270);

            }

        } else if ((roll >= 0 && roll < 45) || (roll >= -45 && roll < 0)) {

            if (lastOrientation != Surface.ROTATION_0) {

                lastOrientation = Surface.ROTATION_0;
                ((Camera2Activity) callback).onOrientationChanged(Surface.ROTATION_0);

            }

        } else {

            if (lastOrientation != Surface.ROTATION_180) {

                lastOrientation = Surface.ROTATION_180;
                ((Camera2Activity) callback).onOrientationChanged(Surface.ROTATION_180);

            }

        }

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        int sensorType = sensorEvent.sensor.getType();

        switch (sensorType) {

            case Sensor.TYPE_ACCELEROMETER: {

                float x = sensorEvent.values[0];
                float y = sensorEvent.values[1];
                float z = sensorEvent.values[2];

                // The first sample only sets the baseline, so its deltas are zero and it never
                // counts as a jolt.
                if (!initialized) {

                    lastX = x;
                    lastY = y;
                    lastZ = z;
                    initialized = true;

                }

                float deltaX = Math.abs(lastX - x);
                float deltaY = Math.abs(lastY - y);
                float deltaZ = Math.abs(lastZ - z);

                // The baseline moves only when some axis changes by more than 0.7, so slow drift
                // adds up until it crosses that step; e.g. x going 0.0, 0.4, 0.8 fires on the
                // third sample.
                if (deltaX > 0.7 || deltaY > 0.7 || deltaZ > 0.7) {

                    lastX = x;
                    lastY = y;
                    lastZ = z;

                    // Jolts within 2000 ms of the last autofocus still reset the baseline but do
                    // not refocus.
                    if (System.currentTimeMillis() - lastShakeTime > 2000) {

                        lastShakeTime = System.currentTimeMillis();

                        ((Camera2Activity) callback).triggerAutoFocus();

                    }

                }

                break;

            }

            case Sensor.TYPE_ROTATION_VECTOR: {

                // Only the first four components are passed on; any further elements of the event
                // are dropped before the rotation matrix is built.
                if (sensorEvent.values.length > 4) {
                    float[] truncatedRotationVector = new float[4];
                    System.arraycopy(sensorEvent.values, 0, truncatedRotationVector, 0, 4);
                    updateOrientation(truncatedRotationVector);
                } else {
                    updateOrientation(sensorEvent.values);
                }

                break;

            }

        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

}
