/*
 * Combines four query interfaces, SyncEventHandler and InsetsProvider, and adds per-index visible
 * and enabled checks plus a depth.
 */
package app.layout.view;

import app.api.query.ByteLookup;
import app.api.query.IntQuery;
import app.api.query.SourceQuery;
import app.api.query.TypedQuery;
import app.controller.event.SyncEventHandler;

public interface Renderer extends TypedQuery, SourceQuery, IntQuery, ByteLookup, SyncEventHandler, InsetsProvider {

    boolean isVisibleAt(int index);

    boolean isEnabledAt(int index);

    int getDepth();
}
