/*
 * Carries the scheduler owner, a flag and a byte array for the session engine; most constructor
 * flags are checked or ignored but not stored. The query methods return fixed values or the system
 * clock, and shutdown stops the owner through TaskRunner.
 */
package app.session.engine;

import app.camera3.TaskRunner;

import java.util.Date;

public class RequestConfig {
   public final Marker2 owner;
   public final boolean enabled;
   public volatile long lastTimestamp;
   public final byte[] payloadBytes;

   public RequestConfig(Marker2 scheduler, boolean clearTimestamp, boolean reverseOrder, boolean window, int includePushSync, boolean excludeCurrentPage, boolean includeRemoteAddressTitle, boolean statsOnly, boolean logicFilter, boolean skipFilter, byte flags, byte[] data, boolean syncCursor, boolean appendData) {
      this.owner = scheduler;
      this.enabled = syncCursor;
      this.payloadBytes = data;
      // includePushSync must be 0, 1 or 2; any other value throws before construction finishes.
      if (includePushSync > 2 || includePushSync < 0) {
         throw new IllegalArgumentException("Illegal includePushSync");
      }

      if (clearTimestamp) {
         this.lastTimestamp = 0L;
      }

   }
   public long currentTime() {
      return System.currentTimeMillis();
   }

   public boolean isEnabled() {
      return true;
   }

   public boolean isOffline() {
      return false;
   }

   public boolean isSupported() {
      return true;
   }
   public Date now() {
      return new Date();
   }

   public int getVersion() {
      return 1;
   }

   /**
    * Stops the scheduler when the app exits (ExitState).
    */
   public void shutdown() {
      ((TaskRunner) owner).shutdown();
   }
}
