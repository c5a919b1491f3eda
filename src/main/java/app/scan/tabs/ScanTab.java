/*
 * Base class for single-answer tabs on BaseFetchHandler. It supplies the shared answer conversion,
 * splitting, removal and update hooks, and decides by questionType which answers getAnswerHandles
 * returns. The current answer is always the first answer. isOpen needs at least one answer and a
 * valid first answer. The subclasses shown add getCurrentValue, validateAnswer and their own
 * display getters. isInitialized always returns false here.
 */
package app.scan.tabs;

import app.api.query.EmptyCheck;
import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.CycleState;
import app.quiz.answers.BaseFetchHandler;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import image.header.StringUtils2;

import java.util.Enumeration;
import java.util.Vector;

public abstract class ScanTab extends BaseFetchHandler implements EmptyCheck {

    public ScanTab(int index, boolean enabled, SessionContext sessionContext, RequestConfig requestConfig, CycleState cycleState, Question question, DataAccessManager dataAccessManager, ControllerStateSynevelQuestion controllerState) {
        super(index, enabled, sessionContext, requestConfig, cycleState, question, dataAccessManager, controllerState);
    }

    @Override
    public AnswerKey buildAnswer(app.dns.reply.Answer option) {
        return this.convertToReply(option);
    }

    @Override
    public Answer[][] splitAnswers(Enumeration answers) {
        return this.partitionAnswers(answers, null);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    public boolean hasItems() {
        return this.getAnswerCount() > 0;
    }

    @Override
    public boolean supportsAutoFocus() {
        return false;
    }

    @Override
    public boolean allowsMultiple() {
        return true;
    }

    @Override
    public void removeAnswerInternal(short code, String value) throws Exception {
        this.removeAnswer2(code, value);
    }

    @Override
    public boolean hasValidFirstItem() {
        // getAt(0) may give null when the table is empty, which makes this false.
        Answer first = this.answerTable.getAt(0);
        return first != null && first.valid;
    }

    @Override
    public AnswerKey[] getAnswerHandles() {
        Vector selected = new Vector();
        Answer[] answers = this.answerTable.toArray();
        int count = answers.length;

        for(int index = 0; index < count; ++index) {
            Answer answer = answers[index];
            byte type = this.questionType;
            // For types other than 10 and 33, an answer is kept if its display text is not blank
            // or it is selected or modified. For example, [blank and unselected, "x"] keeps only
            // the second. For 10 and 33, answers after the first need to be selected or modified.
            if (type != 10 && type != 33) {
                if (!StringUtils2.isBlank(answer.getDisplayText()) || answer.selected || answer.modified) {
                    selected.add(answer);
                }
            } else if (index == 0) {
                // for these question types the first answer is always included
                selected.add(answer);
            } else if (answer.selected || answer.modified) {
                selected.add(answer);
            }
        }

        AnswerKey[] result = new AnswerKey[selected.size()];
        // copyInto keeps the answers in table order.
        selected.copyInto(result);
        return result;
    }

    @Override
    public Answer getCurrentAnswer() {
        return this.getFirstAnswer();
    }

    public boolean isOpen() {
        // The count check runs first, so a subclass's hasValidFirstItem is only consulted when an
        // answer exists.
        return this.hasItems() && this.hasValidFirstItem();
    }

    @Override
    public void setAnswers(app.dns.reply.Answer[] options) {
        this.addAnswers(options);
    }

    @Override
    public void onAnswerChanged(AnswerKey key) {
        this.updateExistingAnswer(key);
    }

    @Override
    public void applyAnswer(Answer answer, AnswerKey key) {
        this.updateIfBound(answer, key);
    }

    @Override
    public void releaseResources() {
        this.updateAllAnswers(true, true);
    }

    @Override
    public void onScreenEnter() {
    }

    @Override
    public void initScreen() {
    }

    @Override
    public boolean isInitialized() {
        return false;
    }

    @Override
    public boolean isStandalone() {
        return false;
    }
}
