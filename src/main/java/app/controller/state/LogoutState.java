/*
 * The context is changed in place, so every holder of the same SessionContext sees the cleared
 * user, deadline, hash and status as soon as getNext begins. Any failure while preparing or
 * running the logout synevel is reported through the error delegate with code 394 and does not
 * stop the logout. The manager is deactivated and next returned on every path. clearsCache answers
 * true.
 */
package app.controller.state;

import app.connect.ServiceRegistry;
import app.controller.event.SyncEventHandler;
import app.controller.event.action.ActionRequest;
import app.crypto.mode.CipherMode;
import app.data.sqlite.QuestionDataAccess;
import app.dns.reply.Synevel;
import app.error.CodedException;
import app.session.SessionContext;
import app.session.engine.Payload;
import app.session.engine.SessionState;
import app.engine.data.access.storage.records.Cursor2;
import app.util.ByteUtils;
import app.variables.MainMenuRunner;

/**
 * Logout. Clears the session credentials, runs the logout synevel for the previous status when a
 * hash existed, deactivates the synevel manager and continues to next.
 */
public class LogoutState implements SessionState {
    public final SessionContext context;
    /**
     * Returned from getNext after cleanup, whether or not the synevel ran.
     */
    public final SessionState next;

    public LogoutState(SessionContext sessionContext, SessionState sessionState) {
        this.context = sessionContext;
        this.next = sessionState;
    }

    @Override
    public Boolean getNextSessionFlag() {
        return Boolean.TRUE;
    }

    @Override
    public Boolean getSessionFlag() {
        return Boolean.TRUE;
    }

    @Override
    public SessionState getNext() throws Exception {
        SessionContext sessionContext = context;
        // The hash and status are read before clearing because the synevel run below still needs
        // them.
        final byte[] hash = sessionContext.hash;
        final int status = sessionContext.status;
        // Clear the session credentials before running the logout synevel
        sessionContext.userName = null;
        // These resets run unconditionally and before any fallible step, so the credentials are
        // gone even if the synevel run throws.
        sessionContext.deadline = -1L;
        sessionContext.hash = null;
        sessionContext.status = 0;
        // An empty hash skips the synevel run entirely.
        if (!ByteUtils.isEmpty(hash)) {
            try {
                // A missing handle, synevel or cipher mode skips the run without any report.
                final Cursor2 handle = sessionContext.dataAccess.getHandle(status);
                if (handle != null) {
                    // The handle is cast to QuestionDataAccess; a handle of another type throws
                    // ClassCastException, which the catch below reports like any other failure.
                    final Synevel synevel = ((QuestionDataAccess) handle).synevel;
                    if (synevel != null) {
                        // Deserialization happens before cipher-mode resolution and the run; if it
                        // fails, control jumps to the catch and both are skipped.
                        synevel.deserialize(((ServiceRegistry) sessionContext.spiFactory).fileLogger, false);
                        CipherMode cipherMode = SessionContext.resolveCipherMode(synevel, null, sessionContext.cipherConfig);
                        if (cipherMode != null) {
                            MainMenuRunner runner = new MainMenuRunner(sessionContext, cipherMode, synevel, false);
                            try {
                                // The saved hash is passed with an empty argument array.
                                // releaseResources runs in finally even when execute throws, and
                                // that exception is then reported by the outer catch.
                                runner.execute(hash, new Object[0]);
                            } finally {
                                runner.releaseResources();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // The old status goes into the report and the exception is swallowed, so logout
                // still completes.
                sessionContext.errorDelegate.reportException(new CodedException((short) 394, "Exception when logging out", ex, (byte) 2, new Integer(status)));
            }
        }
        // Placed after the try, so the synevel manager is deactivated on every path, including an
        // empty hash or a reported failure.
        sessionContext.synevelManager.setActive(false);
        return next;
    }

    @Override
    public String toString() {
        context.context.getClass();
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
        return this;
    }

    @Override
    public SyncEventHandler getReport() {
        return null;
    }

    @Override
    public boolean clearsCache() {
        return true;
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
