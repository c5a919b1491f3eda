/*
 * State node driven by SessionController. onEvent gives a successor, getNext chains automatic
 * transitions until a state returns itself, and getTimeouts lists per-slot delays that become
 * events 230 onward.
 */
package app.session.engine;

import app.controller.event.SyncEventHandler;
import app.controller.event.action.ActionRequest;

public interface SessionState {
   Boolean getNextSessionFlag();

   SessionState onEvent(int eventType, Payload data) throws Exception;

   SessionState getNext() throws Exception;

   SyncEventHandler getReport();

   boolean clearsCache();

   boolean canSkip();

   boolean isFinal();

   Integer[] getTimeouts();

   ActionRequest getFinalEvent();

   int getCode();

   boolean isSyncRequired();

   Boolean getSessionFlag();

   void release();
}
