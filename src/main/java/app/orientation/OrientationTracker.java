/*
 * Turns accelerometer and magnetometer readings into a portrait or landscape state and tells the
 * listener when that state changes. onSensorChanged smooths each sensor's values into gravity or
 * geomagnetic with lowPass. updateOrientation then derives pitch and roll from both readings and
 * classifies them. A callback fires only when the classification differs from the previous one, so
 * the first classification always fires, and wideScreen swaps which callback is used.
 */
package app.orientation;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationTracker implements SensorEventListener{

    public enum Orientation{
        LANDSCAPE, PORTRAIT
    }

    public float[] gravity;
    public float[] geomagnetic;

    public boolean wideScreen = false;

    public float[] rotationMatrix = new float[9];
    public float[] inclinationMatrix = new float[9];
    public float[] orientationAngles = new float[3];

    public Orientation currentOrientation = null;
    public Orientation previousOrientation = null;

    public final Activity context;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public Sensor magneticSensor;
    public Boolean supported;
    public OrientationListener listener;

    public OrientationTracker(Activity activity) {
        this.context = activity;
    }

    /**
     * Moves each stored value a quarter of the way toward the new one and returns the same array;
     * for example, old 0 and new 8 give 2. The first reading, when old is null, is taken as is.
     */
    public final float[] lowPass(float[] newValues, float[] oldValues ) {
        final int SENSITIVITY = 4;

        if ( oldValues == null ) return newValues;
        for ( int i = 0; i < newValues.length; i++ ) {
            oldValues[i] = oldValues[i] + (newValues[i] - oldValues[i]) / SENSITIVITY;
        }
        return oldValues;
    }


    public final void updateOrientation() throws Exception {
        if (gravity == null || geomagnetic == null) {
            return;
        }

        // getRotationMatrix returns false when the readings can't give a rotation, for example
        // near free fall. The state is then left unchanged.
        boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic);
        if (!success) {
            return;
        }

        SensorManager.getOrientation(rotationMatrix, orientationAngles);

        // Angles are truncated to whole degrees. Roll strictly between -30 and 30 means portrait.
        // Otherwise a pitch of 30 or more in either direction still means portrait. Only a roll of
        // 30 or more in size with |pitch| under 30 is landscape, for example roll 45 and pitch 10.
        int pitch = (int) Math.toDegrees(orientationAngles[1]);
        int roll = (int) Math.toDegrees(orientationAngles[2]);

        if(roll > -30 && roll < 30){
            currentOrientation = Orientation.PORTRAIT;
        } else if (Math.abs(pitch) >= 30){
            currentOrientation = Orientation.PORTRAIT;
        } else {
            currentOrientation = Orientation.LANDSCAPE;
        }

        if(currentOrientation != null){
            if(!currentOrientation.equals(previousOrientation)){

                if(currentOrientation.equals(Orientation.PORTRAIT)){
                    // wideScreen swaps which callback fires for each detected orientation.
                    if (wideScreen){
                        listener.onLandscape();
                    }else{
                        listener.onPortrait();
                    }
                }else if(currentOrientation.equals(Orientation.LANDSCAPE)){
                    if (wideScreen){
                        listener.onPortrait();
                    }else{
                        listener.onLandscape();
                    }
                }
                // This is updated only after the callback returns. An exception from the listener,
                // including a NullPointerException while listener is unset, leaves the change to
                // be reported again on a later reading.
                previousOrientation = currentOrientation;
            }
        }

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // clone keeps the filter's array separate from the event's values array.
                gravity = lowPass(sensorEvent.values.clone(), gravity);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                geomagnetic = lowPass(sensorEvent.values.clone(), geomagnetic);
                break;
            default:
                return;
        }

        try {
            // Exceptions from updateOrientation are dropped, so a failing listener never reaches
            // the sensor framework.
            updateOrientation();
        } catch (Exception e) {
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
