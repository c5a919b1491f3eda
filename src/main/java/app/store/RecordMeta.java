/*
 * Empty interface returned by RecordCache.getMeta; it declares no members.
 */
package app.store;

public interface RecordMeta {
}
