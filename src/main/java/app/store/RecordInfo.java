/*
 * Empty interface returned by RecordCache.getRecordInfo and getInfo.
 */
package app.store;

public interface RecordInfo {
}
