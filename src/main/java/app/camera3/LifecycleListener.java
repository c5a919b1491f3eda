/*
 * Two-method contract for objects told when the app resumes or pauses.
 */
package app.camera3;

public interface LifecycleListener {

    /**
     * Called when the app is resumed
     */
    void onResume();
    /**
     * Called when the app is paused
    */
    void onPause();

}
