/*
 * Answer list screen that keeps a selection and also serves the lookups of label, composite, media
 * and button elements. splitAnswers passes the codes 68 and 72 to partitionAnswers and, when
 * hasRangeType is set, indexes, sorts and re-indexes the kept answers. For question type 17 the
 * screen places answers itself: getAnswerDimensions derives x, y and width from each answer, and
 * getAnswerMaxWidth and getAxis build on it. The screen counts as finished once hasTrigger is
 * true. setAnswerSelected, getCurrentAnswer and getAnswerHandles work on the selection, while the
 * element lookups at the end read answerTable.items by index.
 */
package screen.metaio.edit;

import app.session.engine.RequestConfig;
import app.dns.reply.Question;
import app.session.SessionContext;
import app.dataaccess.DataAccessManager;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.NavigationAnswer;
import synevel.state.CycleState;
import app.quiz.answers.AnswerList;
import app.controller.state.ControllerStateSynevelQuestion;
import app.layout.style.Orientation;
import app.model.element.ButtonElement;
import app.model.element.CompositeElement;
import app.model.element.LabelElement;
import app.model.element.MediaElement;
import app.util.ByteUtils;
import image.header.StringUtils2;

import java.util.Enumeration;

public class MetaioEditScreen extends AnswerList implements LabelElement, CompositeElement, MediaElement, ButtonElement {

	public MetaioEditScreen(int screenGroupId, boolean createFresh, SessionContext sctx, RequestConfig reqConfig, CycleState cycleState, Question question, DataAccessManager dam, ControllerStateSynevelQuestion stateMachineContext) {
		super(screenGroupId, createFresh, sctx, reqConfig, cycleState, question, dam, stateMachineContext);
	}

	@Override
	public void onScreenEnter() {
		clearSelection2();
	}

	@Override
	public AnswerKey buildAnswer(app.dns.reply.Answer editItem) {
		return createReplyForAnswer(editItem);
	}

	@Override
	public void resetAnswerState(boolean partialInit) {
		// A full reset turns the last selected link into a pending selection built from its
		// prepared answer with flag false; a partial reset leaves the pending selection as it is.
		if (!partialInit) {
			NavigationAnswer lastSelected = this.selectedLink;
			this.pendingSelection = lastSelected != null ? new NavigationAnswer(lastSelected.preparedAnswer, false) : null;
		}
	}

	@Override
	public Answer[][] splitAnswers(Enumeration editItems) {
		Answer[][] result = partitionAnswers(editItems, new short[] { 68, 72 });
		Answer[] answers = result[1];

		// indexAnswers runs on the unsorted array and again on the sorted one, so the last
		// indexing follows the sorted order.
		if (hasRangeType) {
			indexAnswers(answers);
			Answer[] sorted = sortAnswers(answers);
			indexAnswers(sorted);
			return new Answer[][] { result[0], sorted, result[2] };
		}

		return new Answer[][] { result[0], answers, result[2] };
	}

	@Override
	public int getAnswerMaxWidth(int index) {
		if (questionType == 17) {
			// Element 2 of the computed dimensions is the width.
			return getAnswerDimensions(index)[2];
		}

		return super.getAnswerMaxWidth(index);
	}

	@Override
	public void removeAnswerInternal(short answerId, String clientKey) throws Exception {
		removeAnswer2(answerId, clientKey);
	}

	@Override
	public AnswerKey[] getAnswerHandles() {
		return getSelectedKeys();
	}

	@Override
	public Orientation getAxis(int index) {
		Orientation result = super.getAxis(index);
		// Only unselected type-17 answers take their style colour, which is written into the
		// Orientation the superclass returned.
		if (questionType == 17 && isAnswerSelected(index) == false) {
			result.color = getAnswerStyleFor(index).color;
		}

		return result;
	}

	@Override
	public boolean setAnswerSelected(short answerId, String clientKey, boolean isSelected) {
		// Returns false when no answer matches both the id and the client key; otherwise the flag
		// is stored and the answer is refreshed and marked changed.
		Answer answer = answerTable.findAnswer(answerId, clientKey);
		if (answer == null) {
			return false;
		}

		answer.selected = isSelected;
		updateAnswer(answer);
		markAnswerChanged(answer);

		return true;
	}

	@Override
	public Answer getCurrentAnswer() {
		return getSelectedAnswer();
	}

	@Override
	public boolean isAnswerSelectable(int answerIndex) {
		Answer[] answers = this.answerTable.answers;
		Answer answer = answerIndex >= answers.length ? null : answers[answerIndex];
		// Selectable when not yet selected, or when selected but with neither xPos nor xFallback;
		// e.g. a selected answer with xPos 10 can't be chosen again, and an index past the end is
		// selectable only if it isn't selected.
		return (isAnswerSelected(answerIndex) == false) || ((answer != null) && ((answer.xPos == null) && (answer.xFallback == null)));
	}

	@Override
	public boolean isFinished() {
		return hasTrigger();
	}

