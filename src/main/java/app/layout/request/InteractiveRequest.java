package app.layout.request;

import app.controller.event.EventListener;
import app.controller.event.action.ActionRequest;

/**
 * A request that, once its screen shows, keeps that screen as the listener it rebuilds and
 * refreshes.
 */
public interface InteractiveRequest extends ActionRequest {

    void attach(EventListener screen);
}
