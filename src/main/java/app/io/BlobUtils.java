package app.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static readers and writers of the app's binary encodings (ints, strings, byte blocks).
 *
 * On streams (the sync body, stored records and question headers all use these):
 * - int: every int, short, count and number (readInt, readShort, readUnsignedShort, readInt16,
 *   readNumber, readCompactInt, StreamUtils.readCount and their writers) is one zig-zag varint:
 *   (n << 1) ^ (n >> 31), written 7 bits at a time, low group first, bit 7 set on all but the
 *   last byte. So 0 is 00, -1 is 01, 1 is 02, 300 is D8 04.
 * - long (and Date, as milliseconds): 8 bytes big-endian.
 * - bytes: the length as an int (above), -1 for null, then the bytes.
 * - string: its UTF-8 bytes as bytes (null stays null).
 * - optional byte/int/long/float: a byte 0 for null, or 1 and the value (byte; int; long; 4-byte
 *   IEEE float).
 * - Hashtable: count, then per entry an int key and a long value (item id to timestamp).
 * - int vector/array: count, then the ints.
 * On byte arrays (record values): int 4 bytes, long 8 bytes, both big-endian; boolean 1 byte;
 * string UTF-8; int array as on streams.
 */
public class BlobUtils {

  public static final byte[] EMPTY_BYTES = new byte[0];
  /** Shared empty buffers; callers only hold them. */
  public static final byte[] HEADER = EMPTY_BYTES;
  public static final byte[] SHARED_BYTES = EMPTY_BYTES;

  static final Charset UTF8 = Charset.forName("UTF-8");

  // ---- ints (varint) ----

  public static void writeInt(int value, DataOutput out) throws IOException {
    int v = (value << 1) ^ (value >> 31);
    while ((v & ~0x7F) != 0) {
      out.writeByte((v & 0x7F) | 0x80);
      v >>>= 7;
    }
    out.writeByte(v);
  }

  public static int readInt(DataInput in) throws IOException {
    int v = 0;
    for (int shift = 0; shift < 35; shift += 7) {
      int b = in.readUnsignedByte();
      v |= (b & 0x7F) << shift;
      if ((b & 0x80) == 0) {
        return (v >>> 1) ^ -(v & 1);
      }
    }
    throw new IOException("Malformed int");
  }

  public static void writeShort(int value, DataOutput out) throws IOException {
    writeInt(value, out);
  }

  public static void writeInt16(int value, DataOutput out) throws IOException {
    writeInt(value, out);
  }

  public static void writeNumber(int value, DataOutput out) throws IOException {
    writeInt(value, out);
  }

  public static int readShort(DataInput in) throws IOException {
    return readInt(in);
  }

  public static int readUnsignedShort(DataInput in) throws IOException {
    return readInt(in);
  }

  public static int readInt16(DataInput in) throws IOException {
    return readInt(in);
  }

  public static int readNumber(DataInput in) throws IOException {
    return readInt(in);
  }

  public static int readCompactInt(DataInput in) throws IOException {
    return readInt(in);
  }

  // ---- longs and dates ----

  public static void writeLong(long value, DataOutput out) throws IOException {
    out.writeLong(value);
  }

  public static long readLong(DataInput in) throws IOException {
    return in.readLong();
  }

  /** A reply's date, as readDate reads it (the migration copies these layouts unchanged); none is 0. */
  public static long readLongValue(DataInput in) throws IOException {
    Long value = readNullableLong(in);
    return value == null ? 0L : value.longValue();
  }

  public static void writeNullableLong(Long value, DataOutput out) throws IOException {
    out.writeBoolean(value != null);
    if (value != null) {
      out.writeLong(value.longValue());
    }
  }

  public static Long readNullableLong(DataInput in) throws IOException {
    return in.readBoolean() ? Long.valueOf(in.readLong()) : null;
  }

  public static void writeDate(Date value, DataOutput out) throws IOException {
    writeNullableLong(value == null ? null : Long.valueOf(value.getTime()), out);
  }

  public static Date readDate(DataInput in) throws IOException {
    Long time = readNullableLong(in);
    return time == null ? null : new Date(time.longValue());
  }

  // ---- optional values ----

  public static void writeNullableByte(Byte value, DataOutput out) throws IOException {
    out.writeBoolean(value != null);
    if (value != null) {
      out.writeByte(value.byteValue());
    }
  }

  public static Byte readOptionalByte(DataInput in) throws IOException {
    return in.readBoolean() ? Byte.valueOf(in.readByte()) : null;
  }

