/*
 * Shows a multi-line text box for a field element and sends its text as an answer through the
 * screen listener. The text is sent when the box loses focus. For elements that watch their text,
 * it is also sent once typing pauses for 750 ms, using a delayed handler message. The constructor
 * picks the container: a nested one from ViewFactory with an 8-line box, or the screen itself. It
 * then adds the question text, a focus placeholder and the box. refresh rebinds the box, and
 * release drops any pending delayed send.
 */
package app.calendar.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;

import app.screen.base.BaseScreen;
import app.wire.survey.ScreenGroup;
import app.model.element.FieldElement;
import app.synevel.screen.SynevelScreen;
import app.ui.form.group.DismissListener;
import app.session.engine.StartupDelegate;
import app.layout.style.Metrics;
import app.wire.survey.AnswerResponse;
import app.ui.input.KeyboardUtils;
import app.ui.input.Size2;
import app.common.engine.core.content.event.listener.BarcodeInputListener;
import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.common.engine.core.content.event.listener.ScreenEventListener;
import image.header.view.ViewFactory;

public class FullTextScreenView extends BaseScreen implements BarcodeInputListener, ActionButtonListener
		, ScreenEventListener, TextWatcher, View.OnFocusChangeListener {
	/**
	 * Used as the message code for the delayed send. afterTextChanged, handleMessage and release
	 * must all use this same value.
	 */
	private final static int MAX_DEFAULT_STATE = 2;
	public final boolean watchText;
	public final FieldElement item;
	public ViewGroup container;
	public TextItemEditText textEdit;
	// Sends the text value when the delayed message arrives
	public final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Other message codes are ignored.
			if (msg.what == MAX_DEFAULT_STATE) {
				sendTextValue();
			}
		}
	};

	public FullTextScreenView(final View elementV, final ScreenGroup element, final boolean animate, final SynevelScreen calendarActivity
			, final DismissListener dismissListener, final StartupDelegate parentSpecificHandler) {
		super(elementV, element, animate, calendarActivity, dismissListener, parentSpecificHandler);
		this.item = (FieldElement) element;
		this.watchText = this.item.isTextWatched();
		if (hasSpecialLayout) {
			container = ViewFactory.createContainer(getContext());
			addView(container);
			addHeaderBar(item, container);
		} else {
			createHeaderBar(item);
			// -1, -1, 1 means MATCH_PARENT in both directions with weight 1, so the screen fills
			// the space left in its LinearLayout parent.
			setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1));
			setOrientation(VERTICAL);
			container = this;
		}
		addQuestionText(item.getQuestionText(), container);
		// A zero-sized focusable view placed before the text box, so the container has a focus
		// target other than textEdit.
		View view = new View(getContext());
		view.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		container.addView(view);

		Context context = getContext();

		Metrics colors = item.getColors();
		TextItemEditText textView = new TextItemEditText(context);
		// Hidden elements skip configure; they still get the binding and listeners below.
		if (item.isVisible()) {
			textView.configure((byte) 0, item.getFormatType(), false, item.isEnabled()
					, false, -1, item.getMinLength(), item.getOrientation(), item.getAlign(), item.isTextWatched(), null, item.getColors(), item.getDimensions(), item.getValidationPattern()
			, item.getErrorMessage(), false, item.getInputFilter());
		}
		textView.setSingleLine(false);
		textView.setSelectAllOnFocus(true);
		textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ViewFactory.bindTextItem(textView, item, colors);
		textEdit = textView;
		textEdit.setOnFocusChangeListener(this);
		textEdit.setOnKeyListener(new KeyEnterListener(this));
		// Only watched elements send while typing; the others send only when focus leaves the box.
		if (watchText) {
			textEdit.addTextChangedListener(this);
		}
		if (hasSpecialLayout) {
			textEdit.setLines(8);
		}
		container.addView(textEdit);

		textEdit.setVisibility(item.isVisible() ? View.VISIBLE
				: View.GONE);
		// Rebinds the box and sets its visibility, so refresh can also be called later after the
		// element changes.
		refresh();
		setContentDescription("FullTextScreenView");
	}

	@Override
	public boolean handleBack(boolean isTouch) {
		return true;
	}

	@Override
	public boolean hasFooter() {
		return true;
	}

	@Override
	public boolean isScrollable() {
		// The screen reports itself as scrollable only while the text box holds focus.
		return (textEdit!=null) && textEdit.isFocused();
    }

	@Override
	public void onPrepare() {
	}

	@Override
	public void onResumeScreen() {
	}

	@Override
	public void onHide() {
	}

	@Override
	public void refresh() {
		ViewFactory.bindTextItem(textEdit, item, item.getColors());
		textEdit.setVisibility(item.isVisible() 
				? View.VISIBLE
				: View.GONE);
	}

	@Override
	public void release() {
		handler.removeMessages(MAX_DEFAULT_STATE);
	}

	@Override
	public void requestInitialFocus() {
		// Focus moves to the box only when the input mode is 1; other modes leave focus where it
		// is.
		if(KeyboardUtils.getInputMode(getContext()) == 1) {
			textEdit.requestFocus();
		}
	}

	/**
	 * Builds the answer from the element's key, its client key and the current text, then queues
	 * it on the shared listener. Both the delayed message and focus loss call this.
	 */
	public final void sendTextValue() {
		AnswerResponse response = new AnswerResponse(item.getKey(), item.getClientKey(), textEdit.getText().toString());
		this.listener.enqueue(createMenuItem(item.getMenuType(), response));
	}

	@Override
	public void applyLayout(Size2 wh) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Debounce: each edit cancels the pending send and schedules a new one 750 ms later. For
		// example, edits at 0, 300 and 600 ms give a single send at about 1350 ms.
		handler.removeMessages(MAX_DEFAULT_STATE);
		Message message = Message.obtain(handler, MAX_DEFAULT_STATE);
		handler.sendMessageDelayed(message, 750);
	}

	@Override
	public void clearFocus() {
		if (!item.isVisible() || textEdit == null || !textEdit.hasFocus()) {
			return;
		}
		textEdit.clearFocus();
	}

	@Override
	public Object getEventData() {
		// Data exists only while a visible box has focus; otherwise this returns null.
		if (!item.isVisible() || textEdit == null || !textEdit.hasFocus()) {
			return null;
		}
		return new AnswerResponse(item.getKey(), item.getClientKey(), textEdit.getText().toString());
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Focus changes on other views, and focus gained on the box, do nothing here.
		if (!hasFocus && view.equals(textEdit)) {
			KeyboardUtils.hideCurrentKeyboard();
			sendTextValue();
		}
	}

}
