package app.controller.event.input;

import app.core.event.view.ActionView;
import app.session.engine.ModeValue;
import core.model.request.GroupRequest;
import core.model.request.listener.ActionListener;
import core.model.request.listener.InputListener;
import synevel.state.tracking.BaseState;

/**
 * The final event of a question state: the change set of each screen, in run order, that the
 * screen applies once it is shown. It plays no sound first.
 */
public class ActionExecutor implements GroupRequest {
    public final BaseState[] changeSets;

    public ActionExecutor(BaseState[] changeSets) {
        this.changeSets = changeSets;
    }

    /** Each view whose change set holds changes binds again; then the screen's header follows. */
    public void apply(ActionView[] views, InputListener screen, ActionListener actions) {
        for (int i = 0; i < views.length && i < changeSets.length; i++) {
            if (changeSets[i] != null && changeSets[i].hasChanges()) {
                views[i].refresh();
            }
        }
        screen.updateHeaderBarData();
    }

    public ModeValue getPendingRoute() {
        return null;
    }
}
