/*
 * Single-callback contract that hands implementers the torch state after a toggle.
 */
package app.camera.listener;

public interface TorchListener {

    /**
     * Called when the torch light is toggled
     * @param enabled the state of the torch when toggled
     */
    void onTorchToggled(boolean enabled);

}
