package app.customization;

import app.controller.event.EventListener;
import app.layout.request.InteractiveRequest;
import app.session.engine.ModeValue;

/**
 * The final event of a command of the options menu (CustomizationManager.getCommand): the options
 * screen attaches itself once it is shown, and the command refreshes it. It plays no sound first.
 */
public class CommandRequest implements InteractiveRequest {

    public final short id;
    public EventListener screen;

    public CommandRequest(short id) {
        this.id = id;
    }

    public void attach(EventListener screen) {
        this.screen = screen;
        screen.refresh();
    }

    public ModeValue getPendingRoute() {
        return null;
    }
}
