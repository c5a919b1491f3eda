/*
 * Holds one answer's display, layout, chart and voice settings and its AnswerItem list, built in
 * one of three ways: as a copy of another Answer with new items, by parsing a binary stream, or
 * from an app.synevel.data.Answer record. The stream constructor derives a key chain from the
 * caller's key material and the answer's position. It uses numbered sub-keys of that chain to turn
 * each protected text field through the CipherMode, and passes the same chain to every AnswerItem
 * it reads. Answers order by position, and items read from a stream take their ordering mode from
 * the answer's sortItemsByClientKey flag.
 */
package app.dns.reply;

import app.crypto.mode.CipherMode;
import app.io.BlobUtils;
import app.list.sort.Orderable;
import app.util.ByteUtils;
import image.header.StringUtils2;
import java.io.DataInput;

public class Answer implements Orderable
{
 public short answerId, position, nextQuestionNo;
 public String answerText, predefinedValue, clientKey, hotkey;
 public AnswerItem[] answerItems;
 
 public boolean isDummyAnswer;
 public byte attributeType, action;
 
 public byte[] rawData;
 
 public int columnMinWidth, columnMaxWidth;
 
 public Byte columnSizeType;

 /**
  * Starts at 127 for answers built with the no-argument constructor; the stream constructor
  * overwrites it with a raw byte, and the synevel constructor takes it from fieldLength.
  */
 public byte sortOrder = 127;
 public boolean sortItemsByClientKey;
 
 public byte labelSizeType;
 
 public Byte itemCount, labelAlignment, valueAlignment, labelFontSize, valueFontSize,
  labelFontStyle, valueFontStyle;
 
 public Integer labelWidth, labelHeight, valueWidth, valueHeight;
 
 public boolean colSortDesc;
 public byte colWidth, colIndex;
 public boolean colSearchable;
 public byte colPriority;
 public boolean colSortable;
 
 public byte groupId;
 
 public boolean isDefault;
 
 public String valueHint;
 public Byte valueHintFontSize, valueHintFontStyle;
 
 public String subText;
 public Byte subLabelAlignment, subLabelFontSize, subLabelFontStyle;
 
 public String valueInfo;
 public Byte valueInfoAlignment, valueInfoFontSize, valueInfoFontStyle;
 
 public byte colSpan;
 public byte rowSpan;
 
 public Byte dateFormat, leftOffset, rightOffset;
 public Integer topOffset, bottomOffset, marginX, marginY;
 
 public boolean hasDetails;
 /**
  * These detail defaults stay in effect when the stream's hasDetails flag is false, because the
  * stream constructor reads the detail bytes only when that flag is set.
  */
 public byte detailType = -1, detailFlags = 0;
 public byte detailFirst = -1, detailSecond = -1;
 public byte detailThird = 2, detailFourth = 0;
 public byte padding;
 
 /**
  * Four entries, which toString labels top, right, bottom and left in index order; any entry may
  * be null because each is read as an optional byte.
  */
 public Byte[] margins;
 public Byte[] paddings;
 
 public Byte valueVerticalAlignment;
 public Byte labelVerticalAlignment;
 
 public Byte radioButtonGroupId, radioButtonIndex;
 
 public Float axisMin, axisMax, axisStep;
 public Byte chartType;
 public String axisTitle;
 public Byte chartTitle, chartLegend;
 public boolean isChartVisible;
 public Byte chartId, dataColumnId, axisId, xAxisId, yAxisId;
 public Byte axisDataType;
 public Float axisTickCount;
 
 public String voiceCommand;
 public boolean useAnswerTextAsVoiceCommand;
 public byte voiceVolume;
 
 public Integer sectionId;
 public boolean isHidden;
 public boolean isLocked;
 public boolean isRequired;
 
 public Answer()
 {
  // empty
 }
 
 /**
  * This constructor creates a new answer with the values of the source answer
  * but with a different set of answer items.
  */
 
