/*
 * Holds ExternalEvents that SessionController queues for later delivery, one at a time.
 */
package app.session.engine;

import java.util.Vector;

public class EventQueue {
   public final Vector events = new Vector();

   public boolean hasEvents() {
      return this.events.size() > 0;
   }
}
