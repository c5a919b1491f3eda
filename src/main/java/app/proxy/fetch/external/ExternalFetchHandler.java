/*
 * Backs a multi-screen image block, a list of items looked up by index. Each item is an answer
 * carrying a kind, text, style, alignment, image position and optional image bytes. Built on
 * AnswerList, it forwards additions, updates and removals to the parent's helpers and reports
 * itself finished and never syncing. The per-item getters read answerTable through entryAt or
 * through the parent's index-based helpers.
 */
package app.proxy.fetch.external;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.model.element.BlockElement;
import app.api.query.ArrayQuery;
import app.api.query.IntQuery;
import app.layout.style.Orientation;
import app.quiz.answers.AnswerList;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import image.header.StringUtils2;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.CycleState;

import java.util.Enumeration;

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
		// Unlike the plain and document handlers, this one passes false as the second flag when
		// updating all answers.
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

	@Override
	public boolean isSyncEnabled() {
		return false;
	}

	// The image screen's per-item lookups, read from the answer at the index.

	private Answer entryAt(int index) {
		Answer[] items = answerTable.items;
		// An index past the end gives null, so the alignment and position getters fall back to 0.
		// A negative index is not checked and throws ArrayIndexOutOfBoundsException.
		return index >= items.length ? null : items[index];
	}

	/** The item's kind; 9 is a separator line. */
	public byte getElementType(int index) {
		return getAnswerType(index);
	}

	public String getText(int index) {
		// Placeholders in the item text are filled from valueMap before the text is returned.
		return StringUtils2.substituteValues(valueMap, getAnswerTextFor(index));
	}

	public Orientation getOrientation(int index) {
		return getAnswerStyleFor(index);
	}

	public byte getAlignment(int index) {
		Answer answer = entryAt(index);
		// A missing item or an unset (null) boxed value reads as 0.
		return answer != null && answer.alignment != null ? answer.alignment.byteValue() : 0;
	}

	/** Where the image stands beside its text (3 left, 4 right). */
	public byte getLayoutPosition(int index) {
		Answer answer = entryAt(index);
		return answer != null && answer.layoutType != null ? answer.layoutType.byteValue() : 0;
	}

	/** The image bytes that the answer carries; null without an image. */
	public byte[] getImageBytes(int index) {
		// hasBytesAt is checked first, so getBytesAt is only called for items that carry bytes.
		return hasBytesAt(index) ? getBytesAt(index) : null;
	}

	public byte[] getData(int index) {
		return getImageBytes(index);
	}

	public Object getValue(int index) {
		return getAnswerValueText(index);
	}

	public Bitmap getPreview(int index) {
		byte[] bytes = getImageBytes(index);
		// BitmapFactory.decodeByteArray returns null for bytes that are not a decodable image.
		// Callers therefore get null both for a missing image and for an unreadable one.
		return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
