package app.io;

/**
 * Static readers and writers of the app's binary encodings (ints, strings, byte blocks).
 */
public class BlobUtils {
}
