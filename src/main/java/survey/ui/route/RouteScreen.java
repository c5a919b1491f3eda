/*
 * Runs an answer list screen laid out over a source image, with each item placed by number fields
 * of its answer text. initScreen must run first: it sets routeEnabled when the question type is
 * 13, and every later method branches on that flag. In route mode answers are updated individually
 * and kept unique, and type 72 answers join type 68 in the partition. Otherwise a single answer is
 * selected, and the first answer is selected again after a removal, a reset or a release. The
 * getters at the end feed the image menu from the answer at each index.
 */
package survey.ui.route;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import app.layout.style.Insets;
import app.layout.style.Orientation;
import app.util.ByteUtils;
import image.header.StringUtils2;
import app.session.SessionContext;
import app.dataaccess.DataAccessManager;
import app.session.engine.RequestConfig;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.CycleState;
import synevel.state.NavigationAnswer;
import app.dns.reply.Question;
import app.controller.state.ControllerStateSynevelQuestion;
import app.model.element.FormElement;
import app.quiz.answers.AnswerList;

import java.util.Enumeration;

public class RouteScreen extends AnswerList implements FormElement {

	/**
	 * Set only by initScreen, so it stays false until that call.
	 */
	public boolean routeEnabled;

	public RouteScreen(final int id, final boolean repeatable, final SessionContext context, final RequestConfig config, final CycleState cycle, final Question child, final DataAccessManager access, final ControllerStateSynevelQuestion warn) {
		super(id, repeatable, context, config, cycle, child, access, warn);
	}
	
	@Override
	public void onScreenEnter() {
		// Only route mode clears the selection on entry.
		if (this.routeEnabled) {
			this.clearSelection2();
		}
	}
	
	@Override
	public boolean isInitialized() {
		return false;
	}

	@Override
	public boolean isMultiScreen() {
		return false;
	}

	@Override
	public AnswerKey buildAnswer(final app.dns.reply.Answer child) {
		return this.createReplyForAnswer(child);
	}

	@Override
	public void initScreen() {
		this.routeEnabled = this.questionType == 13;
	}

	@Override
	public void resetAnswerState(final boolean clear) {
		// In route mode a non-clearing reset copies the selected link's answer into
		// pendingSelection, or sets it to null, and a clearing reset changes nothing; outside
		// route mode the first answer is selected.
		if (this.routeEnabled) {
			if (!clear) {
				NavigationAnswer link = this.selectedLink;
				
				if (link == null) {
					this.pendingSelection = null;
				}
				else {
					this.pendingSelection = new NavigationAnswer(link.preparedAnswer, false);
				}	
			}
		}
		else {
			this.selectFirstAnswer();
		}
	}

	@Override
	public Answer[][] splitAnswers(final Enumeration answers) {
		final short[] types;
		
		// Type 72 answers are partitioned only in route mode; type 68 answers always are.
		if (this.routeEnabled) {
			types = new short[]{68, 72};
		}
		else {
			types = new short[]{68};
		}
		
		return this.partitionAnswers(answers, types);
	}

	@Override
	public int getItemX(final int index) {
		final Answer[] items = this.answerTable.items;
		final Answer answer = index >= items.length ? null : items[index];
		
		// X is number field 0 of the answer text and Y, in getItemY, is field 1; an out-of-range
		// index passes a null answer.
		return ByteUtils.getAnswerNumber(0, answer, this.valueMap, 9999);
	}

	@Override
	public void removeAnswerInternal(final short code, final String value) throws Exception {
		this.removeAnswer2(code, value);
		// Outside route mode a removal selects the first answer again, so one answer stays
		// selected.
		if (!this.routeEnabled) {
			this.selectFirstAnswer();
		}
	}

	@Override
	public boolean hasPendingSync() {
		return true;
	}

	@Override
	public boolean isSyncEnabled() {
		return true;
	}

	@Override
	public byte getSelectionMode() {
		return this.settings.selectionIndicatorStyle562;
	}

	@Override
	public AnswerKey[] getAnswerHandles() {
		return this.getSelectedKeys();
	}

	@Override
	public int getBorderRadius() {
		return this.deviceContext.stateManager.styleDefaults.getLimit(26);
	}
	
	@Override
	public boolean isCaptionShown() {
		// A caption is shown only for question type 7, and then only when
		// imageSelectScreenSelectionInfo is set.
		return this.questionType == 7 ? this.settings.imageSelectScreenSelectionInfo : false;
	}

