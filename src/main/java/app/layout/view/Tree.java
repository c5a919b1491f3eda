/*
 * A Source with sync handling that exposes header and footer styles, ItemLabel children, a payload
 * and text.
 */
package app.layout.view;

import app.controller.event.SyncEventHandler;
import app.layout.style.Orientation;
import app.wire.item.ItemLabel;

public interface Tree extends Source, SyncEventHandler {

    Orientation getFooterStyle();

    ItemLabel[] getChildren();

    Orientation getHeaderStyle();

    Object getPayload();

    String getText();
}
