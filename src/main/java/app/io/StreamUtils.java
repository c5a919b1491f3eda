package app.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Static readers and writers of optional values on data streams. The encodings are BlobUtils'
 * (see there), so a record that one writes the other reads: a count is BlobUtils' int, an
 * optional string is BlobUtils' string (null stays null), an optional float is a flag byte and
 * a 4-byte float.
 */
public class StreamUtils {

  public static void writeBytes(byte[] value, DataOutput out) throws IOException {
    BlobUtils.writeBytes(value, out);
  }

  public static byte[] readBytes(DataInput in) throws IOException {
    return BlobUtils.readBytes(in);
  }

  public static void writeCount(int value, DataOutput out) throws IOException {
    BlobUtils.writeInt(value, out);
  }

  public static int readCount(DataInput in) throws IOException {
    return BlobUtils.readInt(in);
  }

  public static void writeLong(long value, DataOutput out) throws IOException {
    BlobUtils.writeLong(value, out);
  }

  public static long readLong(DataInput in) throws IOException {
    return BlobUtils.readLong(in);
  }

  public static void writeOptionalByte(Byte value, DataOutput out) throws IOException {
    BlobUtils.writeNullableByte(value, out);
  }

  public static Byte readOptionalByte(DataInput in) throws IOException {
    return BlobUtils.readOptionalByte(in);
  }

  public static void writeOptionalInt(Integer value, DataOutput out) throws IOException {
    BlobUtils.writeNullableInt(value, out);
  }

  public static Integer readOptionalInt(DataInput in) throws IOException {
    return BlobUtils.readOptionalInt(in);
  }

  public static void writeOptionalString(String value, DataOutput out) throws IOException {
    BlobUtils.writeString(value, out);
  }

  public static String readOptionalString(DataInput in) throws IOException {
    return BlobUtils.readString(in);
  }

  /** Writes an optional float, which BlobUtils.readOptionalFloat reads. */
  public static void writeShort(Float value, DataOutput out) throws IOException {
    BlobUtils.writeNullableFloat(value, out);
  }
}
