/*
 * Wraps the data object that travels with an event into SessionControl and SessionState.
 */
package app.session.engine;

public interface Payload {
   Object getValue();
}