  public static void writeNullableInt(Integer value, DataOutput out) throws IOException {
    out.writeBoolean(value != null);
    if (value != null) {
      writeInt(value.intValue(), out);
    }
  }

  public static Integer readOptionalInt(DataInput in) throws IOException {
    return in.readBoolean() ? Integer.valueOf(readInt(in)) : null;
  }

  public static void writeNullableFloat(Float value, DataOutput out) throws IOException {
    out.writeBoolean(value != null);
    if (value != null) {
      out.writeFloat(value.floatValue());
    }
  }

  public static Float readOptionalFloat(DataInput in) throws IOException {
    return in.readBoolean() ? Float.valueOf(in.readFloat()) : null;
  }

  /** Skips one optional byte field. */
  public static void skipField(DataInput in) throws IOException {
    readOptionalByte(in);
  }

  // ---- byte blocks and strings ----

  public static void writeBytes(byte[] value, DataOutput out) throws IOException {
    if (value == null) {
      writeInt(-1, out);
    } else {
      writeInt(value.length, out);
      out.write(value);
    }
  }

  public static byte[] readBytes(DataInput in) throws IOException {
    int len = readInt(in);
    if (len < 0) {
      return null;
    }
    byte[] value = new byte[len];
    in.readFully(value);
    return value;
  }

  public static void writeBlob(byte[] value, DataOutput out) throws IOException {
    writeBytes(value, out);
  }

  public static void writeByteArray(byte[] value, DataOutput out) throws IOException {
    writeBytes(value, out);
  }

  public static byte[] readByteArray(DataInput in) throws IOException {
    return readBytes(in);
  }

  public static void writeString(String value, DataOutput out) throws IOException {
    writeBytes(encodeString(value), out);
  }

  public static void writeValue(String value, DataOutput out) throws IOException {
    writeString(value, out);
  }

  public static String readString(DataInput in) throws IOException {
    return decodeString(readBytes(in));
  }

  public static String readText(DataInput in) throws IOException {
    return readString(in);
  }

  // ---- collections ----

