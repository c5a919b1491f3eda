/*
 * Payload that wraps a single value; the controller uses it to pass dequeued external events.
 */
package app.session.engine;

public class SimplePayload implements Payload {
   public final Object value;
   public Object getValue() {
      return this.value;
   }

   public SimplePayload(Object value) {
      // A Payload inside another Payload is rejected, so getValue never returns a wrapper.
      if (value instanceof Payload) {
         throw new IllegalArgumentException("Illegal type: " + value);
      } else {
         this.value = value;
      }
   }

   public String toString() {
      return this.value == null ? "null" : this.value.toString();
   }
}
