/*
 * A single text box used inside InputBoxGroup, which it reaches through three references: group
 * for focus moves, parentGroup for validation and valueChangeListener for change notices. Filling
 * the box to maxLength, or an ENTER key-up whose event has source 0, asks the group to move to the
 * next box. A backspace that deletes nothing asks the group to step back. Losing focus tells the
 * group, which validates once focus has left all its boxes. setValidationError stores the message
 * and swaps the background on the UI thread.
 */
package app.ui.field;

import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;

import app.ui.form.group.ItemClickListener;
import app.ui.form.group.Marker2;
import app.ui.form.group.ViewActionListener;
import app.ui.input.KeyboardUtils;
import image.header.StringUtils2;

/**
 * Single input box of an {@link InputBoxGroup}.
 */
public class InputBox extends ComposingEditText {

    public static final int DEFAULT_INDEX = 0;
    public int groupSize;
    public boolean required2;
    public int maxLength;
    public ViewActionListener group;
    public Marker2 parentGroup;

    public InputBox(Context context, byte boxType, int length, ViewActionListener iBoxes, ItemClickListener enteredInfoListener, Marker2 errorProvider) {
        super(context);
        this.validationType = boxType;
        this.maxLength = length;
        this.group = iBoxes;
        this.valueChangeListener = enteredInfoListener;
        this.parentGroup = errorProvider;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        // Move on once the box is full
        if(s.length() == maxLength) {
            group.onViewUpdated(this);
        }
    }

    @Override
    public void handleBlurValidation(boolean skipNotify) {
        ((InputBoxGroup) this.parentGroup).validate();
        if (!skipNotify && hasFocus() && notifyOnChange) {
            valueChangeListener.onItemClicked(this, null);
        }
    }

    @Override
    public void onBackspaceHandled() {}

    @Override
    public void onBackspaceNoop() {
        // Runs when backspace had nothing to delete. The group moves focus to the previous box if
        // this one is empty.
        group.onViewSelected(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The group is told before the parent's own focus handling runs.
        if(!hasFocus) {
            group.onViewRemoved(v);
        }
        super.onFocusChange(v, hasFocus);
    }

    /**
     * Handle ENTER key on hardware keyboard
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Specifically handle ENTER here
        if (handleEnterKey(keyCode, event)) {
            return true;
        }
        return super.onKey(v, keyCode, event);
    }

    /**
     * Handle ENTER key on hardware keyboard
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Specifically handle ENTER here
        if (handleEnterKey(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Both onKey and onKeyUp route here. Only the ENTER key-up is consumed; other keys and the
     * ENTER key-down fall through to the parent.
     */
    public final boolean handleEnterKey(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
            if(event.getSource() == 0) {
                // Events without an input source move to the next box
                group.onViewUpdated(this);
            } else {
                // Default handling for all other key events
                KeyboardUtils.handleKeyDismiss(this, event, keyHandler);
            }
            return true;
        }
        return false;
    }

    public void setValidationError(final String s) {
        errorText = s;
        // A null or blank message marks the box valid. The background swap is posted so that it
        // runs on the UI thread.
        valid = StringUtils2.isBlank(s);

        this.post(new Runnable() {
            @Override
            public void run() {
                setBackground(valid? validBackground: invalidBackground);
            }
        });
    }
}
