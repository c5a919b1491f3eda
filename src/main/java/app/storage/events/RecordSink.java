/*
 * Adds no methods to Sink, so implementers provide only accept and write.
 */
package app.storage.events;

public interface RecordSink extends Sink {
}
