/*
 * Backs a multi-answer screen that tracks, in pendingItems, the answers the user has touched since
 * the last processInput; onTextInput and onAnswerChanged fill that list. getCurrentAnswer takes
 * the first pending item's key and looks it up in answerTable, or falls back to the first answer.
 * getAnswerHandles merges the pending items with selected or modified answers by key, sorts them
 * and puts the current answer first. The index-based getters for the query interfaces read fields
 * of the answer at that index through entryAt, and give 0, false or a default when the index is
 * past the table.
 */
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
import app.layout.style.Insets;
import app.layout.style.Orientation;
import app.model.element.SizedElement;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.CycleState;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import app.wire.survey.AnswerResponse;
import app.wire.survey.ClientAnswer;
import app.wire.survey.ScreenGroup;
import app.util.ByteUtils;
import image.header.StringUtils2;
import survey.screen.ScreenData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ScanResultsTab extends ScreenData implements ScreenGroup, SizedElement, ShortQuery, CountQuery, NameQuery, SizeProvider, ByteQueryReader, IndexQuery, ObjectLookup, TypedQuery, SourceQuery, ByteQuery, PredicateQuery, StateQuery, FlagLookup {

    /**
     * Answers touched since the last processInput, in the order they arrived. The first entry
     * decides getCurrentAnswer, and every entry is merged into getAnswerHandles. Entries are cast
     * to AnswerKey when read.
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
        // Clearing before the parent handles the input means only edits made after this input
        // count as pending. A leftover first entry would otherwise keep steering getCurrentAnswer.
        this.pendingItems.clear();
        super.processInput(input);
    }

    @Override
    public void onTextInput(String text) {
        Answer[] answers = this.answerTable.toArray();
        int count = answers.length;
        // Chunks are paired with answers by position, up to the shorter of the two. With 3 answers
        // and 5 chunks, answers 0 to 2 get chunks 0 to 2. With 5 answers and 2 chunks, only
        // answers 0 and 1 change.
        String[] chunks = StringUtils2.splitIntoChunks(text);
        int limit = Math.min(count, chunks.length);

        for(int index = 0; index < limit; ++index) {
            answers[index].enteredText = chunks[index];
            Answer answer = answers[index];
            if(answer != null) {
                // Each filled answer is queued in chunk order, so the answer that got the first
                // chunk becomes the current answer.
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
        // With no current answer, this falls back to the question's first option, so the question
        // needs at least one option.
        return current != null?this.question.findAnswer(current.answerId):this.question.getAnswers()[0];
    }

    @Override
    public AnswerKey[] getAnswerHandles() {
        // Keying by getKey makes an answer that is both pending and selected appear once; the
        // later put from answerTable replaces the pending entry with the same key.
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
            // An answer that is neither selected nor modified gets in only if it is already
            // pending.
            if(!answer.selected && !answer.modified) {
                continue;
            }
            byKey.put(answer.getKey(), answer);
        }

        Answer current = this.getCurrentAnswer();
        Enumeration sorted = ByteUtils.sortedElements(byKey.elements());
        index = 0;
        // Sized to the number of distinct keys gathered above.
        AnswerKey[] result = new AnswerKey[byKey.size()];

        // the current answer comes first, followed by the others
        while(sorted.hasMoreElements()) {
            // The current answer fills slot 0 before the first sorted key is read, and its own key
            // is skipped when it comes up in the sorted order. For example, keys sorted as A, B, C
            // with current B give [B, A, C].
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
            // The pending item's key is looked up again, so the answer returned is the one held in
            // answerTable, not the queued object.
            return this.answerTable.findByKey(key);
        } else {
            return this.getFirstAnswer();
        }
    }

    @Override
    public boolean isInitialized() {
        // Not searchable gives false, and a minimum of 0 gives true. Otherwise the answer count
        // must reach the minimum: with a minimum of 2, one answer gives false and two give true.
        return !this.question.isSearchable()?false:(this.settings.getMinimumCount() == 0L?true:this.getAnswerCount() >= this.settings.getMinimumCount());
    }

    @Override
    public void setAnswers(app.dns.reply.Answer[] options) {
        this.addAnswers(options);
    }

    @Override
    public void onAnswerChanged(AnswerKey key) {
        this.updateExistingAnswer(key);
        // The update is applied either way, but the answer is queued as pending only while the
        // state is active, so inactive changes never move the current answer.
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

    // The per-result queries of the tab's interfaces, read from the answer at the index as the
    // list models (AnswerList) read theirs.

    private Answer entryAt(int index) {
        Answer[] items = this.answerTable.items;
        // An index at or past the table's length yields null, which each getter below turns into
        // its default.
        return index >= items.length ? null : items[index];
    }

    public byte getType(int index) {
        return this.getAnswerType(index);
    }

    public byte getPriority(int index) {
        Answer answer = entryAt(index);
        return answer != null ? answer.sortOrder : 0;
    }

    public byte getMode(int index) {
        Answer answer = entryAt(index);
        return answer != null ? answer.alignmentMode : 0;
    }

    public int getTotal() {
        return this.getAnswerCount();
    }

    public boolean isAvailable(int index) {
        // This checks against getAnswerCount, not the table's length as entryAt does.
        return index < this.getAnswerCount();
    }

    public boolean isSelected(int index) {
        return this.isAnswerSelected(index);
    }

    public boolean isRequired(int index) {
        Answer answer = entryAt(index);
        // Required comes from the question's definition, found by the answer's answerId, not from
        // the answer itself. It is false when either the answer or the definition is missing.
        app.dns.reply.Answer definition = answer != null ? this.question.findAnswer(answer.answerId) : null;
        return definition != null && definition.isRequired;
    }

    public int getOffset(int index) {
        Answer answer = entryAt(index);
        // The offset is a boxed value that may be null; a missing answer or a null offset both
        // give 0.
        return answer != null && answer.offset != null ? answer.offset.intValue() : 0;
    }

    public String getNameOr(int index, String fallback) {
        String label = this.getAnswerLabel(index);
        // A blank label, not only a null one, yields the fallback.
        return StringUtils2.isBlank(label) ? fallback : label;
    }

    public ClientAnswer[] getAnswers(int index) {
        // The index is narrowed to short for the client answers. entryAt may pass null here when
        // the index is out of range.
        return ByteUtils.getClientAnswers(entryAt(index), (short) index);
    }

    public Object getRaw(int index) {
        return this.getItem(index);
    }

    public Insets getPadding(int index) {
        return this.getAnswerPadding(index);
    }

    public Insets getMargin(int index) {
        return this.getMargins(index);
    }

    public boolean isFlagged(int index) {
        Answer answer = entryAt(index);
        return answer != null && answer.flagged;
    }

    public String getTitle(int index) {
        return this.getAnswerLabel(index);
    }

    public short getCode(int index) {
        return this.getAnswerValueId(index);
    }

    public String getSourceName(int index) {
        return this.getAnswerTextFor(index);
    }

    public byte getSourceKind(int index) {
        return this.getAnswerKindOf(index);
    }

    public Orientation getLayout(int index) {
        return this.getAxis(index);
    }

    public boolean isReady() {
        return this.isInitialized();
    }

    public String getSummary() {
        return this.getJoinedAnswers();
    }

    public boolean isEmpty() {
        return this.getAnswerCount() == 0;
    }

    public String getLabelFor(int index) {
        return this.getAnswerLabel(index);
    }

    public boolean isSelectable(int index) {
        Answer answer = entryAt(index);
        return answer != null && answer.selectable;
    }

    public byte getAccent(int index) {
        Answer answer = entryAt(index);
        return answer != null ? answer.color : 0;
    }

    public int getStep(int index) {
        Answer answer = entryAt(index);
        return answer != null ? answer.number : 0;
    }

    /** The text look of the result: its text alignment and text style. */
    public Orientation getAxis(int index) {
        Answer answer = entryAt(index);
        // A missing answer gives Orientation.START instead of building an Orientation.
        return answer != null ? new Orientation(answer.textAlign, answer.textStyle) : Orientation.START;
    }

    public String getHeader(int index) {
        return this.getAnswerCaption(index);
    }

    public byte getPrecision(int index) {
        Answer answer = entryAt(index);
        return answer != null ? answer.detail : 0;
    }
}
