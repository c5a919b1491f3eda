package app.controller.event.input;

/**
 * The focus moves to an answer of a screen, given by its id and client key.
 */
public class ChangeEventData {

    public final int screenIndex;
    public final short answerId;
    public final String answerIndex;

    public ChangeEventData(int screenIndex, short answerId, String answerIndex) {
        this.screenIndex = screenIndex;
        this.answerId = answerId;
        this.answerIndex = answerIndex;
    }

    @Override
    public String toString() {
        return "ChangeEventData [screenIndex=" + screenIndex + ", answerId=" + answerId + ", answerIndex=" + answerIndex + "]";
    }
}
