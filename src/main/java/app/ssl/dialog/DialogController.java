package app.ssl.dialog;

/**
 * The splash activity's controller of the dialogs shown over it. The activity creates it once;
 * it holds no state of its own.
 */
public class DialogController {
}
