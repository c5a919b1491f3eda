package app.ui.input;

/**
 * Basic interface for callback handler of username/password dialog.
 */
public interface AuthCallback {

}
