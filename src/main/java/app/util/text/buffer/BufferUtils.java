package app.util.text.buffer;

/**
 * StringBuffer helpers for the records' toString methods.
 */
public class BufferUtils {

  public static StringBuffer newBuffer(String start) {
    return new StringBuffer(256).append(start);
  }

  public static StringBuffer startWith(String start) {
    return newBuffer(start);
  }

  /** Appends the bytes in hex ("null" for none), then the next label. */
  public static void appendBytes(byte[] bytes, StringBuffer buf, String nextLabel) {
    if (bytes == null) {
      buf.append("null");
    } else {
      for (byte b : bytes) {
        buf.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
      }
    }
    buf.append(nextLabel);
  }
}
