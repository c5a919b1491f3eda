package app.controller.event;

/**
 * A state whose commands can change what its screen shows. getChangeHandler returns null when the
 * last command changed nothing.
 */
public interface EventSource extends ChangeHandler {

    ChangeHandler getChangeHandler();
}
