package app.controller.event.action;

import app.session.engine.ModeValue;

/**
 * What a final state hands to its screen after the screen is shown (SessionState.getFinalEvent):
 * the screen loads it in loadQuestion. Its pending route is the sound that the screen manager
 * plays first; it may be null.
 */
public interface ActionRequest {
    ModeValue getPendingRoute();
}
