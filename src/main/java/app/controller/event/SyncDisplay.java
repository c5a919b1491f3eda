package app.controller.event;

import app.core.event.view.SyncView;
import app.layout.view.Model;

/**
 * A sync state that pushes its progress into the sync screen and hands out the model the screen
 * reads.
 */
public interface SyncDisplay {

    void bind(SyncView view);

    Model getViewModel();
}
