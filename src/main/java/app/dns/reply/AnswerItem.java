/*
 * Holds one selectable item of an answer as a key, a display value and voice settings, built
 * directly or read from a stream with sub-keys of the owning answer's key chain. Items sort by key
 * or by value according to compareByKey.
 */
package app.dns.reply;

import app.crypto.mode.CipherMode;
import app.io.BlobUtils;
import app.list.sort.Orderable;
import app.util.ByteUtils;
import image.header.StringUtils2;
import java.io.DataInput;

public class AnswerItem implements Orderable
{
 public String key, value, voiceCommand;
 public boolean compareByKey, useAnswerTextAsVoiceCommand;
 
 public AnswerItem()
 {
  // empty
 }
 
 public AnswerItem(
  String key, 
  String value, 
  boolean compareByKey,
  String voiceCommand,
  boolean useAnswerTextAsVoiceCommand
  )
 {
  this.key = key;
  this.value = value; 
  this.compareByKey = compareByKey;
  this.voiceCommand = voiceCommand;
  this.useAnswerTextAsVoiceCommand = useAnswerTextAsVoiceCommand;
 }
 
 /**
  * keyMaterial is the answer's key chain; key uses sub-key 13 and value uses 14, and voiceCommand
  * is read as plain text. compareByKey is not in the stream and stays false until the caller sets
  * it.
  */
 public AnswerItem(
  DataInput dataInput,
  CipherMode encoder,
  byte[] keyMaterial
  ) 
   throws Exception
 {
  this.key =
   encoder.encodeToString(
    BlobUtils.readBytes(dataInput),
    ByteUtils.deriveSubKey(keyMaterial, (byte) 13)
    );
  
  this.value = StringUtils2.valueOrEmpty( 
   encoder.encodeToString(
    BlobUtils.readBytes(dataInput),
    ByteUtils.deriveSubKey(keyMaterial, (byte) 14)
   ));
  
  this.voiceCommand = BlobUtils.readString(dataInput);
  this.useAnswerTextAsVoiceCommand = dataInput.readBoolean();
 }
 
 public String getDisplayText()
 {
  // Falls back to value when key is blank.
  return
   StringUtils2.isBlank(key) ? 
    value : key;
 }
 
 @Override
 public int compareTo(Object object)
 {
  // A null or non-AnswerItem argument counts as equal.
  if (object == null || !(object instanceof AnswerItem))
  {
   return 0;
  }
  else
  {
   AnswerItem otherAnswerItem = (AnswerItem) object;
   
   // The same item set orders by key when the flag is set and by value otherwise, with both string
   // comparisons going through compareSafe.
   if (compareByKey)
   {
    return 
     StringUtils2.compareSafe(
      key, 
      otherAnswerItem.key
      );
   }
   else
   {
    return 
     StringUtils2.compareSafe(
      value, 
      otherAnswerItem.value
      );
   }
  }
 }
 
 @Override
 public String toString()
 {
  return 
   new StringBuffer()
    .append("answerItem=[ ")
    .append("KEY=")
     .append(key)
    .append("; VAL=")
     .append(value)
    .append("; VCMD=")
     .append(voiceCommand)
    .append("; VAVCMD=")
     .append(useAnswerTextAsVoiceCommand)
    .append(']')
    .toString();
 }
}
