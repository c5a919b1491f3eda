package app.wire.event;

import app.controller.event.input.ChangeEventData;

/**
 * The focus moved to an answer of a screen: a ChangeEventData as the focus listeners build it.
 */
public class NavEvent extends ChangeEventData {

    public NavEvent(int screenIndex, short answerId, String answerKey) {
        super(screenIndex, answerId, answerKey);
    }
}
