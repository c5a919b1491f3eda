package app.core.event;

import app.controller.event.SyncDisplay;
import app.controller.event.action.ActionRequest;
import app.core.event.view.SyncView;
import app.session.engine.ModeValue;

/**
 * A final event that waits for the sync screen: once the screen is shown it attaches itself, and
 * the event's owner reports the sync's progress to it. It plays no sound first.
 */
public class ActionEvent implements ActionRequest {

    /** The sync state whose progress the screen shows. */
    public final SyncDisplay owner;
    public SyncView listener;

    public ActionEvent(SyncDisplay owner) {
        this.owner = owner;
    }

    public void attachListener(SyncView listener) {
        this.listener = listener;
        owner.bind(listener);
    }

    public ModeValue getPendingRoute() {
        return null;
    }
}
