/*
 * Backs a LineElement view of a location screen from its first answer. getTitle uses that answer's
 * value with valueMap substitution, or a localized default. The same answer gives the stored fix,
 * label, caption, key and client key, and styles, margins and padding come from the inherited
 * helpers. getUpdateInterval reuses the question's weight through getPriority. Validation goes to
 * checkResponse, and the view is always visible.
 */
package app.scan.tabs.label;

import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.model.element.LineElement;
import synevel.state.Answer;
import synevel.state.CycleState;
import app.scan.tabs.ScanTab;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import app.wire.survey.AnswerResponse;
import image.header.StringUtils2;

public class LabelTab extends ScanTab implements LineElement {

    public LabelTab(int index, boolean enabled, SessionContext sessionContext, RequestConfig requestConfig, CycleState cycleState, Question question, DataAccessManager dataAccessManager, ControllerStateSynevelQuestion controllerState) {
        super(index, enabled, sessionContext, requestConfig, cycleState, question, dataAccessManager, controllerState);
    }

    @Override
    public Object getCurrentValue() {
        return this.getSelectedText();
    }

    @Override
    public short getPriority() {
        // The weight also drives getUpdateInterval, so overriding this changes the update period
        // too.
        return this.question.weight;
    }

    @Override
    public boolean validateAnswer(AnswerResponse response, Answer answer) {
        return this.checkResponse(response);
    }

    @Override
    public String getTitle() {
        Answer[] items = this.answerTable.items;
        // The first answer's value is used only when an answer exists and the value is not blank;
        // substituteValues fills it from valueMap.
        if(items.length > 0) {
            String title = items[0].value;
            if(!StringUtils2.isBlank(title)) {
                return StringUtils2.substituteValues(this.valueMap, title);
            }
        }

        // The fallback title is the localized text for "label-location".
        return this.deviceContext.localizer.getText("label-location");
    }

    // The location screen (type 20): the first answer holds the stored fix ("latitude:longitude").

    /** The stored fix that the screen shows until a new one comes in. */
    public Object getFormatter() {
        return this.getAnswerValueText(0);
    }

    /** Seconds between location updates: the question's priority. */
    public short getUpdateInterval() {
        // Goes through getPriority instead of reading the weight directly, so an override of
        // getPriority applies here as well.
        return this.getPriority();
    }

    public CharSequence getLabelText() {
        return this.getAnswerLabel(0);
    }

    /** The key the new fix is stored under: the first answer's client key. */
    public String getLabel() {
        return this.getAnswerClientKey(0);
    }

    public String getCaption() {
        return this.getAnswerCaption(0);
    }

    public String getName() {
        return this.question.title;
    }

    public short getKey() {
        return this.getAnswerValueId(0);
    }

    public byte getMenuType() {
        Answer answer = this.getFirstAnswer();
        return answer != null ? answer.actionValue : 0;
    }

    public app.layout.style.Orientation getLabelStyle() {
        return this.getPrimaryStyle();
    }

    public app.layout.style.Orientation getValueStyle() {
        return this.getSecondaryStyle();
    }

    public byte getLabelAlign() {
        // The label and value alignments both return the same getAlign result.
        return this.getAlign();
    }

    public byte getValueAlign() {
        return this.getAlign();
    }

    public app.layout.style.Insets getMarginSpec() {
        return this.getMargins(0);
    }

    public app.layout.style.Insets getPaddingSpec() {
        return this.getAnswerPadding(0);
    }

    public boolean isEditable() {
        return !this.isFrozen();
    }

    public boolean isVisible() {
        return true;
    }
}