 public Answer(Answer source, AnswerItem[] answerItems)
 {
  // Every field is taken from source, and arrays such as rawData, margins and paddings are shared
  // by reference, so changing an element in one answer also shows in the other.
  answerId = source.answerId;
  clientKey = source.clientKey;
  position = source.position;
  hotkey = source.hotkey;
  nextQuestionNo = source.nextQuestionNo;
  action = source.action;
  columnMinWidth = source.columnMinWidth;
  columnMaxWidth = source.columnMaxWidth;
  answerText = source.answerText;
  rawData = source.rawData;
  predefinedValue = source.predefinedValue;
  attributeType = source.attributeType;
  isDummyAnswer = source.isDummyAnswer;
  columnSizeType = source.columnSizeType;
  sortOrder = source.sortOrder;
  sortItemsByClientKey = source.sortItemsByClientKey;
  labelSizeType = source.labelSizeType;
  isDefault = source.isDefault;
  itemCount = source.itemCount;
  labelAlignment = source.labelAlignment;
  valueAlignment = source.valueAlignment;
  labelFontSize = source.labelFontSize;
  labelFontStyle = source.labelFontStyle;
  labelWidth = source.labelWidth;
  valueFontSize = source.valueFontSize;
  valueFontStyle = source.valueFontStyle;
  labelHeight = source.labelHeight;
  colSortDesc = source.colSortDesc;
  colWidth = source.colWidth;
  colIndex = source.colIndex;
  colSearchable = source.colSearchable;
  colPriority = source.colPriority;
  colSortable = source.colSortable;
  
  valueHint = source.valueHint;
  valueHintFontSize = source.valueHintFontSize;
  valueHintFontStyle = source.valueHintFontStyle;
  
  subText = source.subText;
  subLabelAlignment = source.subLabelAlignment;
  subLabelFontSize = source.subLabelFontSize;
  subLabelFontStyle = source.subLabelFontStyle;
  
  valueWidth = source.valueWidth;
  valueInfo = source.valueInfo;
  valueInfoAlignment = source.valueInfoAlignment;
  valueInfoFontSize = source.valueInfoFontSize;
  valueInfoFontStyle = source.valueInfoFontStyle;
  valueHeight = source.valueHeight;
  colSpan = source.colSpan;
  rowSpan = source.rowSpan;
  
  dateFormat = source.dateFormat;
  leftOffset = source.leftOffset;
  rightOffset = source.rightOffset;
  topOffset = source.topOffset;
  bottomOffset = source.bottomOffset;
  
  marginX = source.marginX;
  marginY = source.marginY;
  
  hasDetails = source.hasDetails;
  detailType = source.detailType;
  detailFlags = source.detailFlags;
  detailFirst = source.detailFirst;
  detailSecond = source.detailSecond;
  detailThird = source.detailThird;
  detailFourth = source.detailFourth;
  
  this.margins = source.margins;
  this.paddings = source.paddings;
  // The given items are stored as passed; unlike the stream constructor, this does not reset their
  // compareByKey from sortItemsByClientKey.
  this.answerItems = answerItems;
  
  valueVerticalAlignment = source.valueVerticalAlignment;
  labelVerticalAlignment = source.labelVerticalAlignment;
  
  radioButtonGroupId = source.radioButtonGroupId;
  radioButtonIndex = source.radioButtonIndex;
  
  axisMin = source.axisMin;
  axisMax = source.axisMax;
  axisTitle = source.axisTitle;
  axisStep = source.axisStep;
  chartType = source.chartType;
  chartTitle = source.chartTitle;
  chartLegend = source.chartLegend;
  isChartVisible = source.isChartVisible;
  
  chartId = source.chartId;
  dataColumnId = source.dataColumnId;
  axisId = source.axisId;
  xAxisId = source.xAxisId;
  yAxisId = source.yAxisId;
  axisDataType = source.axisDataType;
  axisTickCount = source.axisTickCount;
  
  voiceCommand = source.voiceCommand;
  useAnswerTextAsVoiceCommand = source.useAnswerTextAsVoiceCommand;
  voiceVolume = source.voiceVolume;
  
  sectionId = source.sectionId;
  isHidden = source.isHidden;
  isLocked = source.isLocked;
  isRequired = source.isRequired;
  
  padding = source.padding;
  groupId = source.groupId;
 }
 
 
 /**
  * Reads fields in the exact order the stream stores them, so adding, removing or moving any read
  * shifts every later field. The rawData argument does not come from the stream; it is only
  * transformed with sub-key 2. Any exception from the stream, the key derivation or the cipher
  * propagates to the caller.
  */
 public Answer(
  DataInput dataInput, byte[] rawData,
  CipherMode encoder, byte[] keyMaterial
  ) 
   throws Exception
 {
  this.answerId = (short) BlobUtils.readInt16(dataInput);
  this.position = (short) BlobUtils.readInt16(dataInput);
  this.hotkey = BlobUtils.readString(dataInput);
 
  // key chain derived from the answer position
  
  byte[] iv = new byte[] {
   'A', 
   (byte) (this.position >> 8),
   (byte) (this.position >> 0)
  };
  
  // The iv is 'A' followed by the high and low bytes of position; for position 258 (0x0102) it is
  // {'A', 1, 2}, so each position gets its own key chain. Position must already be read at this
  // point.
  byte[] keyChain = ByteUtils.deriveKey(keyMaterial, iv);
   
  // Each text field uses its own sub-key index: 3 here, then 0, 1 and 2 for answerText,
  // predefinedValue and rawData, and 4, 6 and 5 further down; changing an index changes the
  // resulting text.
  this.clientKey = 
   encoder.encodeToString(
    BlobUtils.readBytes(dataInput),
    ByteUtils.deriveSubKey(keyChain, (byte) 3)
    );
  
  this.nextQuestionNo = (short) BlobUtils.readInt16(dataInput);

  this.answerText = 
   encoder.encodeToString(
    BlobUtils.readBytes(dataInput),
    ByteUtils.deriveSubKey(keyChain, (byte) 0)
    );
  
  this.attributeType = dataInput.readByte();
  
  this.predefinedValue = 
   encoder.encodeToString(
    BlobUtils.readBytes(dataInput),
    ByteUtils.deriveSubKey(keyChain, (byte) 1)
    );
  
  this.rawData = 
   encoder.transform(
    rawData, 
    ByteUtils.deriveSubKey(keyChain, (byte) 2)
   );
  
  this.sortOrder = dataInput.readByte();
  
  // The count is read here but the items come last in the stream. The short cast sign-extends, so
  // a count with the top bit set becomes negative and the array allocation near the end would
  // throw.
  int numAnswerItems = (short) BlobUtils.readInt16(dataInput);
  int flags;
  
  // Masking with 0xff keeps the byte in 0..255, so the shifts below see the unsigned bits.
  flags = (int) dataInput.readByte() & 0xff;
  
  isDummyAnswer = ((byte) (flags >>> 0) & 1) == 1;
  colSearchable = ((byte) (flags >>> 1) & 1) == 1;
  colSortDesc = ((byte) (flags >>> 2) & 1) == 1;
  colSortable = ((byte) (flags >>> 3) & 1) == 1;
  sortItemsByClientKey = ((byte) (flags >>> 4) & 1) == 1;
  
  // Bits 5 to 7 give an action from 0 to 7.
  action = (byte) (flags >>> 5 & 7);
  
  // Codes 5, 6 and 7 become 17, 18 and 19; codes 0 to 4 are kept as read.
  if (action >= 5)
  {
   action += 12;
  }
  
  // Second flag byte: bit 0 colSpan, bit 1 isDefault, bit 2 padding, bit 3 isChartVisible, bits
  // 4-5 rowSpan, bits 6-7 labelSizeType. For 0xB5 (1011 0101) this gives colSpan 1, isDefault
  // false, padding 1, isChartVisible false, rowSpan 3 and labelSizeType 2.
  flags = (int) dataInput.readByte() & 0xff;
  
  colSpan = (byte) ((flags >>> 0) & 1);
  isDefault = ((byte) (flags >>> 1) & 1) == 1;
  padding = (byte) ((flags >>> 2) & 1);
  isChartVisible = ((byte) (flags >>> 3) & 1) == 1;
  rowSpan = (byte) ((flags >>> 4) & 3);
  labelSizeType = (byte) ((flags >>> 6) & 3);
  
  // Third flag byte: bit 7 useAnswerTextAsVoiceCommand, bits 4-6 voiceVolume (0 to 7), then bits
  // 3, 2 and 1 for isHidden, isLocked and isRequired; bit 0 is not read.
  flags = dataInput.readByte() & 0xff;
  
  useAnswerTextAsVoiceCommand = ((byte) (flags >>> 7) & 1) == 1;
  voiceVolume = (byte) ((flags >>> 4) & 7);
  isHidden = ((byte) (flags >>> 3) & 1) == 1;
  isLocked = ((byte) (flags >>> 2) & 1) == 1;
  isRequired = ((byte) (flags >>> 1) & 1) == 1;

  // Each of these optional bytes may come back null, and they must be read in this order.
  this.columnSizeType = BlobUtils.readOptionalByte(dataInput);
  this.labelAlignment = BlobUtils.readOptionalByte(dataInput);
  this.labelFontSize = BlobUtils.readOptionalByte(dataInput);
  this.labelFontStyle = BlobUtils.readOptionalByte(dataInput);
  this.valueAlignment = BlobUtils.readOptionalByte(dataInput);
  this.valueFontSize = BlobUtils.readOptionalByte(dataInput);
  this.valueFontStyle = BlobUtils.readOptionalByte(dataInput);
  this.subLabelAlignment = BlobUtils.readOptionalByte(dataInput);
  this.subLabelFontSize = BlobUtils.readOptionalByte(dataInput);
  this.subLabelFontStyle = BlobUtils.readOptionalByte(dataInput);
  this.valueInfoAlignment = BlobUtils.readOptionalByte(dataInput);
  this.valueInfoFontSize = BlobUtils.readOptionalByte(dataInput);
  this.valueInfoFontStyle = BlobUtils.readOptionalByte(dataInput);
  this.valueHintFontSize = BlobUtils.readOptionalByte(dataInput);
  this.valueHintFontStyle = BlobUtils.readOptionalByte(dataInput);
  this.dateFormat = BlobUtils.readOptionalByte(dataInput);
  
  this.margins = new Byte[4];
  
  // Flag to check if all margins are set to the same value
  
  boolean marginFlag = dataInput.readBoolean();
  
  // When the flag is set, one optional byte fills all four slots; otherwise four separate optional
  // bytes follow. Either way the array has four entries.
  if (marginFlag)
  {
   Byte size = BlobUtils.readOptionalByte(dataInput);
   
   margins[0] = size;
   margins[1] = size;
   margins[2] = size;
   margins[3] = size;
  }
  else
  {
   margins[0] = BlobUtils.readOptionalByte(dataInput);
   margins[1] = BlobUtils.readOptionalByte(dataInput);
   margins[2] = BlobUtils.readOptionalByte(dataInput);
   margins[3] = BlobUtils.readOptionalByte(dataInput);
  }
  
  this.paddings = new Byte[4];
  
  // Flag to check if all paddings are set to the same value
  boolean paddingFlag = dataInput.readBoolean();
  
  // Same layout as margins: one shared optional byte or four separate ones.
  if (paddingFlag)
  {
   Byte size = BlobUtils.readOptionalByte(dataInput);
   
   this.paddings[0] = size;
   this.paddings[1] = size;
   this.paddings[2] = size;
   this.paddings[3] = size;
  }
  else
  {
   this.paddings[0] = BlobUtils.readOptionalByte(dataInput);
   this.paddings[1] = BlobUtils.readOptionalByte(dataInput);
   this.paddings[2] = BlobUtils.readOptionalByte(dataInput);
   this.paddings[3] = BlobUtils.readOptionalByte(dataInput);
  }

  this.labelVerticalAlignment = BlobUtils.readOptionalByte(dataInput);
  this.valueVerticalAlignment = BlobUtils.readOptionalByte(dataInput);
  
  // These four are plain bytes, not optional, so they are always present in the stream.
  groupId = dataInput.readByte();
  colPriority = dataInput.readByte();
  colIndex = dataInput.readByte();
  colWidth = dataInput.readByte();
  
  this.itemCount = BlobUtils.readOptionalByte(dataInput);

  this.leftOffset = BlobUtils.readOptionalByte(dataInput);
  this.rightOffset = BlobUtils.readOptionalByte(dataInput);

  // The column widths keep readInt16's int result without the short cast used for the ids above.
  this.columnMinWidth = BlobUtils.readInt16(dataInput);
  this.columnMaxWidth = BlobUtils.readInt16(dataInput);

  this.subText = encoder.encodeToString(
   BlobUtils.readBytes(dataInput), 
   ByteUtils.deriveSubKey(keyChain, (byte) 4)
   );
  
  // valueHint uses sub-key 6 and valueInfo uses 5, although valueHint is read first; each field
  // must keep its own index.
  this.valueHint = encoder.encodeToString(
   BlobUtils.readBytes(dataInput), 
   ByteUtils.deriveSubKey(keyChain, (byte) 6)
   );

  this.valueInfo = encoder.encodeToString(
   BlobUtils.readBytes(dataInput),
   ByteUtils.deriveSubKey(keyChain, (byte) 5)
   );
  
  hasDetails = dataInput.readBoolean();
  
  // The detail block is present only when this flag is true; otherwise no bytes are consumed and
  // the field defaults remain.
  if (hasDetails)
  {
   detailType = dataInput.readByte();

   // Bits 0-1, 2-3 and 4-5 of the mask give three values from 0 to 3; bits 6-7 are ignored.
   int mask = dataInput.readByte() & 0xff;

   detailFlags = (byte) (mask >>> 0 & 3);
   detailThird = (byte) (mask >>> 2 & 3);
   detailFourth = (byte) (mask >>> 4 & 3);

   detailFirst = dataInput.readByte();
   detailSecond = dataInput.readByte();
  }
  
  // Optional ints may be null; the order of width, height, marginY, top, bottom and marginX must
  // match the stream.
  this.labelWidth = BlobUtils.readOptionalInt(dataInput);
  this.valueWidth = BlobUtils.readOptionalInt(dataInput);
  
  this.labelHeight = BlobUtils.readOptionalInt(dataInput);
  this.valueHeight = BlobUtils.readOptionalInt(dataInput);
  this.marginY = BlobUtils.readOptionalInt(dataInput);
  this.topOffset = BlobUtils.readOptionalInt(dataInput);
  this.bottomOffset = BlobUtils.readOptionalInt(dataInput);
  this.marginX = BlobUtils.readOptionalInt(dataInput);
  
  this.radioButtonGroupId = BlobUtils.readOptionalByte(dataInput);
  this.radioButtonIndex = BlobUtils.readOptionalByte(dataInput);
  
  this.axisMin = BlobUtils.readOptionalFloat(dataInput);
  this.axisMax = BlobUtils.readOptionalFloat(dataInput);
  // axisTitle sits between the optional floats as a plain string, not run through the cipher.
  this.axisTitle = BlobUtils.readString(dataInput);
  this.axisStep = BlobUtils.readOptionalFloat(dataInput);
  this.chartType = BlobUtils.readOptionalByte(dataInput);
  this.chartTitle = BlobUtils.readOptionalByte(dataInput);
  this.chartLegend = BlobUtils.readOptionalByte(dataInput);
  
  this.sectionId = BlobUtils.readOptionalInt(dataInput);

  this.chartId = BlobUtils.readOptionalByte(dataInput);
  this.dataColumnId = BlobUtils.readOptionalByte(dataInput);
  this.axisId = BlobUtils.readOptionalByte(dataInput);
  this.xAxisId = BlobUtils.readOptionalByte(dataInput);
  this.yAxisId = BlobUtils.readOptionalByte(dataInput);
  this.axisDataType = BlobUtils.readOptionalByte(dataInput);
  this.axisTickCount = BlobUtils.readOptionalFloat(dataInput);

  // The voice command is read as plain text, not enciphered.
  this.voiceCommand = BlobUtils.readString(dataInput);
  this.answerItems = new AnswerItem[numAnswerItems];
  
  // Items are read with the same key chain as the answer; AnswerItem derives its own sub-keys 13
  // and 14 from it.
  for (int i = 0; i < numAnswerItems; i++)
  {
   this.answerItems[i] = new AnswerItem(dataInput, encoder, keyChain);
   // The item stream does not carry the ordering mode, so each item takes it from this answer's
   // flag.
   this.answerItems[i].compareByKey = sortItemsByClientKey;
  } // for
 }
 
