/*
 * Declares no methods, so implementing it puts no obligations on a class.
 */
package app.storage.events;

public interface Listener {
}
