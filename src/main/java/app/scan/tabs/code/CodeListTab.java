package app.scan.tabs.code;

import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.model.element.ImageElement;
import synevel.state.Answer;
import synevel.state.CycleState;
import app.scan.tabs.ScanTab;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import app.wire.survey.AnswerResponse;

/**
 * Image tab that takes every response for any answer and returns the default data.
 */
public class CodeListTab extends ScanTab implements ImageElement {

    public CodeListTab(int index, boolean enabled, SessionContext sessionContext, RequestConfig requestConfig, CycleState cycleState, Question question, DataAccessManager dataAccessManager, ControllerStateSynevelQuestion controllerState) {
        super(index, enabled, sessionContext, requestConfig, cycleState, question, dataAccessManager, controllerState);
    }

    @Override
    public Object getCurrentValue() {
        return this.getSelectedText();
    }

    @Override
    public boolean validateAnswer(AnswerResponse response, Answer answer) {
        return true;
    }
}
