/*
 * Tries to start another installed app by package name and picks the next state from the outcome.
 * getNext asks the package manager for the package's launch intent. With an intent it starts the
 * activity and returns successState; without one it returns failureState. It needs no sync and
 * answers every event with null.
 */
package app.controller.state;

import android.app.Activity;
import android.content.Intent;
import app.camera3.ClientProxy;
import app.controller.event.SyncEventHandler;
import app.controller.event.action.ActionRequest;
import app.session.SessionContext;
import app.session.engine.Payload;
import app.session.engine.SessionState;

public class LaunchAppState implements SessionState {
    public final String packageName;
    /**
     * successState and failureState may be the same instance, as BaseState passes for code 253.
     */
    public final SessionState successState;
    public final SessionState failureState;
    public final SessionContext context;

    public LaunchAppState(final String packageName, final SessionState successState, final SessionState failureState, final SessionContext context) {
        this.packageName = packageName;
        this.successState = successState;
        this.failureState = failureState;
        this.context = context;
    }

    @Override
    public Boolean getNextSessionFlag() {
        return Boolean.FALSE;
    }

    @Override
    public Boolean getSessionFlag() {
        return Boolean.FALSE;
    }

    @Override
    public SessionState getNext() throws Exception {
        final Activity activity = ClientProxy.getInstance().activity;
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry, and that is the only case treated as failure.
        final Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        final boolean launched;
        if (launchIntent != null) {
            // An exception from startActivity is not caught, so it leaves getNext instead of
            // selecting failureState.
            activity.startActivity(launchIntent);
            launched = true;
        } else {
            launched = false;
        }
        return (launched) ? successState : failureState;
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
        return false;
    }

    @Override
    public SessionState onEvent(int eventType, Payload payload) throws Exception {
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
