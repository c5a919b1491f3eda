/*
 * Empty interface; it defines no callbacks and no constants to implement.
 */
package app.camera.listener;

public interface CameraZoomListener {

}
