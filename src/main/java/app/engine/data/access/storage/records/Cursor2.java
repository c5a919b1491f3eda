/*
 * Declares no methods; it is the type that openCursor and getHandle of the record store return.
 */
package app.engine.data.access.storage.records;

public interface Cursor2 {
}
