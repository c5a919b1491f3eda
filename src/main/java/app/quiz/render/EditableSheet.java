/*
 * A quiz answer renderer whose only state of its own is a navigation link. It counts as finished
 * once onAnswerChanged has built selectedLink, while resetAnswerState and applyAnswer do nothing.
 * The handles and current answer come straight from the inherited selection. onAnswerChanged finds
 * the answer by the key's key and copies in the key's value unless that value is null, blank or
 * "x" in either case. It then records a link only while the cycle state is active.
 */
package app.quiz.render;

import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.model.element.ShapeGroup;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import image.header.StringUtils2;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.CycleState;
import synevel.state.NavigationAnswer;

public class EditableSheet extends QuizAnswerRenderer implements ShapeGroup {
    public EditableSheet(
            int i, boolean b, SessionContext sessionContext, RequestConfig requestConfig,
            CycleState cycleState, Question question, DataAccessManager dataAccessManager,
            ControllerStateSynevelQuestion controllerStateSynevelQuestion) {
        super(i, b, sessionContext, requestConfig, cycleState, question, dataAccessManager, controllerStateSynevelQuestion);
    }

    @Override
    public boolean isFinished() {
        return this.selectedLink != null;
    }

    @Override
    public void resetAnswerState(boolean b) { }
    @Override
    public void applyAnswer(Answer answer, AnswerKey answerKey) { }

    @Override
    public AnswerKey[] getAnswerHandles() { return getSelectedKeys(); }

    @Override
    public Answer getCurrentAnswer() { return getSelectedAnswer(); }

    @Override
    public void onAnswerChanged(AnswerKey answerKey) {
        if (answerKey != null) {
            Answer answer = this.answerTable.getAnswerByKey(answerKey.getKey());
            String value = answerKey.getValue();
            // The lowered compare makes "X" and "x" alike leave the stored value as it was, and so
            // does a blank value such as "  ".
            if (!(value == null || StringUtils2.isBlank(value) || StringUtils2.equalsSafe(answerKey.getValue().toLowerCase(), "X".toLowerCase()))) {
                answer.value = answerKey.getValue();
            }
            // The link is built only when isActive is true, so the flag stored in it is always
            // true. An inactive state leaves any earlier link, and with it isFinished, unchanged.
            boolean isActive = this.state.isActive();
            if (isActive) {
                this.selectedLink = new NavigationAnswer(answer, isActive);
            }
        }
    }
}
