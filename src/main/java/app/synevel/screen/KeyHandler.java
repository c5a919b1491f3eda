package app.synevel.screen;

import android.view.KeyEvent;

/**
 * Receives the activity's key events; SplashActivity hands them to the active screen.
 */
public interface KeyHandler {

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);
}
