/*
 * Applies keyboard composition straight into the editable text one character at a time, instead of
 * leaving an underlined composing region, through a custom BaseInputConnection. Each longer
 * composing string inserts only its newest character and records the whole string in
 * composingBuffer; each shorter one deletes the character before the cursor. commitText then uses
 * those snapshots to replace the characters already typed with the committed text. The buffer,
 * lastComposingText and the flags are shared between the connection callbacks and the selection,
 * focus and key handlers, which reset them when the cursor jumps or focus leaves.
 */
package app.ui.field;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import image.header.StringUtils2;

import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;

import java.util.ArrayList;
import java.util.List;

public class ComposingEditText extends TextItemEditText implements View.OnFocusChangeListener {
    public String className = this.getClass().getName();
    /**
     * Stored input type, reported to the keyboard in onCreateInputConnection and re-applied by
     * onSelectionChanged to reset it; starts as TYPE_NULL.
     */
    public int inputTypeValue = InputType.TYPE_NULL;
    /**
     * Stored IME options reported to the keyboard; setImeOptions always adds the no-extract-UI
     * flag to whatever it stores.
     */
    public int imeOptionsValue = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT;

    /**
     * One entry per growing composing update, holding the full composing string at that step;
     * commitText reads the next-to-last entry to size the replacement. Example: composing 'h' then
     * 'he' leaves ['h', 'he'].
     */
    public List<String> composingBuffer = new ArrayList<String>();
    public BaseInputConnection composingConnection = null;
    /**
     * Composing string from the previous setComposingText call, compared with the new one to tell
     * typing (longer) from deletion (shorter); emptied on commit, focus loss and cursor jumps.
     */
    public String lastComposingText = "";

    /**
     * Cleared by commitCorrection so the following commitText drops its text; set again by
     * finishComposingText or by a changed composing string.
     */
    public boolean committable = true;
    /**
     * Cursor offset the composition expects; onSelectionChanged compares the new selection end
     * against it to detect the user moving the cursor.
     */
    public int cursorPosition = 0;
    /**
     * Gates onSelectionChanged; set by setComposingText and finishComposingText, cleared by
     * commitText.
     */
    public boolean composing = false;
    /**
     * True while the latest composing change was shorter, which lets onSelectionChanged accept the
     * one-step cursor move a deletion causes.
     */
    public boolean deleting = false;
    /**
     * Once true, sendKeyEvent drops most keys while the buffer holds entries; only setInputType
     * resets it.
     */
    public boolean hasComposed = false;

    public ComposingEditText(Context context) {
        super(context);

        // The view listens to its own focus changes so composition state is dropped when focus
        // leaves.
        this.setOnFocusChangeListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // A non-empty selection, in either direction, is collapsed to its end point before the
        // text changes.
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        int selectionSize = Math.abs(selectionEnd - selectionStart);

        if (selectionSize > 0) {
            // clear selection
            Selection.setSelection(getText(), selectionEnd);
        }
    }

    public void handleBackspace() {
        // Offset of the character before the cursor; a negative end (no selection) is clamped to 0
        // first, so the result is at least -1. Example: cursor at 4 gives 3, cursor at 0 gives -1.
        int minPos = Math.max(getSelectionEnd(), 0) - 1;
        if (minPos >= 0) {
            KeyEvent backEventDown = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
            // Calling super.onKeyUp skips this class's own onKeyUp, so its start-of-text check is
            // not repeated; the subclass hook runs afterwards.
            super.onKeyUp(backEventDown.getKeyCode(), backEventDown );

            onBackspaceHandled();

        } else {
            clearSelectionOrChar();
        }
    }

    /**
     * When the end lies at least one character after the start, the whole field is set to empty
     * text, not just the selected range; otherwise the onBackspaceNoop hook runs.
     */
    public final void clearSelectionOrChar() {
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();

        int selectionSize = selectionEnd - selectionStart;
        if (selectionSize > 0) {
            // clear selection
            String newText = "";
            this.setText(newText);

        } else {
            // nothing to delete
            onBackspaceNoop();
        }
    }

