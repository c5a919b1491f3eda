package app.screen.table;

import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.model.element.ContentModel;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import survey.screen.ScreenData;
import synevel.state.CycleState;

/**
 * Base of the table screens' models: a screen model that hands its rows and columns out as a
 * ContentModel. KeyTable reads hasSortColumn (group header rows shown) and the client setting for
 * striped rows from it.
 */
public abstract class TableScreen extends ScreenData implements ContentModel {

    /** Rows are grouped under header rows by their group name. */
    public boolean hasSortColumn;

    public TableScreen(int index, boolean multi, SessionContext context, RequestConfig resources,
            CycleState cycleState, Question question, DataAccessManager dataAccess,
            ControllerStateSynevelQuestion state) {
        super(index, multi, context, resources, cycleState, question, dataAccess, state);
    }
}
