package app.util;

/**
 * Static helpers over bytes, numbers and colours.
 */
public class ByteUtils {
}