	@Override
	public int[] getAnswerDimensions(int answerIndex) {
		if (questionType == 17) {
			Answer[] answers = this.answerTable.answers;
			Answer answer = answerIndex >= answers.length ? null : answers[answerIndex];

			int defaultAnswerItemY = getDefaultAnswerItemY();
			int defaultAnswerItemWidth = getDefaultAnswerItemSize();
			int defaultAnswerItemHeight = getDefaultAnswerItemSize();

			int answerItemX;
			Integer xPos;

			// x comes from xPos, else from xFallback, else from the default item Y value, which is
			// also the default handed to toPixels.
			if ((answer != null) && (xPos = answer.xPos) != null) {
				answerItemX = ByteUtils.toPixels(xPos, this.pxUnits, defaultAnswerItemY);
			} else {
				answerItemX = defaultAnswerItemY;
				if ((answer != null) && ((xPos = answer.xFallback) != null)) {
					answerItemX = ByteUtils.toPixels(xPos, this.pxUnits, defaultAnswerItemY);
				}
			}

			// Width and y fall back to the default item size both inside toPixels and when the
			// index is past the end of the answers.
			int width = answer != null ? ByteUtils.toPixels(answer.width, this.pxUnits, defaultAnswerItemWidth) : defaultAnswerItemWidth;
			int yPos = answer != null ? ByteUtils.toPixels(answer.yPos, this.pxUnits, defaultAnswerItemHeight) : defaultAnswerItemHeight;

			return new int[] { answerItemX, yPos, width };
		}

		return super.getAnswerDimensions(answerIndex);
	}

	@Override
	public boolean isInitialized() {
		// Initialized exactly while canAddAnswer holds.
		return canAddAnswer();
	}

	@Override
	public void setAnswers(app.dns.reply.Answer[] answers) {
		addAnswers(answers);
	}

	@Override
	public void updateAnswer(AnswerKey key) {
		super.updateAnswer(key);
	}

	@Override
	public void applyAnswer(Answer answer, AnswerKey key) {
		updateAnswerState(answer, state.isReplaying());
	}

	@Override
	public void initScreen() {
	}

	@Override
	public boolean isMultiScreen() {
		return true;
	}

	@Override
	public boolean hasPendingSync() {
		return false;
	}

	@Override
	public boolean hasUniqueAnswers() {
		return true;
	}

	@Override
	public boolean isSyncEnabled() {
		return true;
	}

	@Override
	public void releaseResources() {
	}

	// The menu views' lookups (types 6 and 18): answers by index, their groups, and the search.

	private Answer entryAt(int index) {
		// Reads answerTable.items, not answerTable.answers used by the layout methods above, and
		// yields null past the end.
		Answer[] items = this.answerTable.items;
		return index >= items.length ? null : items[index];
	}

	/** The screen that a chosen answer goes back to. */
	public int getElementId() {
		return getScreenId();
	}

	public short getAnswer(int index) {
		return getAnswerValueId(index);
	}

	/**
	 * Returns the same value id as getAnswer.
	 */
	public short getQuestionId(int index) {
		return getAnswerValueId(index);
	}

	public String getAnswerId(int index) {
		Answer answer = entryAt(index);
		return answer != null ? answer.clientKey : null;
	}

	public String getAnswerText(int index) {
		return StringUtils2.substituteValues(this.valueMap, getAnswerTextFor(index));
	}

	/** The answer's kind; 9 is a separator. */
	public byte getElementType(int index) {
		return getAnswerType(index);
	}

	/** A group's defining answer stands for its group and is not bound as a button. */
	public boolean isDeferredItem(int index) {
		return isPrimaryAnswer(index);
	}

	/** A member of a group waits for its group to be laid out. */
	public boolean isPendingItem(int index) {
		return isAnswerGroupMember(index);
	}

	public byte getItemFlag(int index) {
		return getGroupCategory(index);
	}

	/**
	 * Same group category as getItemFlag.
	 */
	public byte getGroupId(int index) {
		return getGroupCategory(index);
	}

	public boolean isEditable(int index) {
		// Same check as isPendingItem and isGroupItem.
		return isAnswerGroupMember(index);
	}

	public boolean isLocked(int index) {
		Answer answer = entryAt(index);
		return answer != null && answer.locked;
	}

	public boolean getSearchOptions() {
		return this.question.isSearchable();
	}

	public boolean isSearchEnabled() {
		// Same result as getSearchOptions.
		return getSearchOptions();
	}

	/** The search text that was typed over the answers; null when none was. */
	public String getSearchText() {
		return this.sortField;
	}

	public byte getSeverity(int index) {
		Answer answer = entryAt(index);
		// Severity and rank below are 0 for an index past the end of the items.
		return answer != null ? answer.status : 0;
	}

	public int getRank(int index) {
		Answer answer = entryAt(index);
		return answer != null ? answer.order : 0;
	}

	/** The members of the answer's group. */
	public int[] getIndices(int index) {
		// The answer's group category is the key for getIndexes.
		return getIndexes(getGroupId(index));
	}

	// Horizontal groups (TaggedGroupContainer): a group's defining answer lays out its members.

	public boolean isGroupLayout(int index) {
		return isPrimaryAnswer(index);
	}

	public boolean isGroupItem(int index) {
		return isAnswerGroupMember(index);
	}

	public byte getGroupAlignment(byte group) {
		// A group's alignment comes from its defining answer in secondaryIndex; 0 when none is
		// found.
		Answer definer = lookupAnswer(secondaryIndex, group);
		return definer != null ? definer.align : 0;
	}

	public byte getGroupSpacing(byte group) {
		return getSpacing(group);
	}

	public byte getBorderStyle(int index) {
		return getStyle(index);
	}

	public boolean hasBorder(int index) {
		// Any non-zero border style counts as a border.
		return getBorderStyle(index) != 0;
	}

	public int getBorderColor(int index) {
		return getColor(index);
	}

	public byte getDefaultKind() {
		return questionType;
	}

	/** The members of the answer's primary group. */
	public int[] getSlots(int index) {
		Answer answer = entryAt(index);
		// An index past the end of the items yields an empty array.
		return answer != null ? getGroupItems(answer.primaryGroup) : new int[0];
	}
}
