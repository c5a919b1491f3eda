/*
 * Delayed callback that, unless cancelled through active, calls handleEvent with event 234 and the
 * sequence captured at creation; the controller treats 234 as the signal to take the next queued
 * external event.
 */
package app.session.engine;

public final class TimeoutTask implements Task {
   public volatile boolean active;
   public final int sequence;
   public final SessionControl host;
   public final long delayMillis;
   public int remaining;

   public TimeoutTask(int sequence, SessionControl logic, int delayMillis) {
      this.active = true;
      this.sequence = sequence;
      this.host = logic;
      // remaining starts at 1, so a positive delay means one sleep of delayMillis, and zero fires
      // at once.
      this.delayMillis = (long)delayMillis;
      this.remaining = 1;
   }

   public void run() {
      try {
         if (this.delayMillis > 0L) {
            while(this.remaining > 0) {
               if (!this.active) {
                  return;
               }

               --this.remaining;
               Thread.sleep(this.delayMillis);
            }
         }

         if (this.active) {
            this.host.handleEvent(this.sequence, 234, (Payload)null);
         }
      } catch (InterruptedException interrupted) {
      } catch (Exception ignored) {
      }

   }
}
