package app.layout.view;

import app.api.query.ByteLookup;
import app.api.query.IntQuery;
import app.controller.event.SyncEventHandler;
import app.layout.style.Orientation;
import app.ui.entry.BaseEntry;

/**
 * BaseEntry nodes reached by index, plus a root cell style, a level and a lock flag.
 */
public interface Frame extends IntQuery, ByteLookup, SyncEventHandler, InsetsProvider {

    BaseEntry getNode(int index);

    Orientation getRootCell();

    int getLevel();

    boolean isLocked();

    String getItemText(int index);

    byte getItemType(int index);

    /** The text of the screen's back button, and the style of the items of a choice list. */
    String getActionText();

    Orientation getThemeStyle();
}
