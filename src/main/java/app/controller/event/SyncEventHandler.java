/*
 * A read-only view that a controller state hands to the client screen: progress, list items,
 * status text, header and footer separator styles and weights, button and title orientations,
 * scrollbar visibility, icons and a pending route, on top of what Theme provides.
 * ControllerStateSyncDone is one implementation; its getReport returns the state itself, so the
 * screen reads these values straight from that object.
 */
package app.controller.event;

import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Theme;
import app.session.engine.ModeValue;

/**
 * Interface to connect a controller state with the client view.
 */
public interface SyncEventHandler extends Theme {

    public abstract double getProgress();

    public abstract Object getItem(int i);

    public abstract String getStatusText();

    public abstract boolean isFooterSeparatorVisible();

    public abstract Orientation getTitleStyle();

    public abstract byte getHeaderSeparatorStyle();

    public abstract Metrics getMetrics();

    public abstract ModeValue getPendingRoute();

    public abstract byte getFooterSeparatorWeight();

    public abstract Orientation getBackButtonStyle();

    public abstract boolean isScrollbarVisible();

    public abstract boolean canSync();

    public abstract String getTitle();

    public abstract Orientation getOkButtonStyle();

    public abstract byte getHeaderSeparatorWeight();

    public abstract boolean isHeaderSeparatorVisible();

    public abstract Object getScreenTypeIcon();


    public abstract byte getTitleAlignment();

    public abstract byte getFooterSeparatorStyle();

    public abstract Settings2 getStyle();

}
