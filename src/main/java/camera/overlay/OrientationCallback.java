package camera.overlay;

/**
 * Told of each new display rotation (a Surface.ROTATION_* value). OrientationListener reaches its
 * other callbacks by casting to Camera2Activity.
 */
public interface OrientationCallback {

    void onOrientationChanged(int orientation);
}
