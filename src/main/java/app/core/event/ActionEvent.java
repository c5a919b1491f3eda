package app.core.event;

import app.controller.event.action.ActionRequest;
import app.core.event.view.SyncView;
import app.session.engine.ModeValue;

/**
 * A final event that waits for the sync screen: once the screen is shown it attaches itself, and
 * the event's owner reports the sync's progress to it. It plays no sound first.
 */
public class ActionEvent implements ActionRequest {

    public SyncView listener;

    public void attachListener(SyncView listener) {
        this.listener = listener;
    }

    public ModeValue getPendingRoute() {
        return null;
    }
}
