package app.synevel.screen;

import app.wire.survey.SurveyItem;

/**
 * The host of question views: what a view calls to report an event or an answer. The views call
 * the same four jobs under several names; the aliases hand on to them. As a Callback it answers
 * the screen when a view asks for it (Enter in a search field); as a KeyHandler it takes the keys
 * that its views pass on.
 */
public interface SynevelScreen extends Callback, KeyHandler {

    /** Posts a view event (ScanEvent, TextEvent, ...) to the controller. */
    void enqueue(Object event);

    /** Answers with the given value for the screen with this id, then moves on. */
    void sendAnswerResponse(Object answer, int screenId);

    /** Sends a controller event with the given value. */
    void sendEvent(int eventType, Object value);

    /** The answer of the whole screen, as the controller reads it on leaving. */
    Object getAnswer();

    /** An action menu item was chosen. */
    void handleResponse(SurveyItem item);

    /** Shows or hides the header's side-bar button. */
    void setLoading(boolean visible);

    /** A view's own action code, with the answer it carries, goes to the controller as that event. */
    default void handleAction(Object answer, int action) {
        sendEvent(action, answer);
    }

    default void submitTextEvent(Object event) {
        enqueue(event);
    }

    default void onTextEvent(Object event) {
        enqueue(event);
    }

    default void dispatchEvent(Object event) {
        enqueue(event);
    }

    default void dispatchScreenEvent(Object event) {
        enqueue(event);
    }

    default void sendSubmit(Object event) {
        enqueue(event);
    }

    default void submitAnswer(Object answer, int screenId) {
        sendAnswerResponse(answer, screenId);
    }

    default void onAnswer(Object answer, int screenId) {
        sendAnswerResponse(answer, screenId);
    }

    default void dispatchAnswer(Object answer, int screenId) {
        sendAnswerResponse(answer, screenId);
    }
}
