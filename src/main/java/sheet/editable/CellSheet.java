/*
 * An answer list screen built around the answer of type 73, which supplies the key, client id,
 * payload bytes, image name, margins, enabled flag and visibility. The optional answer of type 74
 * supplies the count key and id. Colours, text style and orientation come from metrics limits 65,
 * 46 and 45, and widths come from settings. Answers are refreshed through updateAllAnswers on
 * release and, while rewinding, before they are partitioned. A blank change with no extra bytes,
 * made in mode 7 or while active, empties the type-73 answer instead of updating it.
 */
package sheet.editable;

import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.connect.ServiceRegistry;
import app.layout.style.Insets;
import app.layout.style.Orientation;
import app.model.element.PathElement;
import app.quiz.answers.AnswerList;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import app.util.ByteUtils;
import com.zenlaro.client.android.muve.street.app.R;
import image.header.StringUtils2;
import image.header.view.ViewFactory;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.CycleState;

import java.util.Enumeration;
import java.util.Vector;

public class CellSheet extends AnswerList implements PathElement {
    public CellSheet(
            int i, boolean b, SessionContext sessionContext, RequestConfig requestConfig,
            CycleState cycleState, Question question, DataAccessManager dataAccessManager,
            ControllerStateSynevelQuestion controllerStateSynevelQuestion) {
        super(i, b, sessionContext, requestConfig, cycleState, question, dataAccessManager, controllerStateSynevelQuestion);
    }

    @Override
    public boolean hasUniqueAnswers() { return false; }
    /**
     * Expects a type-73 answer to exist, as do getAnswerId, getSignatureBytes, getImageName and
     * getMargins. The count methods below instead fall back when no type-74 answer exists.
     */
    @Override
    public short getAnswerKey() { return answerTable.getAnswerByType((byte) 73).answerId; }
    @Override
    public String getAnswerId() { return answerTable.getAnswerByType((byte) 73).clientKey; }
    @Override
    public short getCountKey() {
        Answer byType = answerTable.getAnswerByType((byte) 74);
        // Without a type-74 answer the count key is -1 and the count id null, and isCounted is
        // false.
        return byType != null ? byType.answerId : -1;
    }
    @Override
    public String getCountId() {
        Answer byType = answerTable.getAnswerByType((byte) 74);
        return (byType != null ? byType.clientKey : null);
    }
    @Override
    public byte[] getSignatureBytes() { return answerTable.getAnswerByType((byte) 73).payload; }
    @Override
    public int getStrokeColor() {
        // Colour 65 not customized (-1, which would draw white on the white pad): the app's own pen colour.
        int color = getMetrics().getLimit(65);
        return color != -1 ? color : ViewFactory.getColor(((ServiceRegistry) context.spiFactory).context, R.color.signature_drawing);
    }
    @Override
    public int getThreshold() { return settings.minWidth; }
    @Override
    public int getTextStyle() { return getMetrics().getLimit(46); }
    @Override
    public byte[] getSignatureMode() {
        Answer answerByType = answerTable.getAnswerByType((byte) 68);
        // Returns null with no type-68 answer, and its payload when that is non-empty. Otherwise
        // it returns a blank image from createImage in format 0. That image is also null if
        // creation threw.
        return answerByType == null ? null : (byte[]) (!ByteUtils.isEmpty(answerByType.payload) ? answerByType.payload : createImage(answerByType, (byte) 0));
    }
    @Override
    public String getOptionLabel(int i) { return getAnswerValueText(i); }
    @Override
    public boolean isSyncEnabled() { return false; }
    @Override
    public boolean hasPendingSync() { return true; }
    @Override
    public boolean isEnabled() {
        Answer byType = answerTable.getAnswerByType((byte) 73);
        // Enabled needs both a type-73 answer and its selected flag; isOpen follows this, while
        // isVisible checks presence only.
        return (byType != null) && byType.selected;
    }

    @Override
    public Answer getCurrentAnswer() { return getFirstAnswer(); }

    @Override
    public AnswerKey[] getAnswerHandles() {
        Vector vector = new Vector<>();
        for (Answer answer : answerTable.getAllAnswers()) {
            byte type = answer.type;
            // column and label answers are always listed, others only when flagged
            if (type == 73 || type == 74 || answer.modified || answer.flagged) {
                vector.add(answer);
            }
        }
        // The array has exactly the matched count and keeps the table's order.
        AnswerKey[] keys = new AnswerKey[vector.size()];
        vector.copyInto(keys);
        return keys;
    }

