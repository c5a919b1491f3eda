package app.controller.event.input;

import app.controller.event.action.ActionRequest;
import app.session.engine.ModeValue;
import synevel.state.tracking.BaseState;

/**
 * The final event of a question state: the change set of each screen, in run order, that the
 * screen applies once it is shown. It plays no sound first.
 */
public class ActionExecutor implements ActionRequest {
    public final BaseState[] changeSets;

    public ActionExecutor(BaseState[] changeSets) {
        this.changeSets = changeSets;
    }

    public ModeValue getPendingRoute() {
        return null;
    }
}
