package app.proxy.fetch.external;

import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.model.element.BlockElement;
import app.api.query.ArrayQuery;
import app.api.query.IntQuery;
import app.quiz.answers.AnswerList;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.CycleState;

import java.util.Enumeration;

/**
 * The only handler here that reports itself as multi-screen. It shares the AnswerList delegations
 * with PlainFetchHandler, so keep the two in step.
 */
public class ExternalFetchHandler extends AnswerList implements BlockElement, IntQuery, ArrayQuery {

	public ExternalFetchHandler(int id, boolean compressOnSend, SessionContext deviceContext, RequestConfig settings,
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
	public void onAnswerChanged(AnswerKey reply) {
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
	public void releaseResources() {
		// The second flag is false here, while the other handlers pass true.
		updateAllAnswers(true, false);
	}

	@Override
	public boolean isFinished() {
		return true;
	}

	@Override
	public boolean isMultiScreen() {
		return true;
	}

	@Override
	public void setAnswers(Answer[] requests) {
		addAnswers(requests);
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
		return getAnswerArray();
	}

	@Override
	public Answer getCurrentAnswer() {
		return getFirstAnswer();
	}

	/**
	 * Sync is reported as disabled, as in PlainFetchHandler.
	 */
	@Override
	public boolean isSyncEnabled() {
		return false;
	}

}