    /**
     * Empty hooks for subclasses: the first runs after a backspace is forwarded, the second when
     * there is nothing to delete.
     */
    public void onBackspaceHandled() {}
    public void onBackspaceNoop() {}

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // A new connection is built on every call and kept in composingConnection; it is created
        // with fullEditor false, and its overrides write into getText() directly.
        this.composingConnection = new BaseInputConnection(this, false) {
            @Override
            public boolean commitCorrection(CorrectionInfo correctionInfo) {
                // Makes the next commitText discard its text instead of inserting it.
                committable = false;
                return super.commitCorrection(correctionInfo);
            }

            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                composing = false;
                lastComposingText = "";
                // After a correction the committed text is not inserted; the buffer is emptied and
                // the call still reports success.
                if (!committable) {
                    composingBuffer.clear();
                    return true;
                }

                if (text.toString().length() > 0) {
                    try {
                        int cursor = Math.max(getSelectionStart(), 0);

                        // Two or more snapshots mean setComposingText has already placed the
                        // characters one by one before the cursor.
                        if (composingBuffer.size() > 1) {
                            if (text.toString().trim().isEmpty()) {
                                getText().replace(cursor, cursor, " ");
                            } else {
                                // Replacement length is the next-to-last snapshot plus one
                                // character. Example: buffer ['h', 'he'] and commit 'hey' give 'h'
                                // + 'y', length 2, so the two typed characters before the cursor
                                // become 'hey'.
                                String complocalText = composingBuffer.get(composingBuffer.size() - 2) + text.charAt(text.length() - 1);
                                getText().replace(cursor - complocalText.length(), cursor, text);
                            }

                            composingBuffer.clear();
                            return true;

                        } else if (composingBuffer.size() == 1) {
                            // With a single snapshot only the one character before the cursor is
                            // replaced.
                            getText().replace(cursor - 1, cursor, text);

                            composingBuffer.clear();
                            return true;
                        }

                    } catch (Exception e) {
                        // Failures are logged and control falls through to the default commitText
                        // at the end.
                        StringUtils2.logError(e, StringUtils2.newBuilder("Exception in commitText: "), className);
                    }

                } else if (!getText().toString().isEmpty()) {
                    // An empty commit on a non-empty field removes the character before the cursor
                    // and drops the newest snapshot, and the default commit is skipped.
                    int cursor = Math.max(getSelectionStart(), 0);
                    cursorPosition = cursor - 1;
                    getText().replace(cursorPosition, cursor, text);
                    if (composingBuffer.size() > 0) {
                        composingBuffer.remove(composingBuffer.size() - 1);
                    }

                    return true;
                }

                // Reached when the buffer is empty, after a caught exception, or for an empty
                // commit on an empty field.
                return super.commitText(text, newCursorPosition);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // The keyboard's delete request is first turned into a backspace on this view,
                // then the default deletion runs with the keyboard's lengths.
                handleBackspace();

                return super.deleteSurroundingText(beforeLength, afterLength);
            }

            @Override
            public boolean finishComposingText() {
                // Finishing forgets the snapshots and re-enables commits; composing stays true so
                // selection tracking remains active.
                if (composingBuffer != null && composingBuffer.size() > 0) {
                    composingBuffer.clear();
                }

                composing = true;
                committable = true;

                return super.finishComposingText();
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                int keyCode = event.getKeyCode();

                // keys outside tab..delete are dropped after composing while the buffer is not empty
                if ((keyCode <= 60 || keyCode >= 68)
                        && hasComposed && (composingBuffer == null || composingBuffer.size() != 0)) {
                    return false;
                }
                // A key that gets through empties the buffer, so a later commitText no longer
                // replaces earlier typed characters. Codes 61 to 67 (TAB through DEL, including
                // SPACE and ENTER) are never dropped.
                composingBuffer.clear();

                return super.sendKeyEvent(event);
            }

