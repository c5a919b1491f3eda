package core.model.request;

import app.controller.event.action.ActionRequest;
import app.core.event.view.ActionView;
import core.model.request.listener.ActionListener;
import core.model.request.listener.InputListener;

/**
 * The final event of a composite question as its grid screen loads it: the changes of each cell,
 * in cell order, that it applies to the cells' views before the screen brings its bars up to date.
 */
public interface GroupRequest extends ActionRequest {

    void apply(ActionView[] views, InputListener screen, ActionListener actions);
}
