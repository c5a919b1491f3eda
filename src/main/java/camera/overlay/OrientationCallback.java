package camera.overlay;

/**
 * Declares no methods. OrientationListener reaches its callbacks by casting to Camera2Activity.
 */
public interface OrientationCallback {

}
