/*
 * Runnable that rebuilds the active screen in a fixed order: prepare, reset, collapse the header
 * in landscape when the request asks for it, route and load the request with its controller
 * callback, then finish the screen change.
 */
package app.synevel.screen;

import android.content.res.Configuration;

import app.controller.event.action.ActionRequest;
import app.layout.view.Header;
import app.session.engine.SessionController;

public class ScreenResumeTask implements Runnable {
    public final DeviceSettings screenListener;
    public final ActionRequest screenData;
    public final SessionController callback;

    public ScreenResumeTask(DeviceSettings screenListener, ActionRequest screenData, SessionController callback) {
        this.screenListener = screenListener;
        this.screenData = screenData;
        this.callback = callback;
    }

    @Override
    public void run() {
        screenListener.prepareScreen();
        screenListener.resetScreen();
        if ((screenListener.orientation == Configuration.ORIENTATION_LANDSCAPE) && (screenData instanceof Header)) {
            if(((Header) screenData).isCollapsed()) {
                // collapse
                screenListener.collapseHeader();
            }
        }
        // A null request skips routing and loading, but finishScreenChange still runs; the
        // instanceof check above already rejects null.
        if (screenData != null) {
            screenListener.setPendingRoute(screenData.getPendingRoute());
            screenListener.activeScreen.loadQuestion(screenData, callback);
        }
        screenListener.finishScreenChange();
    }
}
