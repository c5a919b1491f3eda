/*
 * Receives portrait and landscape callbacks from OrientationTracker when the detected orientation
 * changes.
 */
package app.orientation;

public interface OrientationListener {
    void onPortrait();
    void onLandscape();
}
