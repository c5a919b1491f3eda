/*
 * Runs one delayed event for a SessionControl host. It sleeps in ticks and checks the active flag
 * between them, then hands the event back to the host. The host cancels the task by clearing
 * active. run also clears active itself just before dispatch, so the event fires at most once.
 */
package app.session.engine;

public final class DelayedTask implements Task {
   public volatile boolean active;
   public final int eventId;
   public final int eventType;
   public final Payload data;
   public final SessionControl host;
   public final long delayMillis;
   public int remainingTicks;

   public DelayedTask(int eventId, SessionControl host, int delayMillis, int eventType, Payload data) {
      this.active = true;
      this.host = host;
      // Delays over two seconds become whole one-second ticks, so a cancel is seen within about a
      // second. For example, 5500 gives five ticks of 1000 ms, and the 500 ms remainder is
      // dropped.
      if (delayMillis > 2000) {
         this.delayMillis = 1000L;
         this.remainingTicks = delayMillis / 1000;
      } else {
         this.delayMillis = (long)delayMillis;
         this.remainingTicks = 1;
      }

      this.eventId = eventId;
      this.eventType = eventType;
      this.data = data;
   }

   public void run() {
      try {
         // A delay of zero or less skips sleeping and fires at once.
         if (this.delayMillis > 0L) {
            while(this.remainingTicks > 0) {
               if (!this.active) {
                  return;
               }

               --this.remainingTicks;
               Thread.sleep(this.delayMillis);
            }
         }

         if (this.active) {
            this.active = false;
            // With no payload, the host's dispatch supplies the current one; otherwise the payload
            // goes straight to processEvent.
            if (this.data == null) {
               this.host.dispatch(this.eventId, this.eventType);
            } else {
               this.host.processEvent(this.eventId, this.eventType, this.data);
            }
         }
      } catch (InterruptedException interrupted) {
      } catch (Exception ignored) {
      }

   }
}
