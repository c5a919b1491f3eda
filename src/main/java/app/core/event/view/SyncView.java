package app.core.event.view;

import app.controller.event.SyncEventHandler;

/**
 * The sync screen as its state sees it: it is bound to the state's event handler, which it reads
 * as its model.
 */
public interface SyncView {

    void bind(SyncEventHandler model);
}
