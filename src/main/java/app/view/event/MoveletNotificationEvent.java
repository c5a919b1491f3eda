package app.view.event;

import app.controller.event.action.ActionRequest;
import app.session.engine.ModeValue;

/**
 * The final event of the main menu: the menu screen is loaded with it once it is shown. The menu
 * plays no sound first, so it has no pending route.
 */
public class MoveletNotificationEvent implements ActionRequest {

    public ModeValue getPendingRoute() {
        return null;
    }
}
