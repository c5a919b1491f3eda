/*
 * Terminal step that shuts down the session's service bag, then sets the hosting activity's result
 * code and finishes it. Both session flags are false and onEvent returns null, so no event moves
 * this state on.
 */
package app.controller.state;

import app.camera3.ClientProxy;
import app.camera3.SplashActivity;
import app.controller.event.SyncEventHandler;
import app.controller.event.action.ActionRequest;
import app.session.SessionContext;
import app.session.engine.Payload;
import app.session.engine.SessionState;
import app.text.StringBuilders;

public class ExitState implements SessionState {
    public final int resultCode;
    public SessionContext context;

    public ExitState(int resultCode, SessionContext sessionContext) {
        this.resultCode = resultCode;
        this.context = sessionContext;
    }

    @Override
    public Boolean getNextSessionFlag() {
        return false;
    }

    @Override
    public Boolean getSessionFlag() {
        return false;
    }

    @Override
    public SessionState getNext() {
        // Shutdown runs before setResult and finish; if it throws, the activity is left open and
        // the exception leaves getNext.
        context.serviceBag.shutdown();
        SplashActivity activity = ClientProxy.getInstance().activity;
        // The result must be set before finish for the caller to receive resultCode.
        activity.setResult(resultCode);
        activity.finish();
        // Returns itself, so if getNext is called again the shutdown and finish run again.
        return this;
    }

    @Override
    public String toString() {
        return StringBuilders.create("ControllerStateSystemExit").append(resultCode).toString();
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
    public SessionState onEvent(int eventType, Payload payload) {
        return null;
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