            @Override
            public boolean setComposingText(CharSequence composing, int newCursorPosition) {
                // These fields are updated even when the composing string turns out unchanged
                // below.
                hasComposed = true;

                cursorPosition = getSelectionEnd();
                ComposingEditText.this.composing = true;

                String newComposingText = composing.toString();
                if (newComposingText.equals(lastComposingText)) {
                    // same composing text, nothing to do
                    return true;
                }

                committable = true;
                if (composing.length() < lastComposingText.length()) {
                    // probably backspace
                    lastComposingText = composing.toString();
                    try {
                        if (composing.length() > 0) {
                            // The newest snapshot is dropped; with an empty buffer the new string
                            // minus its last character is recorded instead. Example: 'hel'
                            // shrinking to 'he' with an empty buffer adds 'h'.
                            if (composingBuffer.size() > 0) {
                                if (composingBuffer.size() > 0) {
                                    composingBuffer.remove(composingBuffer.size() - 1);
                                }
                            } else {
                                composingBuffer.add(composing.toString().substring(0, composing.length() - 1));
                            }
                        }

                        // Removes the range from one before the selection start to the selection
                        // end; min and max keep it ordered. Example: cursor at 5 removes 4 to 5.
                        int selStart = Math.max(getSelectionStart(), 0) - 1;
                        int selEnd = Math.max(getSelectionEnd(), 0);

                        deleting = true;
                        getText().replace(Math.min(selStart, selEnd), Math.max(selStart, selEnd), "");

                    } catch (Exception e) {
                        StringUtils2.logError(e, StringUtils2.newBuilder("Exception in setComposingText: "), className);
                    }

                    return true;

                } else {
                    deleting = false;
                    if (composing.length() > 0) {
                        lastComposingText = composing.toString();

                        // Only the newest character of the composing string is inserted, replacing
                        // any selection; earlier characters were inserted by previous calls.
                        newComposingText = Character.toString(composing.charAt(composing.length() - 1));

                        int selStart = Math.max(getSelectionStart(), 0);
                        int selEnd = Math.max(getSelectionEnd(), 0);

                        // Moves the expected cursor one step so the selection change from this
                        // insertion is not taken for a cursor jump.
                        cursorPosition++;
                        getText().replace(Math.min(selStart, selEnd), Math.max(selStart, selEnd), newComposingText);

                        composingBuffer.add(composing.toString());
                    }

                    String newText = "";
                    // The keyboard is given an empty composing region, because the characters
                    // already sit in the text as ordinary content.
                    return super.setComposingText(newText, newCursorPosition);
                }
            }
        };

        outAttrs.actionLabel = null;
        // Values stored by setInputType and setImeOptions are reported to the keyboard, with no
        // action label.
        outAttrs.inputType = inputTypeValue;
        outAttrs.imeOptions = imeOptionsValue;

        return this.composingConnection;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);

        // Losing focus drops the composition history, so the next composing string is compared
        // against empty.
        if (!hasFocus) {
            this.lastComposingText = "";
            composingBuffer.clear();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // getSelectionEnd() - 1 < 0 holds with the cursor at offset 0 or with no selection.
        if (keyCode == KeyEvent.KEYCODE_DEL && getSelectionEnd() - 1 < 0) {
            // delete key at the start of the text
            clearSelectionOrChar();
        }

        return super.onKeyUp(keyCode, keyEvent);
    }

    @Override
    public void onSelectionChanged(int start, int end) {
        // While composing, the buffer is discarded and the keyboard reset when the new end differs
        // from cursorPosition outside a deletion, is more than one away from it, or the selection
        // spans more than one character. Example: cursorPosition 5 and new end 8 trigger a reset.
        if (this.composing) {
            int selectionStart = getSelectionStart();
            int selectionEnd = getSelectionEnd();
            if (cursorPosition != end && !deleting
                    || !deleting && cursorPosition != end
                    || Math.abs(cursorPosition - end) > 1
                    || Math.abs(selectionEnd - selectionStart) > 1) {
                lastComposingText = "";
                // The reset calls super.setInputType, bypassing this class's override, so
                // hasComposed and inputTypeValue keep their values.
                composingBuffer.clear();
                // reset virtual keyboard
                super.setInputType(inputTypeValue);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public void setImeOptions(int imeOptions) {
        // The no-extract-UI flag is always forced on before the value is stored and applied.
        imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        this.imeOptionsValue = imeOptions;
        super.setImeOptions(imeOptions);
    }

    @Override
    public void setInputType(int type) {
        // A new input type starts a fresh session in which sendKeyEvent no longer filters keys.
        hasComposed = false;
        this.inputTypeValue = type;
        super.setInputType(type);
    }

}
