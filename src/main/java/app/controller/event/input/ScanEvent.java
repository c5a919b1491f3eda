package app.controller.event.input;

import app.wire.survey.AnswerResponse;

/**
 * A value change on a question screen: the screen, the kind of change (the view's action) and the
 * answer it concerns. The controller handles it as event 244.
 */
public class ScanEvent {

    public final int screenIndex;
    public final byte changeType;
    /** The same change type, under the name SessionController reads. */
    public final byte type;
    public final AnswerResponse answer;

    public ScanEvent(int screenIndex, byte changeType, AnswerResponse answer) {
        this.screenIndex = screenIndex;
        this.changeType = changeType;
        this.type = changeType;
        this.answer = answer;
    }

    @Override
    public String toString() {
        return "ScanEvent [screenIndex=" + screenIndex + ", changeType=" + changeType + ", answer=" + answer + "]";
    }
}
