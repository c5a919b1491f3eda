package app.scan.results;

import app.api.query.ByteQuery;
import app.api.query.ByteQueryReader;
import app.api.query.CountQuery;
import app.api.query.FlagLookup;
import app.api.query.IndexQuery;
import app.api.query.NameQuery;
import app.api.query.ObjectLookup;
import app.api.query.PredicateQuery;
import app.api.query.ShortQuery;
import app.api.query.SizeProvider;
import app.api.query.SourceQuery;
import app.api.query.StateQuery;
import app.api.query.TypedQuery;
import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.model.element.SizedElement;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.CycleState;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import app.wire.survey.AnswerResponse;
import app.wire.survey.ScreenGroup;
import app.util.ByteUtils;
import image.header.StringUtils2;
import survey.screen.ScreenData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Results tab. It collects answers into pendingItems from text input and from results that arrive
 * while the state is active.
 */
public class ScanResultsTab extends ScreenData implements ScreenGroup, SizedElement, ShortQuery, CountQuery, NameQuery, SizeProvider, ByteQueryReader, IndexQuery, ObjectLookup, TypedQuery, SourceQuery, ByteQuery, PredicateQuery, StateQuery, FlagLookup {

    /**
     * The first entry here decides getCurrentAnswer. It is emptied on every processInput.
     */
    public final Vector pendingItems = new Vector();

    public ScanResultsTab(int index, boolean enabled, SessionContext sessionContext, RequestConfig requestConfig, CycleState cycleState, Question question, DataAccessManager dataAccessManager, ControllerStateSynevelQuestion controllerState) {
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
    public void processInput(Object input) {
        // Cleared before delegating, so items from an earlier input do not carry over into the
        // next one.
        this.pendingItems.clear();
        super.processInput(input);
    }

    @Override
    public void onTextInput(String text) {
        Answer[] answers = this.answerTable.toArray();
        int count = answers.length;
        String[] chunks = StringUtils2.splitIntoChunks(text);
        // Only as many chunks as there are answers are used. Extra chunks are dropped, and extra
        // answers keep their earlier entered text.
        int limit = Math.min(count, chunks.length);

        for(int index = 0; index < limit; ++index) {
            answers[index].enteredText = chunks[index];
            Answer answer = answers[index];
            if(answer != null) {
                this.pendingItems.add(answer);
            }
        }
    }

    @Override
    public void removeAnswerInternal(short code, String value) throws Exception {
        this.removeAnswer2(code, value);
    }

    @Override
    public app.dns.reply.Answer getNextQuestion() {
        AnswerKey current = this.getCurrentAnswer();
        // With no current answer, the question's first answer is used, so the question needs at
        // least one answer.
        return current != null?this.question.findAnswer(current.answerId):this.question.getAnswers()[0];
    }

    @Override
    public AnswerKey[] getAnswerHandles() {
        // Keyed by getKey(), so each key appears once. A selected or modified table answer
        // replaces a pending entry with the same key.
        Hashtable byKey = new Hashtable();
        int pendingCount = this.pendingItems.size();

        int index;
        for(index = 0; index < pendingCount; ++index) {
            AnswerKey pending = (AnswerKey)this.pendingItems.elementAt(index);
            byKey.put(pending.getKey(), pending);
        }

        Enumeration answers = this.answerTable.elements();
        while(answers.hasMoreElements()) {
            Answer answer = (Answer)answers.nextElement();
            if(!answer.selected && !answer.modified) {
                continue;
            }
            byKey.put(answer.getKey(), answer);
        }

        Answer current = this.getCurrentAnswer();
        Enumeration sorted = ByteUtils.sortedElements(byKey.elements());
        index = 0;
        AnswerKey[] result = new AnswerKey[byKey.size()];

        // the current answer comes first, followed by the others
        while(sorted.hasMoreElements()) {
            if(index == 0 && current != null) {
                result[index] = current;
                ++index;
            }

            AnswerKey key = (AnswerKey)sorted.nextElement();
            if(current == null || !current.equals(key)) {
                result[index] = key;
                ++index;
            }
        }

        return result;
    }

    @Override
    public Object getCurrentValue() {
        return this.getSelectedText();
    }

    @Override
    public Answer getCurrentAnswer() {
        if(this.pendingItems.size() > 0) {
            String key = ((AnswerKey)this.pendingItems.elementAt(0)).getKey();
            return this.answerTable.findByKey(key);
        } else {
            return this.getFirstAnswer();
        }
    }

    @Override
    public boolean isInitialized() {
        // Never initialized unless the question is searchable. A minimum of 0 always passes.
        // Otherwise the count must reach the minimum, so with a minimum of 3, two answers give
        // false.
        return !this.question.isSearchable()?false:(this.settings.getMinimumCount() == 0L?true:this.getAnswerCount() >= this.settings.getMinimumCount());
    }

    @Override
    public void setAnswers(app.dns.reply.Answer[] options) {
        this.addAnswers(options);
    }

    @Override
    public void onAnswerChanged(AnswerKey key) {
        // The existing answer is always updated. It is queued as pending only while the state is
        // active and the key is found in the table.
        this.updateExistingAnswer(key);
        if(this.state.isActive()) {
            Answer answer = this.answerTable.findByKey(key.getKey());
            if(answer != null) {
                this.pendingItems.add(answer);
            }
        }

    }

    @Override
    public void applyAnswer(Answer answer, AnswerKey key) {
        this.updateIfBound(answer, key);
    }

    @Override
    public void onScreenEnter() {
    }

    @Override
    public void resetAnswerState(boolean enabled) {
    }

    @Override
    public void releaseResources() {
        this.updateAllAnswers(true, true);
    }

    @Override
    public void initScreen() {
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean supportsAutoFocus() {
        return true;
    }

    @Override
    public void updateAnswerState(Answer answer, boolean enabled) {
    }

    @Override
    public boolean validateAnswer(AnswerResponse response, Answer answer) {
        return true;
    }

    @Override
    public boolean allowsMultiple() {
        return true;
    }

    @Override
    public void onKeysChanged(String[] keys) {
    }

    @Override
    public void onIndexChanged(int index) {
    }

    @Override
    public boolean isStandalone() {
        return false;
    }
}
