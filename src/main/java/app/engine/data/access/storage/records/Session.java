/*
 * Declares no methods; openSession of the record store returns this type.
 */
package app.engine.data.access.storage.records;

public interface Session {
}