    @Override
    public boolean isInitialized() { return false; }

    @Override
    public void initScreen() {
    }

    @Override
    public void onScreenEnter() {
    }

    @Override
    public void setAnswers(app.dns.reply.Answer[] answerArr) {
        addAnswers(answerArr);
    }

    @Override
    public void removeAnswerInternal(short s, String str) throws Exception {
        removeAnswer2(s, str);
    }

    @Override
    public boolean isCounted() {
        return answerTable.getAnswerByType((byte) 74) != null;
    }

    @Override
    public Answer[][] splitAnswers(Enumeration en) {
        // When the screen is rewinding, all answers are updated first, so partitioning sees
        // refreshed values.
        if (state.isRewinding()) {
            updateAllAnswers(true, true);
        }
        return partitionAnswers(en, null);
    }

    @Override
    public void releaseResources() {
        // Uses the same refresh flags as the rewinding path in splitAnswers.
        updateAllAnswers(true, true);
    }

    @Override
    public void onAnswerChanged(AnswerKey answerKey) {
        // All four conditions must hold. For example, in mode 7 a key with a blank value and empty
        // extra sets the value and payload of the type-73 answer it names to null, and returns
        // without updateExistingAnswer. An answer of another type found by that name is left
        // untouched.
        if (answerKey != null && (state.mode == 7 || state.isActive())
                && StringUtils2.isBlank(answerKey.getValue()) && ByteUtils.isEmpty(answerKey.extra)) {
            Answer answerByName = answerTable.getAnswerByName(answerKey.answerId, answerKey.getDescriptionText());
            if (answerByName != null && answerByName.type == 73) {
                answerByName.value = null;
                answerByName.payload = null;
            }
            return;
        }
        // Any other change, including a null key, goes to updateExistingAnswer.
        updateExistingAnswer(answerKey);
    }

    @Override
    public int getBorderWidth() { return settings.defaultWidth; }

    @Override
    public void applyAnswer(Answer answer, AnswerKey answerKey) {
        updateIfBound(answer, answerKey);
    }

    @Override
    public boolean isMultiScreen() {
        return false;
    }

    @Override
    public boolean isFinished() {
        return true;
    }

    @Override
    public String getImageName() {
        return this.answerTable.getAnswerByType((byte) 73).getValue();
    }

    @Override
    public Insets getMargins() {
        return ByteUtils.buildInsets(this.answerTable.getAnswerByType((byte) 73), this.settings);
    }

    @Override
    public Orientation getOrientation() {
        // Width and height come from settings, and the third part from metrics limit 45;
        // getLabelStyle returns this same value.
        return new Orientation(this.settings.dimensionWidth, this.settings.dimensionHeight, getMetrics().getLimit(45));
    }

    /** The style of the signature's option texts: the sheet's orientation. */
    public Orientation getLabelStyle() {
        return getOrientation();
    }

    @Override
    public AnswerKey buildAnswer(app.dns.reply.Answer answer) {
        return convertToReply(answer);
    }

    /** A blank image of the answer's size in the given format (0 PNG, 2 JPEG), or null. */
    public Object createImage(Answer answer, byte format) {
        try {
            // Width and height are truncated to int. Any exception yields null, which
            // getSignatureMode then returns.
            return ((ServiceRegistry) context.spiFactory).sensors.createImage((int) answer.width, (int) answer.height, -1, format);
        } catch (Exception e) {
            return null;
        }
    }

    public int getOptionCount() { return getAnswerCount(); }

    public short getStrokeWidth() { return (short) getBorderWidth(); }

    public int getFillColor() { return getBackgroundColor(); }

    public int getOpacity() { return getMetrics().getOpacity(); }

    /** The path is drawn upright. */
    public int getRotation() { return 0; }

    /**
     * Visible exactly when a type-73 answer exists, whether or not it is selected.
     */
    public boolean isVisible() { return answerTable.getAnswerByType((byte) 73) != null; }

    public boolean isOpen() { return isEnabled(); }
}
