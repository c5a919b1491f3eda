package app.controller.event.dispatch.listener;

/**
 * A form view's part in the host's actions: the form is validated before the screen is answered.
 */
public interface ScreenActionListener {

    /** False, with the first invalid item focused, when the form can't be sent yet. */
    boolean validateOnSubmit();
}
