package sheet.readonly;

import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.model.element.StyledElement;
import app.quiz.answers.AnswerList;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.CycleState;

import java.util.Enumeration;

/**
 * A multi-screen answer list where one answer is selected at a time. Reset, removal and release
 * all fall back to selectFirstAnswer, and onAnswerChanged selects the answer behind the key. The
 * handles and current answer come from that selection. The screen is finished once hasTrigger
 * holds and initialized while canAddAnswer does. The per-item accessors adapt the inherited
 * per-index answer data to the single-select screen by delegation, with colours taken from the
 * shared metrics.
 */
public class ReadOnlySheet extends AnswerList implements StyledElement {
    public ReadOnlySheet(int i, boolean b, SessionContext sessionContext, RequestConfig requestConfig,
                         CycleState cycleState, Question question, DataAccessManager dataAccessManager,
                         ControllerStateSynevelQuestion controllerStateSynevelQuestion) {
        super(i, b, sessionContext, requestConfig, cycleState, question, dataAccessManager, controllerStateSynevelQuestion);
    }

    @Override
    public boolean hasUniqueAnswers() { return false; }
    @Override
    public void onScreenEnter() { }
    @Override
    public void initScreen() { }
    @Override
    public void resetAnswerState(boolean b) { selectFirstAnswer(); }
    @Override
    public boolean hasPendingSync() { return false; }
    @Override
    public boolean isSyncEnabled() { return true; }

    @Override
    public AnswerKey[] getAnswerHandles() { return getSelectedKeys(); }

    @Override
    public Answer getCurrentAnswer() { return getSelectedAnswer(); }

    @Override
    public boolean isMultiScreen() {
        return true;
    }

    @Override
    public boolean isInitialized() { return canAddAnswer(); }

    @Override
    public void setAnswers(app.dns.reply.Answer[] answerArr) {
        addAnswers(answerArr);
    }

    @Override
    public AnswerKey buildAnswer(app.dns.reply.Answer answer) {
        return createReplyForAnswer(answer);
    }

    @Override
    public void removeAnswerInternal(short s, String str) throws Exception {
        removeAnswer2(s, str);
        // Removal is followed by the same re-selection of the first answer that reset and release
        // perform.
        selectFirstAnswer();
    }

    @Override
    public Answer[][] splitAnswers(Enumeration en) {
        return partitionAnswers(en, null);
    }

    @Override
    public boolean isFinished() {
        return hasTrigger();
    }

    @Override
    public void onAnswerChanged(AnswerKey answerKey) {
        selectAnswer(answerKey);
    }

    @Override
    public void applyAnswer(Answer answer, AnswerKey answerKey) {
        notifyAnswerChanged(answer, answerKey);
    }

    @Override
    public void releaseResources() {
        if (this.selectedLink != null) {
            // The prepared answer of the held link is cleared with flags true and false before the
            // link is dropped. With no link, only the first answer is re-selected.
            clearAnswerData(selectedLink.preparedAnswer, true, false);
            this.selectedLink = null;
        }
        selectFirstAnswer();
    }

    // The items as the single-select screen shows them.

    public short getItemKey(int index) { return getAnswerValueId(index); }

    public String getItemClientKey(int index) { return getAnswerClientKey(index); }

    public String getItemLabel(int index) { return getAnswerDescription(index); }

    public android.graphics.Bitmap getItemImage(int index) { return getAnswerBitmap(index); }

    public byte getItemEventType(int index) { return getAnswerAction(index); }

    public byte getItemFontStyle(int index) { return getAnswerTextStyle(index); }

    public app.layout.style.Orientation getItemStyle(int index) { return getAnswerStyleFor(index); }

    public app.layout.style.Orientation getItemOrientation(int index) { return getAnswerValueStyle(index); }

    public app.layout.style.Insets getItemMargins(int index) { return getMargins(index); }

    public app.layout.style.Insets getItemPadding(int index) { return getAnswerPadding(index); }

    public String getExtraText(int index) { return getAnswerHint(index); }

    public byte getExtraTextIcon(int index) { return getPrecision(index); }

    public app.layout.style.Orientation getExtraTextStyle(int index) { return getAnswerMaxWidthOrientation(index); }

    /**
     * The metrics colour is the same for every index; the index is not consulted here or for the
     * foreground colour.
     */
    public int getItemBackgroundColor(int index) { return getMetrics().getHighlight(); }

    public int getItemForegroundColor(int index) { return getMetrics().getTextColor(); }

    public boolean isItemHighlighted(int index) { return isAnswerHighlighted(index); }

    public boolean isItemSelected(int index) { return isAnswerSelected(index); }

    /** The range question types (5, 6, 18, 19) choose a quantity. */
    public boolean isQuantityMode() { return hasRangeType; }

    /**
     * The search text is the inherited sortField as it stands.
     */
    public String getSearchText() { return sortField; }
}
