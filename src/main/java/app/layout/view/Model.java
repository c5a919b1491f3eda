/*
 * A Source with sync handling that exposes key, label and summary text, a value object and two
 * styles.
 */
package app.layout.view;

import app.controller.event.SyncEventHandler;
import app.layout.style.Orientation;

public interface Model extends Source, SyncEventHandler {

    Orientation getPrimaryFrame();

    String getKeyText();

    String getLabelText();

    Object getValueObject();

    String getSummaryText();

    Orientation getSecondaryStyle();
}
