/*
 * Immutable record of an event from an external source: source id, event id, a type byte and a
 * JSON string.
 */
package app.session.engine;

import image.header.StringUtils2;

public class ExternalEvent {
   public final int eventId;
   public final String json;
   public final long sourceId;
   /**
    * SessionController.handleEvent reads this byte. Type 0 runs at once unless the same source is
    * already running, type 1 runs at once, and any other type is queued.
    */
   public final byte eventType;

   public ExternalEvent(long evtSrcID, int evtID, byte evtType, String json) {
      this.sourceId = evtSrcID;
      this.eventId = evtID;
      this.eventType = evtType;
      this.json = json;
   }

   public String toString() {
      return StringUtils2.startBuilder("ExternalEventData[evtSrcID=").append(this.sourceId).append(", evtID=").append(this.eventId).append(", evtType=").append(this.eventType).append(", json=").append(this.json).toString();
   }
}
