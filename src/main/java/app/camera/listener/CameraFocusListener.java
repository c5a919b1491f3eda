/*
 * Empty interface with no methods; implementers need to provide nothing.
 */
package app.camera.listener;

public interface CameraFocusListener {

}
