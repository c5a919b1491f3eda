package app.io;

/**
 * Static readers and writers of optional values on data streams.
 */
public class StreamUtils {
}
