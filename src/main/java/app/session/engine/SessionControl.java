/*
 * Callback contract through which delayed and timeout tasks feed events back into the session
 * engine. The sequence number they carry lets stale events be dropped.
 */
package app.session.engine;

public interface SessionControl {
   boolean isBusy();

   void dispatch(int expectedSequence, int eventType);

   void processEvent(int expectedSequence, int eventType, Payload data);

   int handleEvent(int sequence, int eventType, Payload data);

   int getSequence();

   void addPending(long key);

   void scheduleEvent(int sequence, int eventType, Payload data, int delay);

   void removePending(long key);
}