  public static void writeHashtable(Hashtable table, DataOutput out) throws IOException {
    writeInt(table.size(), out);
    for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
      Object key = keys.nextElement();
      writeInt(((Number) key).intValue(), out);
      writeLong(((Number) table.get(key)).longValue(), out);
    }
  }

  public static Hashtable readHashtable(DataInput in) throws IOException {
    int count = readInt(in);
    Hashtable table = new Hashtable();
    for (int i = 0; i < count; i++) {
      Integer key = Integer.valueOf(readInt(in));
      table.put(key, Long.valueOf(readLong(in)));
    }
    return table;
  }

  public static void writeIntVector(Vector values, DataOutput out) throws IOException {
    writeInt(values.size(), out);
    for (int i = 0; i < values.size(); i++) {
      writeInt(((Number) values.elementAt(i)).intValue(), out);
    }
  }

  public static byte[] encodeIntArray(int[] values) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      writeInt(values.length, out);
      for (int value : values) {
        writeInt(value, out);
      }
      return bytes.toByteArray();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public static int[] decodeIntArray(byte[] data) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
    int[] values = new int[readInt(in)];
    for (int i = 0; i < values.length; i++) {
      values[i] = readInt(in);
    }
    return values;
  }

  // ---- typed values (script variables) ----

  /**
   * A value as a type byte and its payload: 0 null, 1 String, 2 Integer, 3 Long, 4 Double,
   * 5 Boolean, 6 byte[], 7 Vector or Object[] (count, then the values), 8 Hashtable (count,
   * then key and value per entry). Other objects are stored as their string.
   */
  public static byte[] toBytes(Object value) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      writeObject(value, new DataOutputStream(bytes));
      return bytes.toByteArray();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public static Object decode(byte[] data) throws IOException {
    return data == null ? null : readObject(new DataInputStream(new ByteArrayInputStream(data)));
  }

  static void writeObject(Object value, DataOutput out) throws IOException {
    if (value == null) {
      out.writeByte(0);
    } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
      out.writeByte(2);
      writeInt(((Number) value).intValue(), out);
    } else if (value instanceof Long) {
      out.writeByte(3);
      out.writeLong(((Long) value).longValue());
    } else if (value instanceof Double || value instanceof Float) {
      out.writeByte(4);
      out.writeDouble(((Number) value).doubleValue());
    } else if (value instanceof Boolean) {
      out.writeByte(5);
      out.writeBoolean(((Boolean) value).booleanValue());
    } else if (value instanceof byte[]) {
      out.writeByte(6);
      writeBytes((byte[]) value, out);
    } else if (value instanceof Vector || value instanceof Object[]) {
      Object[] items = value instanceof Vector ? ((Vector) value).toArray() : (Object[]) value;
      out.writeByte(7);
      writeInt(items.length, out);
      for (Object item : items) {
        writeObject(item, out);
      }
    } else if (value instanceof Hashtable) {
      Hashtable table = (Hashtable) value;
      out.writeByte(8);
      writeInt(table.size(), out);
      for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
        Object key = keys.nextElement();
        writeObject(key, out);
        writeObject(table.get(key), out);
      }
    } else {
      out.writeByte(1);
      writeString(value.toString(), out);
    }
  }

  static Object readObject(DataInput in) throws IOException {
    byte type = in.readByte();
    switch (type) {
      case 0: return null;
      case 1: return readString(in);
      case 2: return Integer.valueOf(readInt(in));
      case 3: return Long.valueOf(in.readLong());
      case 4: return Double.valueOf(in.readDouble());
      case 5: return Boolean.valueOf(in.readBoolean());
      case 6: return readBytes(in);
      case 7: {
        Vector items = new Vector();
        for (int i = readInt(in); i > 0; i--) {
          items.addElement(readObject(in));
        }
        return items;
      }
      case 8: {
        Hashtable table = new Hashtable();
        for (int i = readInt(in); i > 0; i--) {
          Object key = readObject(in);
          Object item = readObject(in);
          if (key != null && item != null) {
            table.put(key, item);
          }
        }
        return table;
      }
      default: throw new IOException("Unknown value type " + type);
    }
  }

  // ---- encrypted values (variables, masterdata) ----

  /**
   * The value as toBytes gives it, transformed by the mode under iv (OFB output is XORed, so the
   * same call decrypts). The lock guards the mode's shared state.
   */
  public static byte[] encodeObject(Object value, ByteTransform mode, Object lock, byte[] iv) {
    synchronized (lock) {
      return mode.transform(toBytes(value), iv);
    }
  }

  public static byte[] encodeValue(Object value, ByteTransform mode, Object lock, byte[] iv) {
    return encodeObject(value, mode, lock, iv);
  }

  public static Object decodeObject(byte[] data, ByteTransform mode, Object lock, byte[] iv)
      throws IOException {
    byte[] plain;
    synchronized (lock) {
      plain = mode.transform(data, iv);
    }
    return decode(plain);
  }

  // ---- fixed-width values in byte arrays ----

  public static byte[] encodeInt(int value) {
    byte[] data = new byte[4];
    for (int i = 0; i < 4; i++) {
      data[i] = (byte) (value >>> (24 - 8 * i));
    }
    return data;
  }

  public static int readInt(byte[] data, int offset) {
    return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
        | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
  }

  public static int getInt(byte[] data, int offset) {
    return readInt(data, offset);
  }

  public static int decodeInt(byte[] data, int offset) {
    return readInt(data, offset);
  }

  public static short readShort(byte[] data) {
    return (short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
  }

  public static byte[] longToBytes(long value) {
    byte[] data = new byte[8];
    for (int i = 0; i < 8; i++) {
      data[i] = (byte) (value >>> (56 - 8 * i));
    }
    return data;
  }

  public static byte[] longToBytes(Long value) {
    return encodeLong(value);
  }

  public static byte[] encodeLong(long value) {
    return longToBytes(value);
  }

  public static byte[] encodeLong(Long value) {
    return value == null ? null : longToBytes(value.longValue());
  }

  public static long readLong(byte[] data) {
    long value = 0L;
    for (int i = 0; i < 8; i++) {
      value = (value << 8) | (data[i] & 0xFF);
    }
    return value;
  }

  /** A stored mask or time: a missing blob is none. */
  public static Long bytesToLong(byte[] data) {
    return data == null ? null : readLong(data);
  }

  public static long decodeLong(byte[] data) {
    return readLong(data);
  }

  public static byte[] booleanToBytes(boolean value) {
    return new byte[] {(byte) (value ? 1 : 0)};
  }

  public static byte[] encodeBoolean(boolean value) {
    return booleanToBytes(value);
  }

  public static boolean bytesToBoolean(byte[] data) {
    return data[0] != 0;
  }

  public static boolean decodeBoolean(byte[] data) {
    return bytesToBoolean(data);
  }

  public static boolean toBoolean(byte[] data) {
    return bytesToBoolean(data);
  }

  public static byte[] encodeString(String value) {
    return value == null ? null : value.getBytes(UTF8);
  }

  public static String decodeString(byte[] data) {
    return data == null ? null : new String(data, UTF8);
  }
}
