/*
 * Marker interface with no members; RecordCache.readNext returns this type.
 */
package app.store;

public interface KeyedRecord {
}
