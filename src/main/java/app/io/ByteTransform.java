package app.io;

/**
 * A keyed, self-inverse byte transform (the app's cipher modes): what BlobUtils encrypts stored
 * values with.
 */
public interface ByteTransform {
  byte[] transform(byte[] source, byte[] k) throws IllegalArgumentException;
}
