/*
 * Base for controller states that pins down the session-engine hooks: code 0, no report, a no-op
 * release and a null command result, all final. Subclasses supply getNext and may override
 * isFinal, clearsCache, getTimeouts and getFinalEvent, whose defaults are false, true, null and
 * null.
 */
package app.controller.state;

import app.controller.event.action.ActionRequest;
import app.controller.event.SyncEventHandler;
import app.session.engine.Payload;
import app.session.engine.SessionState;
import synevel.state.SynevelState;

public abstract class ControllerState extends app.controller.state.SynevelState {

	public ControllerState(SynevelState state1) {
		super(state1);
	}

	@Override public boolean isFinal() {return false;}
	@Override public final int getCode() {return 0;}
	@Override public final SyncEventHandler getReport() {return null;}
	@Override public final void release() {}
	@Override public boolean clearsCache() {return true;}
	@Override public Integer[] getTimeouts() {return null;}
	@Override public final SessionState handleCommand(int code0, Payload payload1) {return null;}
	@Override public ActionRequest getFinalEvent() {return null;}
}