	@Override
	public void releaseResources() {
		// Outside route mode the selected answer's data is cleared, the link is dropped and the
		// first answer is selected again; route mode keeps its selections.
		if (!this.routeEnabled) {
			final NavigationAnswer link = this.selectedLink;
			
			if (link != null) {
				this.clearAnswerData(link.preparedAnswer, true, false);
				this.selectedLink = null;
			}
			
			this.selectFirstAnswer();
		}	
	}

	public boolean setAnswerSelected(final short kind, final String value, final boolean select) {
		// Returns false when no answer matches the kind and value; otherwise the flag is set, and
		// the answer is updated in route mode or selected in single mode before being marked as
		// changed.
		final Answer answer = this.answerTable.findAnswer(kind, value);
		
		if (answer == null) {
			return false;
		}
		
		answer.selected = select;
		
		if (this.routeEnabled) {
			this.updateAnswer(answer);
		}
		else {
			this.selectAnswer(answer);
		}
		
		this.markAnswerChanged(answer);
		
		return true;
	}

	@Override
	public Answer getCurrentAnswer() {
		return this.getSelectedAnswer();
	}

	public byte getDisplayType() {
		return this.settings.displayType;
	}

	@Override
	public int getItemY(final int index) {
		final Answer[] items = this.answerTable.items;
		final Answer answer = index >= items.length ? null : items[index];
		
		return ByteUtils.getAnswerNumber(1, answer, this.valueMap, 9999);
	}

	@Override
	public boolean isFinished() {
		return this.hasTrigger();
	}

	@Override
	public void setAnswers(final app.dns.reply.Answer[] answers) {
		this.addAnswers(answers);
	}

	@Override
	public boolean hasUniqueAnswers() {
		return this.routeEnabled;
	}

	@Override
	public void onAnswerChanged(final AnswerKey key) {
		// Route mode updates the answer in place; otherwise the answer becomes the single
		// selection.
		if (this.routeEnabled) {
			this.updateAnswer(key);
		}
		else {
			this.selectAnswer(key);
		}
	}

	@Override
	public void applyAnswer(final Answer copy, final AnswerKey key) {
		if (this.routeEnabled) {
			// In route mode the copy's state is updated, with the state's replaying flag passed
			// along; otherwise listeners are notified of the change.
			this.updateAnswerState(copy, this.state.isReplaying());
		}
		else {
			this.notifyAnswerChanged(copy, key);
		}
	}

	// The image menu's per-item lookups, read from the answer at the index.

	public short getItemId(final int index) {
		return this.getAnswerValueId(index);
	}

	public String getItemValue(final int index) {
		final Answer[] items = this.answerTable.items;
		// An out-of-range index gives a null value; getMenuType gives 0 for one.
		return index >= items.length ? null : items[index].clientKey;
	}

	public String getItemText(final int index) {
		return StringUtils2.substituteValues(this.valueMap, this.getAnswerTextFor(index));
	}

	public String getItemLabel(final int index) {
		return StringUtils2.substituteValues(this.valueMap, this.getAnswerLabel(index));
	}

	public Insets getItemMargins(final int index) {
		return this.getMargins(index);
	}

	public Insets getItemPadding(final int index) {
		return this.getAnswerPadding(index);
	}

	public Orientation getItemOrientation(final int index) {
		return this.getAnswerStyleFor(index);
	}

	public byte getItemAlign(final int index) {
		final Answer[] items = this.answerTable.items;
		final Answer answer = index >= items.length ? null : items[index];
		// An answer with no alignment, or an out-of-range index, gives 0.
		return answer != null && answer.alignment != null ? answer.alignment.byteValue() : 0;
	}

	public boolean isItemSelected(final int index) {
		return this.isAnswerSelected(index);
	}

	public byte getMenuType(final int index) {
		final Answer[] items = this.answerTable.items;
		return index >= items.length ? 0 : items[index].actionValue;
	}

	/** The item's picture: the image bytes that its answer carries; null without one. */
	public Bitmap getBitmap(final int index) {
		final byte[] bytes = this.getBytesAt(index);
		return bytes == null || bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/** The screen that the chosen item's answer goes back to. */
	public int getResponseIndex() {
		return this.getScreenId();
	}

	/** The label above the image: the question's hint. */
	public String getLabel() {
		return StringUtils2.substituteValues(this.valueMap, this.question.hint);
	}

	/** The item frames are as high as they are wide. */
	public int getBorderHeight() {
		return this.getBorderWidth();
	}

	/** The picture that the items lie on: the image bytes of the type 68 answer; null without one. */
	public Bitmap getSourceImage() {
		final Answer image = this.answerTable.findByType((byte) 68);
		final byte[] bytes = image != null ? image.payload : null;
		return bytes == null || bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/** The item grid keeps its own height, unless the question scales its screen. */
	public boolean isWrappingContent() {
		return !this.isScrollable();
	}
}
