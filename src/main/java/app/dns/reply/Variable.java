/*
 * Stores one named value for a channel as a codec-encoded byte record and can read that record
 * back. The full constructor enciphers the value with BlobUtils.encodeValue and, for a non-zero
 * kind, computes a checksum tag over the iv and name. It then writes sequence, ciphertext,
 * timestamp, kind, iv and checksum and passes the bytes through the Codec. load reverses that
 * layout. The DataInput constructor fills only name and value, so load must run before the other
 * fields hold data.
 */
package app.dns.reply;

import app.cache.store.index.ByteCodec;
import app.crypto.engine.BlockCipher;
import app.crypto.digest.DigestBuilder;
import app.crypto.mode.CipherMode;
import app.crypto.sync.SyncLock;
import app.error.CodedException;
import app.io.BlobUtils;
import app.list.sort.Orderable;
import app.storage.codec.Codec;
import image.header.StringUtils2;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class Variable implements ByteCodec, Orderable
{ 
 public short channelId;
 public String name; 
 public int sequence;
 public long timeMillis;
 public Date timestamp;
 public byte kind;
 public byte[] iv, checksum, encrypted, value;
 
 /**
  * One lock shared by all instances and passed to every encodeValue call.
  */
 public static final SyncLock hasher = new SyncLock();

 public Variable(
  int sequence,
  String name, 
  Object value, 
  Codec codecMode, 
  CipherMode cipherMode, 
  short channelId,
  byte kind,
  byte[] iv,
  Date timestamp
  )
   throws IOException
 {
  this.timestamp = timestamp;
  this.sequence = sequence;
  this.name = name;
  this.channelId = channelId;
  this.timeMillis = timestamp.getTime();
  this.kind = kind;
  
  // Kind 0 stores an empty iv and checksum and enciphers with that empty iv; any other kind keeps
  // the given iv and computes a tag from cipherMode.macKey.
  if (kind == 0)
  {
   this.iv = new byte[0];
   this.checksum = new byte[0];
  }
  else
  {
   this.iv = iv; 
   // transform reads this.iv and this.name, so both must be set before this line; a null macKey
   // gives a null checksum.
   this.checksum = transform(cipherMode.macKey);
  }

  this.encrypted =
   BlobUtils.encodeValue(
    value,
    cipherMode,
    hasher,
    this.iv
    ); 
  
  ByteArrayOutputStream byteArrayOutputStream =
   new ByteArrayOutputStream();
  
  DataOutputStream dataOutputStream = 
   new DataOutputStream(byteArrayOutputStream);
  
  // This write order is the record layout that load reads back field by field.
  BlobUtils.writeInt16(this.sequence, dataOutputStream);
  BlobUtils.writeBytes(this.encrypted, dataOutputStream);
  BlobUtils.writeDate(this.timestamp, dataOutputStream);  
  dataOutputStream.writeByte(this.kind);
  BlobUtils.writeBytes(this.iv, dataOutputStream);
  BlobUtils.writeBytes(this.checksum, dataOutputStream);
   
  // value holds the codec output of the whole record, not the value argument.
  this.value = codecMode.encode(byteArrayOutputStream.toByteArray());
 }
 
 public Variable()
 {
  // no-op
 }
 
 /**
  * channelId is forced to 0, and sequence, timestamp, kind, iv and checksum stay unset until load
  * decodes value.
  */
 public Variable(DataInput input) throws IOException
 {
  this.name = BlobUtils.readString(input);
  this.channelId = 0;
  this.value = BlobUtils.readBytes(input);
 }

 /* --------------------------------------------------- *
  * ByteCodec
  * --------------------------------------------------- */
 
 @Override
 public byte getVersion()
 {
  return kind;
 }

 
 @Override
 public byte[] getHeader()
 {
  return iv;
 }

 
 @Override
 public byte[] getPayload()
 {
  return checksum;
 }
 
 /* --------------------------------------------------- *
  * Orderable
  * --------------------------------------------------- */
 
 @Override
 public int compareTo(Object other)
 {
  if (other == null || !(other instanceof Variable))
  {
   return 0;
  }
  else
  {
   Variable variable = (Variable) other;
   
   if (variable.channelId != channelId)
   {
    // Different channels order by descending channelId: for this 1 and other 3 the result is 2, so
    // this sorts after.
    return variable.channelId - channelId;
   }
   else
   {
    // Within a channel, order is ascending by time; explicit comparisons avoid turning a long
    // difference into an int.
    return 
     timeMillis < variable.timeMillis ?
      -1 : timeMillis == variable.timeMillis ? 0 : +1;
   }
  }
 }
    
 @Override
 public byte[] transform(byte[] hmacKey)
 {
  if (hmacKey == null)
  {
   return null;
  }
  else
  {
   BlockCipher hashAlgorithm = new DigestBuilder();
   
   // The MAC is truncated to half of the 20-byte hash.
   
   short tagSize = (short) (20 / 2);
   
   // The key bytes XORed with 0x36 are hashed with the iv and the UTF-8 name to give an inner
   // digest.
   hashAlgorithm.reset();

   for (byte item : hmacKey)
   {
    hashAlgorithm.update((byte) (item ^ (byte) 0x36));
   }

   hashAlgorithm.update(iv);
   hashAlgorithm.update(StringUtils2.toUtf8Bytes(name));

   byte[] key = hashAlgorithm.digest();

   // The key bytes XORed with 0x5c are then hashed with the inner digest; doFinal writes the
   // result into key starting at index 0, and its first ten bytes become the tag.
   for (byte item : hmacKey)
   {
    hashAlgorithm.update((byte) (item ^ (byte) 0x5c));
   }

   hashAlgorithm.update(key);
   hashAlgorithm.doFinal(key, 0);

   byte[] mac = new byte[tagSize];
   
   System.arraycopy(
    key, 
    0, 
    mac, 
    0,
    tagSize
    );

   return mac;
  }
 }
 
 /**
  * Needs value to hold a record encoded by the full constructor's layout. Fields are read in that
  * same order, and any failure, including a decode error, is rethrown as a CodedException with
  * code 17, the codec and 3.
  */
 public void load(Codec decoderMode) throws CodedException
 {
  try
  {   
   ByteArrayInputStream byteArrayInputStream = 
    new ByteArrayInputStream(
     decoderMode.decode(this.value)
     );
   
   DataInputStream dataInputStream = 
    new DataInputStream(byteArrayInputStream);
   
   this.sequence = 
    BlobUtils.readInt16(dataInputStream);
   
   this.encrypted =
    BlobUtils.readBytes(dataInputStream);
   
   this.timestamp = 
    BlobUtils.readDate(dataInputStream);
   
   this.timeMillis = this.timestamp.getTime();
   
   this.kind =
    dataInputStream.readByte();
   
   this.iv = 
    BlobUtils.readBytes(dataInputStream);
   
   this.checksum = 
    BlobUtils.readBytes(dataInputStream);
  }
  catch (Exception exception)
  {
   throw 
    new CodedException(
     (short) 17,
     decoderMode, 
     exception, 
     (byte) 3
     );
  }
 }
 
 @Override
 
 public String toString()
 {
  // Shows the name and a length string for value rather than its bytes.
  return new StringBuffer()
   .append("melvar=[ ")
   .append("VNAM=")
    .append(this.name)
   .append("; VVAL=")
    .append(StringUtils2.byteArrayLengthString(this.value))
   .append(']')
   .toString();
 }
}
