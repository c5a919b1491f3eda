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
        return !this.captureSettings.enabled || this.hasBytesAt(0) && this.settings.captureRequired;
    }

    @Override
    public Object getCurrentValue() {
        return this.getCodeData();
    }

    @Override
    public boolean isOpen() {
        return this.getAnswerCount() > 0 && this.hasBytesAt(0) && this.captureSettings.enabled;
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
}
