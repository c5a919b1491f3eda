package app.core.event;

import app.controller.event.action.ActionRequest;
import app.core.event.view.SyncView;

/**
 * A request that, once the sync screen shows, pushes its progress into that screen.
 */
public interface ActionEvent extends ActionRequest {

    void attachListener(SyncView view);
}