 /**
  * Builds an answer from a synevel record. Fields the record does not supply get fixed values:
  * both vertical alignments 1, hint font size 1 and style 2, chart and voice fields null or off,
  * and four null margins and paddings.
  */
 public Answer(app.synevel.data.Answer meAnswer)
 {
  // Each record item becomes an AnswerItem whose key falls back to the value when the record key
  // is blank. Its ordering flag comes from the item's own sortByKey, and its voice command is null
  // and off.
  AnswerItem[] answerItems = new AnswerItem[meAnswer.getItems().length];
  
  for (int i = 0; i < answerItems.length; i++)
  {
   app.synevel.data.AnswerItem meAnswerItem = meAnswer.getItems()[i];
   
   answerItems[i] =
    new AnswerItem(
     StringUtils2.isBlank(meAnswerItem.key) ?
      meAnswerItem.value :
      meAnswerItem.key, 
     meAnswerItem.value,
     meAnswerItem.sortByKey,
     null,
     false
    );
  }
  
  byte attributeType = meAnswer.attributeType;
  
  byte chartType;
  
  // attributeType 1, 3 or 4 gives chartType 5; every other type gives 0.
  if (
   attributeType == 1 ||
   attributeType == 3 ||
   attributeType == 4
  )
  {
   chartType = (byte) 5;
  }
  else
  {
   chartType = (byte) 0;
  }
  
  // Several fields take values from differently named record fields, for example sortOrder from
  // fieldLength, isDefault from hidden, labelWidth from labelColor, colSpan from showAnswer and
  // padding from dateFlag. Keep these pairings when changing either side. rawData is not set here
  // and stays null.
  this.answerId = meAnswer.answerId;
  this.clientKey = meAnswer.clientKey;
  this.isDummyAnswer = meAnswer.dummy;
  this.position = meAnswer.position;
  this.hotkey = meAnswer.hotkey;
  this.nextQuestionNo = meAnswer.nextQuestionNo;
  this.action = meAnswer.action; 
  this.columnMinWidth = meAnswer.lowerBound;
  this.columnMaxWidth = meAnswer.upperBound;
  this.answerText = meAnswer.answerText;
  this.attributeType = attributeType;
  this.predefinedValue = meAnswer.predefinedValue;
  this.answerItems = answerItems;
  
  this.columnSizeType = new Byte(meAnswer.columnSizeType);
  this.sortItemsByClientKey = meAnswer.sortItemsByClientKey;
  this.sortOrder = meAnswer.fieldLength;
  this.labelSizeType = meAnswer.borderStyle;
  this.itemCount = meAnswer.tag;
  
  this.labelAlignment = meAnswer.labelAlignment;
  this.valueAlignment = meAnswer.valueAlignment;
  this.labelFontSize = meAnswer.labelFontSize;
  this.labelFontStyle = meAnswer.labelFontStyle;
  this.labelWidth = meAnswer.labelColor;
  this.valueFontSize = meAnswer.valueFontSize;
  this.valueFontStyle = meAnswer.valueFontStyle;
  this.valueWidth = meAnswer.subColor;
  this.valueHeight = meAnswer.valueInfoColor;
  this.labelHeight = meAnswer.valueColor;
  
  this.colSortDesc = meAnswer.colSortDesc;
  this.colIndex = meAnswer.colIndex;
  this.colWidth = meAnswer.colWidth;
  this.colSearchable = meAnswer.colSearchable;
  this.colPriority = meAnswer.colPriority;
  this.colSortable = meAnswer.colSortable;
  
  this.groupId = meAnswer.groupId;
  
  this.isDefault = meAnswer.hidden; 
  this.valueHint = meAnswer.valueHint;
  this.valueHintFontSize = 1;
  this.valueHintFontStyle = 2;
  
  this.subText = meAnswer.subText;
  this.subLabelAlignment = meAnswer.subLabelAlignment;
  this.subLabelFontSize = meAnswer.subLabelFontSize;
  this.subLabelFontStyle = meAnswer.subLabelFontStyle;
  
  this.valueInfo = meAnswer.valueInfo;
  this.valueInfoAlignment = meAnswer.valueInfoAlignment;
  this.valueInfoFontSize = meAnswer.valueInfoFontSize;
  this.valueInfoFontStyle = meAnswer.valueInfoFontStyle;
  
  this.colSpan = meAnswer.showAnswer;
  this.rowSpan = meAnswer.valueInfoPadding;
  
  this.dateFormat = meAnswer.dateFormat;
  this.leftOffset = meAnswer.minLength;
  this.rightOffset = meAnswer.maxLength;
  this.topOffset = meAnswer.minValueInt;
  this.bottomOffset = meAnswer.maxValueInt;
  this.marginX = meAnswer.stepValue;
  this.marginY = meAnswer.offsetValue; 

  this.padding = meAnswer.dateFlag;
  this.hasDetails = meAnswer.hasExtra;
  this.detailType = meAnswer.extraType;
  this.detailFlags = meAnswer.extraFlags;
  this.detailFirst = meAnswer.extraValue1;
  this.detailSecond = meAnswer.extraValue2;
  this.detailThird = meAnswer.extraAlign;
  this.detailFourth = meAnswer.extraStyle;
  this.margins = new Byte[4];
  this.paddings = new Byte[4];
  this.valueVerticalAlignment = (byte) 1;
  this.labelVerticalAlignment = (byte) 1;
  this.radioButtonGroupId = null;
  this.radioButtonIndex = null;
  this.axisMin = null;
  this.axisMax = null;
  this.axisTitle = null;
  this.axisStep = null;
  this.chartType = chartType;
  this.chartTitle = null;
  this.chartLegend = null;
  this.isChartVisible = false;
  
  this.chartId = null;
  this.dataColumnId = null;
  this.axisId = null;
  this.xAxisId = null;
  this.yAxisId = null;
  this.axisDataType = null;
  this.axisTickCount = null;
  
  this.voiceCommand = null;
  this.useAnswerTextAsVoiceCommand = false;
  this.voiceVolume = 0;
  
  this.sectionId = null;
  this.isHidden = false;
  this.isLocked = false;
  this.isRequired = false;
 }
 
