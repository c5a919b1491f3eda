/*
 * Declares no methods, so any class can implement it without code.
 */
package app.camera.listener;

public interface CameraStateListener {

}
