/*
 * One-method callback contract that tells an implementer the flash state after each toggle.
 */
package app.camera.listener;

public interface FlashListener {

    /**
     * Called when the flash light is toggled
     * @param enabled the state of the flash light when toggled
     */
    void onFlashToggled(boolean enabled);

}