 /**
  * Returns an empty array instead of null so callers can loop without a check; otherwise it
  * returns the stored array itself, not a copy.
  */
 public AnswerItem[] getAnswerItems() 
 {
  if (answerItems == null)
  {
   return new AnswerItem[0];
  }
  else
  {
   return answerItems;
  }
 }
 
 @Override
 public int compareTo(Object object)
 {   
  // A null or non-Answer argument counts as equal.
  if (object == null || !(object instanceof Answer))
  {
   return 0;
  }
  else
  {
   Answer otherAnswer = (Answer) object;
      
   // Ascending by position; the shorts are promoted to int, so the difference cannot overflow. For
   // positions 3 and 10 the result is -7, so this answer sorts first.
   return this.position - otherAnswer.position;
  }
 }
 
 @Override
 public String toString()
 {  
  // margins must be non-null here. The stream and synevel constructors always allocate it; the
  // no-argument constructor does not.
  StringBuffer stringBuffer = 
   new StringBuffer()
    .append("answer=[")
    .append("answerID=")
     .append(answerId)
    .append("; clientKey=")
     .append(clientKey)
    .append("; isDummyAnswer=")
     .append(isDummyAnswer)
    .append("; position=")
     .append(position)
    .append("; hotkey=")
     .append(hotkey)
    .append("; nextQuestionNo=")
     .append(nextQuestionNo)
    .append("; action=")
     .append(action)
    .append("; answerText=")
     .append(answerText)
    .append("; attributeType=")
     .append(attributeType)
    .append("; predefinedValue=")
     .append(predefinedValue)
    .append("; columnSizeType=")
     .append(columnSizeType)
    .append("; sortItemsByClientKey=")
     .append(sortItemsByClientKey)
    .append("; labelAlignment=")
     .append(labelAlignment)
    .append("; valueAlignment=")
     .append(valueAlignment)
    .append("; labelFontSize=")
     .append(labelFontSize)
    .append("; valueFontSize=")
     .append(valueFontSize)
    .append("; labelFontStyle=")
     .append(labelFontStyle)
    .append("; valueFontStyle=")
     .append(valueFontStyle)
    .append("; subLabelAlignment=")
     .append(subLabelAlignment)
    .append("; valueInfoAlignment=")
     .append(valueInfoAlignment)
    .append("; subLabelFontSize=")
     .append(subLabelFontSize)
    .append("; valueInfoFontSize=")
     .append(valueInfoFontSize)
    .append("; subLabelFontStyle=")
     .append(subLabelFontStyle)
    .append("; valueInfoFontStyle=")
     .append(valueInfoFontStyle)
    .append("; subText=")
     .append(subText)
    .append("; valueHint=")
     .append(valueHint)
    .append("; valueHintTextFontSize=")
     .append(valueHintFontSize)
    .append("; valueHintTextFontStyle=")
     .append(valueHintFontStyle)
    .append("; valueInfo=")
     .append(valueInfo)
    .append("; dateFormat=")
     .append(dateFormat)
    .append("; colSortDesc=")
     .append(colSortDesc)
    .append("; colWidth=")
     .append(colWidth)
    .append("; colIndex=")
     .append(colIndex)
    .append("; colSearchable=")
     .append(colSearchable)
    .append("; colPriority=")
     .append(colPriority)
    .append("; colSortable=")
     .append(colSortable)
    .append("; groupId=")
     .append(groupId)
    .append("; marginTop=")
     .append(margins[0])
    .append("; marginRight=")
     .append(margins[1])
    .append("; marginBottom=")
     .append(margins[2])
    .append("; marginLeft=")
     .append(margins[3])
    .append("; valueVerticalAlignment=")
     .append(valueVerticalAlignment)
    .append("; labelVerticalAlignment=")
     .append(labelVerticalAlignment);
  
  // The radio button group appears in the text only when it is set.
  if (radioButtonGroupId != null)
  {
   stringBuffer
    .append("; radioButtonGroupId=")
     .append(radioButtonGroupId);
  }
  
  // The answer count uses getAnswerItems, so a null array prints 0.
  stringBuffer
   .append("; numAnswerItems=")
    .append(getAnswerItems().length)
   .append(']')
   .append("; chartId=")
    .append(chartId)
   .append("; dataColumnId=")
    .append(dataColumnId)
   .append("; aixsId=")
    .append(axisId)
   .append("; xAxisId=")
    .append(xAxisId)
   .append("; yAxisId=")
    .append(yAxisId)
   .append("; axisDataType=")
    .append(axisDataType)
   .append("; axisTickCount=")
    .append(axisTickCount)
   .append("; voiceCommand=")
    .append(voiceCommand)
   .append("; useAnswerTextAsVoiceCommand=")
    .append(useAnswerTextAsVoiceCommand);
  
  return stringBuffer.toString();
 }
}
