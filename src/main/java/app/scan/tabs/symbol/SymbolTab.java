package app.scan.tabs.symbol;

import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.model.element.ShapeElement;
import synevel.state.Answer;
import synevel.state.CycleState;
import app.scan.tabs.ScanTab;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import app.wire.survey.AnswerResponse;
import app.layout.style.Orientation;
import image.header.StringUtils2;

/**
 * Scan tab whose first answer carries captured bytes. Title, readiness and raw data all depend on
 * that first answer.
 */
public class SymbolTab extends ScanTab implements ShapeElement {

    public SymbolTab(int index, boolean enabled, SessionContext sessionContext, RequestConfig requestConfig, CycleState cycleState, Question question, DataAccessManager dataAccessManager, ControllerStateSynevelQuestion controllerState) {
        super(index, enabled, sessionContext, requestConfig, cycleState, question, dataAccessManager, controllerState);
    }

    @Override
    public boolean hasValidFirstItem() {
        return !this.resources.enabled || !this.settings.captureRequired || this.hasBytesAt(0);
    }

    @Override
    public Object getCurrentValue() {
        return this.getValue();
    }

    @Override
    public boolean isOpen() {
        return this.getAnswerCount() > 0 && this.hasBytesAt(0) && this.resources.enabled;
    }

    @Override
    public byte[] getImageData() {
        return this.getAnswerCount() > 0 ? this.getBytesAt(0) : null;
    }

    @Override
    public boolean validateAnswer(AnswerResponse response, Answer answer) {
        return this.checkResponse(response);
    }

    @Override
    public String getTitle() {
        Answer[] items = this.answerTable.items;
        if(items.length > 0) {
            String title = items[0].value;
            if(!StringUtils2.isBlank(title)) {
                return StringUtils2.substituteValues(this.valueMap, title);
            }
        }

        switch(this.questionType) {
            case 21:
                return "RFID Code";
            case 22:
                return "1D Barcode";
            case 23:
                return "2D Datamatrix";
            case 24:
                return "2D QRCode";
            default:
                return this.deviceContext.localizer.getText("barcode");
        }
    }

    // The barcode screen (21 to 24): the first answer holds the scanned code and its image.

    public String getValue() {
        return this.getAnswerValueText(0);
    }

    public short getKey() {
        return this.getAnswerValueId(0);
    }

    public String getClientKey() {
        Answer answer = this.getFirstAnswer();
        return answer != null ? answer.clientKey : null;
    }

    public String getName() {
        return this.question.title;
    }

    public String getCaption() {
        return this.getAnswerCaption(0);
    }

    /** The menu action that a scan enqueues when it is not sent back at once. */
    public byte getEventType() {
        Answer answer = this.getFirstAnswer();
        return answer != null ? answer.actionValue : 0;
    }

    /** The code goes straight back (sendAnswerResponse) unless the question selects. */
    public boolean isDirectAnswer() {
        return this.question.selectMode == 0;
    }

    public boolean isVisible() {
        return true;
    }

    public boolean isEditable() {
        return !this.isFrozen();
    }

    public boolean isLocked() {
        return this.isFrozen();
    }

    /** The code may be typed in while the screen is editable. */
    public boolean isManualInputAllowed() {
        return this.isEditable();
    }

    /** The scanner's result may be edited before it is taken; the same switch. */
    public boolean getScanSettings() {
        return this.isManualInputAllowed();
    }

    /** The scanner starts by itself while no code is held yet. */
    public boolean isAutoScan() {
        return StringUtils2.isBlank(this.getValue());
    }

    /** The title and the code's field show once the question has the answer that holds the code. */
    public boolean isReadyToScan() {
        return this.hasItems();
    }

    public boolean isRounded() {
        return this.hasBorder();
    }

    public Orientation getInputStyle() {
        return this.getSecondaryStyle();
    }

    public byte getInputOptions() {
        return this.getStyleFlags();
    }

    public boolean isActive() {
        return this.state.isActive();
    }
}
