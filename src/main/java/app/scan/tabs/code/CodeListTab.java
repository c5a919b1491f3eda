/*
 * Exposes a photo screen's first answer to an ImageElement view. It reads the answer's path from
 * getAnswerValueText(0) and its bytes from the answer's extra field, along with its key, client
 * key and margins. getImageBitmap decodes those bytes with Android's BitmapFactory. Editability
 * and locking both come from isFrozen, and getOption routes index 3 to the question's optString1
 * and every other index to getFlag.
 */
package app.scan.tabs.code;

import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.model.element.ImageElement;
import synevel.state.Answer;
import synevel.state.CycleState;
import app.scan.tabs.ScanTab;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import app.wire.survey.AnswerResponse;

public class CodeListTab extends ScanTab implements ImageElement {

    public CodeListTab(int index, boolean enabled, SessionContext sessionContext, RequestConfig requestConfig, CycleState cycleState, Question question, DataAccessManager dataAccessManager, ControllerStateSynevelQuestion controllerState) {
        super(index, enabled, sessionContext, requestConfig, cycleState, question, dataAccessManager, controllerState);
    }

    @Override
    public Object getCurrentValue() {
        return this.getSelectedText();
    }

    @Override
    public boolean validateAnswer(AnswerResponse response, Answer answer) {
        return true;
    }

    // The photo of the screen (10 camera, 33 gallery): the first answer holds its path and bytes.

    public byte getImageType() {
        return this.getScreenType();
    }

    /** Option 3 is the orientation that the camera takes; the others are the question's flags. */
    public Object getOption(int index) {
        // Only index 3 reads optString1; any other index, including out-of-range ones, goes to
        // getFlag.
        return index == 3 ? this.question.optString1 : this.getFlag(index);
    }

    public boolean isEditable() {
        return !this.isFrozen();
    }

    public boolean isLocked() {
        return this.isFrozen();
    }

    public boolean isAvailable() {
        // Visibility follows this as well, so the view shows only once an answer exists.
        return this.getAnswerCount() > 0;
    }

    public boolean isVisible() {
        return this.isAvailable();
    }

    /** The answer goes straight back (sendAnswerResponse) unless the question selects. */
    public boolean isDirect() {
        // Only selectMode 0 counts as direct; any other value does not.
        return this.question.selectMode == 0;
    }

    public byte getMenuType() {
        Answer answer = this.getFirstAnswer();
        // Without a first answer the menu type is 0.
        return answer != null ? answer.actionValue : 0;
    }

    public short getKey() {
        return this.getAnswerValueId(0);
    }

    /** The answer's client key: with getKey, the key that the photo's answer is applied under. */
    public String getLabel() {
        return this.getAnswerClientKey(0);
    }

    public String getName() {
        return this.question.title;
    }

    public app.layout.style.Insets getMarginSpec() {
        return this.getMargins(0);
    }

    public String getImagePath() {
        return this.getAnswerValueText(0);
    }

    public String getSource() {
        return this.getImagePath();
    }

    public byte[] getImageBytes() {
        Answer answer = this.getFirstAnswer();
        // Without a first answer there are no bytes, and getImageBitmap then returns null.
        return answer != null ? answer.extra : null;
    }

    public byte[] getBytes() {
        return this.getImageBytes();
    }

    public android.graphics.Bitmap getImageBitmap() {
        byte[] bytes = this.getImageBytes();
        // BitmapFactory.decodeByteArray returns null when the bytes do not form a decodable image.
        return bytes != null ? android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
    }
}
