package app.proxy.fetch.cached;

import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.model.element.FieldElement;
import app.quiz.answers.BaseFetchHandler;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import app.util.ByteUtils;
import app.wire.survey.AnswerResponse;
import image.header.StringUtils2;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.CycleState;

import java.util.Enumeration;
import java.util.Vector;

public class CachedFetchHandler extends BaseFetchHandler implements FieldElement {

	public CachedFetchHandler(int id, boolean compressOnSend, SessionContext deviceContext, RequestConfig settings,
			 CycleState synevel, Question question, DataAccessManager dao,
			ControllerStateSynevelQuestion stateDNS) {
		super(id, compressOnSend, deviceContext, settings, synevel, question, dao, stateDNS);
	}

	@Override
	public boolean isInitialized() {
		return false;
	}

	@Override
	public void onScreenEnter() {

	}

	/**
	 * The limit is 1023 per stored answer. Three answers give 3069, and an empty table gives 0.
	 */
	@Override
	public int getMaxLength() {
		int answers = getAnswerCount();
		return answers * 1023;
	}

	@Override
	public Object getCurrentValue() {
		return getJoinedAnswers();
	}

	@Override
	public boolean hasValue() {
		return getAnswerCount() > 0;
	}

	@Override
	public void setAnswers(Answer[] requests) {
		addAnswers(requests);
	}

	@Override
	public void onAnswerChanged(AnswerKey reply) {
		// Uses updateReply, while the other handlers use updateExistingAnswer.
		updateReply(reply);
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

	/**
	 * Validation is delegated to checkResponse. The FetchHandlerBase handlers always return false
	 * here.
	 */
	@Override
	public boolean validateAnswer(AnswerResponse request, Answer dnsAnswer) {
		return checkResponse(request);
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

	/**
	 * Non-blank answers are always sent. A blank one is sent only when allowEmpty or keepEmpty is
	 * set, and table order is preserved.
	 */
	@Override
	public AnswerKey[] getAnswerHandles() {
		Vector list = new Vector();
		Enumeration answers = answerTable.elements();
		while (answers.hasMoreElements()) {
			Answer answer = (Answer) answers.nextElement();
			if (!StringUtils2.isBlank(answer.getValue())) {
				list.addElement(answer);
			} else if (!answer.allowEmpty && !answer.keepEmpty) {
				// blank answer without either flag is skipped
			} else {
				list.addElement(answer);
			}
		}
		// when every answer was skipped, send the first one with an empty value
		if (list.size() == 0 && answerTable.entries.size() > 0) {
			AnswerKey temp = answerTable.toKeyArray()[0];
			temp.answerText = "";
			list.addElement(temp);
		}
		AnswerKey[] handles = new AnswerKey[list.size()];
		list.copyInto(handles);
		return handles;
	}

	/**
	 * Derived from the value at index 0 only.
	 */
	@Override
	public byte getValueType() {
		return ByteUtils.toByte(answerTable.valueAt(0));
	}

	// The text field of the screen (type 3): its first answer.

	private app.dns.reply.Answer definition() {
		Answer answer = getFirstAnswer();
		return answer != null ? question.findAnswer(answer.answerId) : null;
	}

	public short getKey() {
		return getAnswerValueId(0);
	}

	public String getClientKey() {
		Answer answer = getFirstAnswer();
		return answer != null ? answer.clientKey : null;
	}

	public String getName() {
		return getAnswerLabel(0);
	}

	/** The action that the field's answer starts when it is sent. */
	public byte getMenuType() {
		Answer answer = getFirstAnswer();
		return answer != null ? answer.actionValue : 0;
	}

	/** The hint that the empty field shows. */
	public String getPlaceholder() {
		app.dns.reply.Answer definition = definition();
		return definition != null && definition.valueHint != null ? definition.valueHint : getAnswerHint(0);
	}

	public String getDefaultValue() {
		return getAnswerDefaultValue(0);
	}

	/** The text that the field starts with: the stored answers. */
	public String getMinLength() {
		return getJoinedAnswers();
	}

	/** No pattern: the answers are checked by checkResponse when they are sent. */
	public String getValidationPattern() {
		return null;
	}

	/** The field shows its error when the question needs an answer that it lacks. */
	public boolean getErrorMessage() {
		return isRequired() && !hasValue();
	}

	public boolean getInputFilter() {
		return !isReadOnly();
	}

	public byte getInputType() {
		return getValueType();
	}

	public byte getFormatType() {
		return getAnswerType(0);
	}

	public boolean isReadOnly() {
		return isFrozen();
	}

	public boolean isEnabled() {
		return !isReadOnly();
	}

	public boolean isActive() {
		return isEnabled();
	}

	public boolean isVisible() {
		return getAnswerCount() > 0;
	}

	public boolean isMultiline() {
		return true;
	}

	/** Every keystroke is watched (sent 750 ms after the last one) when the question is scalable. */
	public boolean isTextWatched() {
		return question.isScalable();
	}
}
