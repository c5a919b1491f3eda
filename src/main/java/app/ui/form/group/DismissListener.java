package app.ui.form.group;

/**
 * Listener for dismissed events.
 */
public interface DismissListener {
    /**
     * The method which gets called on dismissal.
     */
    void onDismissed();
}
