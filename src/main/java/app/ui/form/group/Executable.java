package app.ui.form.group;

/**
 * Interface for an action that can be executed.
 */
public interface Executable {
    /**
     * Runs the action.
     */
    void execute();
}
