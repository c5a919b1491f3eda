/*
 * Deferred event dispatch: holds a target state, an event code and a payload. When the engine asks
 * for the next state, it replays that event on the target and returns whatever the target answers.
 * It ignores events sent to itself and reports no timeouts, report or final event.
 */
package app.controller.state;

import app.controller.event.SyncEventHandler;
import app.controller.event.action.ActionRequest;
import app.session.engine.Payload;
import app.session.engine.SessionState;

public class DelegateState implements SessionState {
    public final SessionState delegate;
    public final int code;
    public final Payload request;

    public DelegateState(SessionState sessionState, int eventType, Payload payload) {
        this.delegate = sessionState;
        this.code = eventType;
        this.request = payload;
    }

    @Override
    public Boolean getNextSessionFlag() {
        return true;
    }

    @Override
    public Boolean getSessionFlag() {
        return true;
    }

    @Override
    public SessionState getNext() throws Exception {
        // The event is delivered only when getNext runs, not at construction, and any exception
        // from the target propagates to the caller.
        return delegate.onEvent(code, request);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public boolean canSkip() {
        return false;
    }

    @Override
    public boolean isFinal() {
        return false;
    }

    @Override
    public int getCode() {
        return 0;
    }

    @Override
    public boolean isSyncRequired() {
        return true;
    }

    @Override
    public SessionState onEvent(int eventType, Payload payload) throws Exception {
        // Returning this keeps the pending dispatch in place whatever event arrives in the
        // meantime.
        return this;
    }

    @Override
    public SyncEventHandler getReport() {
        return null;
    }

    @Override
    public boolean clearsCache() {
        return false;
    }

    @Override
    public Integer[] getTimeouts() {
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public ActionRequest getFinalEvent() {
        return null;
    }

}
