/*
 * Backs a note screen that shows a list of answers. Built on AnswerList, it forwards additions,
 * updates, splits and removals to the parent's helpers. It reports itself finished, single-screen,
 * not initialized and not syncing, and its screen hooks do nothing.
 */
package app.proxy.fetch.plain;

import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.model.element.NoteElement;
import app.quiz.answers.AnswerList;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.CycleState;

import java.util.Enumeration;

public class PlainFetchHandler extends AnswerList implements NoteElement {

	public PlainFetchHandler(int id, boolean compressOnSend, SessionContext deviceContext, RequestConfig settings,
			CycleState synevel, Question question, DataAccessManager dao, ControllerStateSynevelQuestion stateDNS) {
		super(id, compressOnSend, deviceContext, settings, synevel, question, dao, stateDNS);
	}

	@Override
	public boolean isInitialized() {
		return false;
	}

	@Override
	public void onScreenEnter() {

	}

	@Override
	public void setAnswers(Answer[] answers) {
		addAnswers(answers);
	}

	@Override
	public void onAnswerChanged(AnswerKey reply) {
		// A change updates an answer that is already in the list, while applyAnswer below goes
		// through updateIfBound with the answer and its key together.
		updateExistingAnswer(reply);
	}

	@Override
	public void applyAnswer(Answer answer, AnswerKey reply) {
		updateIfBound(answer, reply);
	}

	@Override
	public void initScreen() {

	}

	@Override
	public Answer getCurrentAnswer() {
		return getFirstAnswer();
	}

	@Override
	public void releaseResources() {
		// Passes true for both flags, as the document handlers do; the image handler passes false
		// for the second.
		updateAllAnswers(true, true);
	}

	@Override
	public boolean isFinished() {
		return true;
	}

	@Override
	public boolean isMultiScreen() {
		return false;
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
	public AnswerKey buildAnswer(app.dns.reply.Answer answer) {
		return convertToReply(answer);
	}

	@Override
	public Answer[][] splitAnswers(Enumeration answers) {
		return partitionAnswers(answers, null);
	}

	@Override
	public void removeAnswerInternal(short affectsQuestion, String value) throws Exception {
		removeAnswer2(affectsQuestion, value);
	}

	@Override
	public AnswerKey[] getAnswerHandles() {
		// Returns the parent's array as it stands, with no blank-answer handling of its own.
		return getAnswerArray();
	}

	@Override
	public boolean isSyncEnabled() {
		return false;
	}

}
