/*
 * Answer list screen that keeps every answer: splitAnswers hands back partitionAnswers' buckets
 * unfiltered, the first answer is the current one and all answers are exposed as handles. It never
 * reports itself finished, needs no initialisation, doesn't sync and counts as multi-screen.
 */
package screen.metaio.view;

import app.session.engine.RequestConfig;
import app.dns.reply.Question;
import app.session.SessionContext;
import app.dataaccess.DataAccessManager;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.CycleState;
import app.quiz.answers.AnswerList;
import app.controller.state.ControllerStateSynevelQuestion;
import app.model.element.NoteElement;
import app.api.query.IntQuery;
import app.api.query.SortQuery;

import java.util.Enumeration;

public class MetaioViewScreen extends AnswerList implements NoteElement, IntQuery, SortQuery {

	public MetaioViewScreen(int screenGroupId, boolean createFresh, SessionContext sctx, RequestConfig reqConfig, CycleState cycleState, Question question, DataAccessManager dam, ControllerStateSynevelQuestion stateMachineContext) {
		super(screenGroupId, createFresh, sctx, reqConfig, cycleState, question, dam, stateMachineContext);
	}

	@Override
	public AnswerKey buildAnswer(app.dns.reply.Answer editItem) {
		// The key carries the answer text rather than the predefined value.
		return new AnswerKey(editItem.answerId, editItem.clientKey, editItem.answerText, null);
	}

	@Override
	public Answer[][] splitAnswers(Enumeration editItems) {
		// No codes are passed, so all three buckets come back exactly as partitionAnswers forms
		// them.
		return partitionAnswers(editItems, null);
	}

	@Override
	public void removeAnswerInternal(short answerId, String clientKey) throws Exception {
		removeAnswer2(answerId, clientKey);
	}

	@Override
	public AnswerKey[] getAnswerHandles() {
		// Unlike the loader's empty array, every answer is exposed as a handle.
		return getAnswerArray();
	}

	@Override
	public Answer getCurrentAnswer() {
		return getFirstAnswer();
	}

	@Override
	public void setAnswers(app.dns.reply.Answer[] answers) {
		addAnswers(answers);
	}

	@Override
	public void updateAnswer(AnswerKey key) {
		updateExistingAnswer(key);
	}

	@Override
	public void applyAnswer(Answer answer, AnswerKey key) {
		updateIfBound(answer, key);
	}

	@Override
	public void releaseResources() {
		updateAllAnswers(true, true);
	}

	@Override
	public void onScreenEnter() {}

	@Override
	public void initScreen() {}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public boolean isInitialized() {
		return true;
	}

	@Override
	public boolean isMultiScreen() {
		// Reported as multi-screen, unlike MetaioObjectLoader.
		return true;
	}

	@Override
	public boolean hasPendingSync() {
		return false;
	}

	@Override
	public boolean hasUniqueAnswers() {
		return false;
	}

	@Override
	public boolean isSyncEnabled() {
		return false;
	}
}
