/*
 * Payload that pairs a value with a name; only the value is exposed through Payload.
 */
package app.session.engine;

public class NamedPayload implements Payload {
   public final Object value;
   public final String name;

   public Object getValue() {
      return this.value;
   }
   public NamedPayload(String name, Object value) {
      this.value = value;
      this.name = name;
   }
}
