package app.scan.tabs.label;

import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.model.element.LineElement;
import synevel.state.Answer;
import synevel.state.CycleState;
import app.scan.tabs.ScanTab;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import app.wire.survey.AnswerResponse;
import image.header.StringUtils2;

/**
 * Line tab. Its priority comes from the question, and it accepts only responses that
 * matchesResponse approves.
 */
public class LabelTab extends ScanTab implements LineElement {

    public LabelTab(int index, boolean enabled, SessionContext sessionContext, RequestConfig requestConfig, CycleState cycleState, Question question, DataAccessManager dataAccessManager, ControllerStateSynevelQuestion controllerState) {
        super(index, enabled, sessionContext, requestConfig, cycleState, question, dataAccessManager, controllerState);
    }

    @Override
    public Object getCurrentValue() {
        return this.getSelectedText();
    }

    @Override
    public short getPriority() {
        return this.question.priority;
    }

    @Override
    public boolean validateAnswer(AnswerResponse response, Answer answer) {
        return this.matchesResponse(response);
    }

    @Override
    public String getTitle() {
        Answer[] items = this.answerTable.items;
        if(items.length > 0) {
            String title = items[0].value;
            if(!StringUtils2.isBlank(title)) {
                return StringUtils2.substituteValues(this.valueSource, title);
            }
        }

        return this.deviceContext.localization.translate("label-location");
    }
}
