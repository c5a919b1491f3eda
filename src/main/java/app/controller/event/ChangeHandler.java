package app.controller.event;

/**
 * Carries the changes of the last command over to the screen that shows them.
 */
public interface ChangeHandler {

    void applyChanges(EventListener currentView);
}
