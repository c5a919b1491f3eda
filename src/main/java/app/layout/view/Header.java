/*
 * Column header queries: a PreparedMenuHierarchy alignment, an Orientation, HierarchyKey columns,
 * and resizable, sticky and collapsed flags.
 */
package app.layout.view;

import app.controller.event.SyncEventHandler;
import app.dataaccess.model.HierarchyKey;
import app.dataaccess.model.PreparedMenuHierarchy;
import app.layout.style.Orientation;

public interface Header extends SyncEventHandler {

    PreparedMenuHierarchy getAlignment();

    boolean isResizable();

    Orientation getPreferences();

    boolean isSticky();

    boolean isCollapsed();

    HierarchyKey[] getColumns();
}
