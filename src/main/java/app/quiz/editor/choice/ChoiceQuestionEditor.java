/*
 * Adapts a question's answer list to a screen of input items. Each item is the answer at the same
 * position in answerTable.items. The accessors that index that array directly fall back to a
 * default (0, null, the empty string or one box) when the position is at or past its length.
 * splitAnswers checks and sorts the middle partition, so the positions the screen uses are those
 * of the sorted array. Edits reach onAnswerChanged, which records a text that becomes filled or
 * cleared, hands type 37 answers to their radio group and checks types 18, 20 and 21 as integers
 * before applying. Group accessors resolve an item's secondaryGroup id through secondaryIndex to
 * the group's defining answer.
 */
package app.quiz.editor.choice;

import image.header.StringUtils2;
import image.header.view.ViewFactory;
import app.session.engine.RequestConfig;
import app.controller.state.ControllerStateSynevelQuestion;
import app.error.CodedException;
import app.dns.reply.Question;
import app.session.SessionContext;
import app.dataaccess.DataAccessManager;
import app.quiz.answers.AnswerList;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.AnswerTable;
import synevel.state.CycleState;
import app.wire.survey.ClientAnswer;
import app.wire.survey.ValueSpec;
import app.model.element.DocumentElement;
import app.util.ByteUtils;

import java.util.Enumeration;
import java.util.Vector;

public class ChoiceQuestionEditor  extends AnswerList implements DocumentElement {

  public ChoiceQuestionEditor(int screenId, boolean z, SessionContext sessionContext, RequestConfig requestConfig,
      CycleState cycleState, Question question, DataAccessManager controlsMap, ControllerStateSynevelQuestion controllerState) {
   super(screenId, z, sessionContext, requestConfig, cycleState, question, controlsMap, controllerState);
  }

  @Override
  public AnswerKey buildAnswer(app.dns.reply.Answer newAnswer) {
    return convertToReply(newAnswer);
  }
  /**
   * Returns getBoxCount(itemIndex) strings, one per box, each being part i of the answer's value.
   * A part that ByteUtils.getPart does not find becomes empty through valueOrEmpty. With no answer
   * at the position, getBoxCount gives 1, so the result is a single empty string.
   */
  @Override
  public String[] getBoxValues(final int itemIndex) {
    Answer answer = null;
    Answer[] ans = answerTable.items;
    if (itemIndex < ans.length) {
      answer = ans[itemIndex];
    }
    // The boxes' contents: the parts of the answer's value, as the input-box group joins them.
    String[] parts = new String[getBoxCount(itemIndex)];
    for (int i = 0; i < parts.length; i++) {
      parts[i] = answer == null ? "" : StringUtils2.valueOrEmpty(ByteUtils.getPart(i, answer.value, valueMap));
    }
    return parts;
  }
  /**
   * Only the middle partition (index 1) is worked on: it is prepared, checked item by item, and
   * sorted, while partitions 0 and 2 pass through unchanged.
   */
  @Override
  public Answer[][] splitAnswers(Enumeration answers) {
    final Answer[][] groups = partitionAnswers(answers, null);
    Answer[] items = groups[1];
    prepareAnswers(items);
    for (int j = 0; j < items.length; j++) {
      final Answer answer = items[j];
      final String errorMessage = ByteUtils.getItemError(questionType, answer, valueMap);
      if (errorMessage != null) {
        // The error is reported rather than thrown, so an invalid item stays in the list and the
        // remaining items are still checked.
        CodedException error = new CodedException((short) 283, "The answer with answerId=" + answer.answerId
            + ", clientKey=" + answer.clientKey + " does not define a valid item. " + errorMessage,
            null, (byte) 2);
        errorHandler.report(error);
      }
    }
    indexAnswers(items);
    items = sortAnswers(items);
    // sortAnswers may return a different array, so indexing runs again on the sorted result and
    // the stored indexes follow the new order.
    indexAnswers(items);
    // groups[1] still refers to the unsorted array, so a new array is built that pairs the
    // untouched outer partitions with the sorted middle one.
    final Answer[][] group = new Answer[3][];
    group[0] = groups[0];
    group[1] = items;
    group[2] = groups[2];
    return group;
  }

  @Override
  public int getVisibleLines(int pos) {
    Answer[] ans = answerTable.items;
    Answer answer = null;
    if (pos < ans.length) {
      answer = ans[pos];
    }
    // Number setting 1 of the answer is used, with 5 as the default. Any result outside 1..10 also
    // becomes 5: a setting of 0 or 12 gives 5, while 3 stays 3.
    int columns = ByteUtils.getAnswerNumber(1, answer, valueMap, 5);
    if (columns < 1 || columns > 10) {
      columns = 5;
    }
    return columns;
  }

  @Override
  public byte getAnswerType(int pos) {
    Answer answer = null;
    Answer[] ans = answerTable.items;
    if (pos < ans.length) {
      answer = ans[pos];
    }
    byte answerType = 0;
    if (answer != null) {
      answerType = answer.type;
      // Types 15 and 16 are reported as type 8. Every caller of getAnswerType, including
      // getListValues, getInfoValue and getElementType, therefore sees them as type 8. A position
      // past the end gives 0.
      if (answerType == 15 || answerType == 16) {
        answerType = 8;
      }
    }
    return answerType;
  }
  @Override
  public byte getInfoStyle(int pos) {
    Answer answer = null;
    Answer[] ans = answerTable.items;
    if (pos < ans.length) {
      answer = ans[pos];
    }
    return ByteUtils.getByteSetting(answer, valueMap);
  }
  @Override
  public String getPlaceholder(int pos) {
    Answer answer = null;
    Answer[] ans = answerTable.items;
    if (pos < ans.length) {
      answer = ans[pos];
    }
    String value = ByteUtils.getAnswerText(3, answer, valueMap);
    // Blank text is replaced by the empty string.
    if (StringUtils2.isBlank(value)) {
      value = "";
    }
    return value;
  }
  @Override
  public void removeAnswerInternal(short answerId, String clientKey) throws Exception {
    // The radio-group bookkeeping is done only for question types that ViewFactory.isDisplayable
    // accepts. The answer itself is removed afterwards for every type.
    if (ViewFactory.isDisplayable(questionType)) {
      Answer answer = answerTable.findAnswer(answerId, clientKey);
      if (answer != null) {
        if (answer.type == 37) {
          Byte radioButtonIndex = answer.radioButtonIndex;
          // The identity comparison removes the radioGroups entry only when this exact answer is
          // the one stored for its radioButtonIndex. Removing any other member of the group leaves
          // the stored entry in place.
          if (radioGroups.get(radioButtonIndex) == answer) {
            radioGroups.remove(radioButtonIndex);
          }
        }
      }
    }
    removeAnswer2(answerId, clientKey);
  }
  /**
   * A range-type answer is included only when it is selectable. Every non-range answer is included
   * whether or not it has a value.
   */
  @Override
  public AnswerKey[] getAnswerHandles() {
    final Vector keys = new Vector();
    for (final Enumeration e = answerTable.enumerate(); e.hasMoreElements();) {
      final Answer answer = (Answer) e.nextElement();
      byte type = answer.type;
      if (ByteUtils.isRangeType(type) && answer.selectable) {
        keys.addElement(answer);
        continue;
      }
      if (!ByteUtils.isRangeType(type)) {
        keys.addElement(answer);
      }
    }
    final AnswerKey toreturn[] = new AnswerKey[keys.size()];
    keys.copyInto(toreturn);
    return toreturn;
  }

  @Override
  public boolean isGroupExpanded(byte answerType) {
    // A group counts as expanded when lookupAnswer finds no answer for it under primaryIndex. When
    // an answer is found, the group is expanded only if that answer has a value.
    boolean optional = true;
    Answer found = lookupAnswer(primaryIndex, answerType);
    if (found != null) {
      optional = found.hasValue();
    }
    return optional;
  }
  @Override
  public Answer getCurrentAnswer() {
    return getFirstAnswer();
  }
  @Override
  public boolean isLocked(int index) {
    Answer answer = null;
    Answer[] ans = answerTable.items;
    if (index < ans.length) {
      answer = ans[index];
    }
    return ByteUtils.isFlagSet(answer, valueMap);
  }
  @Override
  public boolean isInitialized() {
    return canAddAnswer();
  }
  /**
   * itemLength is used as a position in answerTable.items.
   */
  @Override
  public int getBoxCount(int itemLength) {
    final int def = 1;
    Answer answer = null;
    Answer[] ans = answerTable.items;
    if (itemLength < ans.length) {
      answer = ans[itemLength];
    }
    int rows = def;
    if (answer != null) {
      // an input-box group has a box per item of its answer
      rows = answer.source != null && answer.source.length > 0 ? answer.source.length : ByteUtils.getAnswerNumber(1, answer, valueMap, def);
      if (rows < 1 || rows > 10) {
        rows = def;
      }
    }
    return rows;
  }
  @Override
  public ValueSpec[] getListValues(int initialSize) {
    final byte type = getAnswerType(initialSize);
    // Only type 22 items produce a list, with one ValueSpec per client answer carrying its
    // answerText. Every other type returns null.
    if (type == 22) {
      Answer answer = null;
      AnswerTable table = answerTable;
      Answer[] ans = table.items;
      if (initialSize < ans.length) {
        answer = ans[initialSize];
      }
      final ClientAnswer[] clientAnswers = ByteUtils.getClientAnswers(answer, table.index);
      ValueSpec[] valueSpecs = new ValueSpec[clientAnswers.length];
      // The timeout and limit are read once, before the loop, so every ValueSpec in the list
      // shares them.
      int timeout = settings.getTimeout();

      int limit =  settings.getLimit();

      for (int itemIndex = 0; itemIndex < clientAnswers.length; itemIndex++) {
        final String value = clientAnswers[itemIndex].answerText;
        valueSpecs[itemIndex] =  new ValueSpec(value, true, timeout, limit);
      }
      return valueSpecs;
    }
    return null;
  }
  @Override
  public boolean isHelpEnabled(int key) {
    Answer answer = null;
    Answer[] ans = answerTable.items;
    if (key < ans.length) {
      answer = ans[key];
    }
    return ByteUtils.isFlagged(answer, valueMap);
  }

  @Override
  public void setAnswers(app.dns.reply.Answer[] ac) {
    addAnswers(ac);
  }
  /**
   * Для типов 18, 20 и 21 значение перед применением проверяется как целое число.
   */
  @Override
  public void onAnswerChanged(AnswerKey answer) {
    if (answer != null) {
      final String key = answer.getKey();
      final Answer ans = answerTable.findByKey(key);
      // A key with no matching answer in answerTable is ignored.
      if (ans != null) {
        final byte type = ans.type;
        boolean changed = ByteUtils.isTextType(type) && state.isEditable();
        // changeTracker is notified only for text types while the state is editable, and only when
        // the edit fills an empty answer or clears one that had a value. Changing one value into
        // another is not recorded.
        changed = changed && ((!ans.hasValue() && !StringUtils2.isBlank(answer.getValueText()))
            || (ans.hasValue() && StringUtils2.isBlank(answer.getValueText())));
        if (changed) {
          changeTracker.viewHolder(key);
        }
        // Type 18 skips this block and goes straight to the integer check, as do types 20 and 21.
        // Type 37 is handed to its radio group. Every other type is applied at once.
        if (type != 18) {
          if (type == 37) {
            setRadioGroupAnswer(answer, ans);
            return;
          }
          if (type != 20 && type != 21) {
            applyAnswer(ans, answer);
            return;
          }
        }
        // Blank text skips parsing and is applied. Text such as "12" parses and is applied. Text
        // such as "1.5" throws, is validated by ViewFactory to build the report, and returns
        // without being applied.
        try {
          final String valueText = answer.getValueText();
          if (!StringUtils2.isBlank(valueText)) {
            Integer.parseInt(valueText); // make sure it is integer
          }
        } catch (NumberFormatException nfex) {
          String errorMessage =  ViewFactory.validateValue(questionType, type, ans.value, answer.getValueText(),
              null, false, false, true);
          // When validateValue returns null, nothing is reported, but the value is still not
          // applied.
          if (errorMessage != null) {
            CodedException ex = new CodedException((short) 283,
                "The answer with answerId=" + ans.answerId + ", clientKey=" + ans.clientKey
                    + " does not define a valid item. " + errorMessage, null, (byte) 2);
            errorHandler.report(ex);
          }
          return;
        }
        applyAnswer(ans, answer);
      }
    }
  }
  @Override
  public ValueSpec getInfoValue(int keyIndex) {
    final byte type = getAnswerType(keyIndex);
    // Only type 19 items get a ValueSpec, whose text is the answer's description; all other types
    // get null.
    if (type == 19) {
      String key = getAnswerDescription(keyIndex);
      int timeout = settings.getTimeout();
      int limit = settings.getLimit();
      return new ValueSpec(key, true, timeout, limit);
    }
    return null;
  }
  @Override
  public int[] getBoxTypes(int keyIndex) {
    Answer answer = null;
    Answer[] ans = answerTable.items;
    if (keyIndex < ans.length) {
      answer = ans[keyIndex];
    }
    // With a non-empty source there is one width per source item, and the count is source.length
    // without the 1..10 limit that getBoxCount applies. A 12-item source gives 12 widths here but
    // only one box in getBoxCount.
    if (answer != null && answer.source != null && answer.source.length > 0) {
      // each item's key is its box's width in characters
      int[] widths = new int[answer.source.length];
      for (int i = 0; i < widths.length; i++) {
        // Each width is ByteUtils.parseInt of the source item's key, with 0 as its second
        // argument.
        widths[i] = ByteUtils.parseInt(answer.source[i].key, 0);
      }
      return widths;
    }
    // Without a source, the answer's integer setting is read for getBoxCount(keyIndex) boxes.
    return ByteUtils.getIntArray(answer, valueMap, getBoxCount(keyIndex));
  }
  @Override
  public void applyAnswer(Answer answer, AnswerKey hnd) {
    updateIfBound(answer, hnd);
  }
  @Override
  public void releaseResources() {
    updateAllAnswers(true, false);
  }
  /**
   * After the base class updates the answer, it is run through onAnswerChanged again, as Answer is
   * accepted as an AnswerKey. When it is selected and ViewFactory.supportsType accepts the
   * question type, the first answer is then selected.
   */
  @Override
  public void updateAnswerState(Answer answer, boolean selected) {
    super.updateAnswerState(answer, selected);
    onAnswerChanged(answer);
    if (selected && ViewFactory.supportsType(questionType)) {
      selectFirstAnswer();
    }
  }


  /**
   * These flags are fixed for this editor: finished, multi-screen and sync-enabled are true, and
   * pending-sync and unique-answers are false. onScreenEnter and initScreen do nothing.
   */
  @Override
  public boolean isFinished() {
    return true;
  }
  @Override
  public boolean isMultiScreen() {
    return true;
  }
  @Override
  public boolean hasPendingSync() {
    return false;
  }
  @Override
  public void onScreenEnter() {
  }
  @Override
  public boolean hasUniqueAnswers() {
    return false;
  }
  @Override
  public void initScreen() {
  }
  @Override
  public boolean isSyncEnabled() {
    return true;
  }

  // The items and their groups as the multi-text screen shows them.

  public short getAnswerId(int index) { return getAnswerValueId(index); }

  public String getAnswerKey(int index) { return getAnswerClientKey(index); }

  /** The key of the item's option that shows the value; the value itself where none does. */
  public String getAnswerKeyForValue(int index, String value) {
    // Compares the value with each option's answerText and returns the first matching option's
    // answerId. With no match, the value itself is returned, so the caller always receives a
    // string to use as the key.
    ClientAnswer[] options = getAnswers(index);
    for (int i = 0; i < options.length; i++) {
      if (StringUtils2.areEqual(options[i].answerText, value)) {
        return options[i].answerId;
      }
    }
    return value;
  }

  public ClientAnswer[] getAnswers(int index) { return ByteUtils.getClientAnswers(itemAt(index), answerTable.index); }

  /**
   * This and the accessors below read fields of itemAt(index) and give null, 0, -1 or false when
   * it returns null.
   */
  public String getKey(int index) {
    Answer answer = itemAt(index);
    return answer != null ? answer.getKey() : null;
  }

  public String getLabel(int index) { return getAnswerLabel(index); }

  public String getValue(int index) { return getAnswerValueText(index); }

  public String getTextAt(int index) { return getAnswerTextFor(index); }

  public String getHelpText(int index) { return getAnswerHint(index); }

  public String[] getItems(int index) { return getBoxValues(index); }

  /**
   * The fallback is returned both when there is no answer and when the answer has no name.
   */
  public String getNameOr(int index, String fallback) {
    Answer answer = itemAt(index);
    return answer != null && answer.name != null ? answer.name : fallback;
  }

  public String getSourceName(int index) { return getNameOr(index, null); }

  public String getNote(int index) {
    Answer answer = itemAt(index);
    return answer != null ? answer.description : null;
  }

  /**
   * Returns the same description that getNote returns.
   */
  public String getDelimiters(int index) { return getNote(index); }

  public String getSymbol(int index) {
    Answer answer = itemAt(index);
    return answer != null ? answer.code : null;
  }

  /** Boxes with a pattern (the answer's code) take exactly their character counts. */
  public boolean getBoxPattern(int index) { return !StringUtils2.isBlank(getSymbol(index)); }

  public String getQuestionId() { return questionKey; }

  public String getSearchText() { return sortField; }

  /** A searchable question gives its search field the focus when the screen is drawn. */
  public boolean getSearchOptions() { return questionRef.isSearchable(); }

  public android.graphics.Bitmap getImage(int index) { return getAnswerBitmap(index); }

  public Object getEditorState(int index) { return getItem(index); }

  public Object getPictureConfig() { return getDefaultSettings(); }

  public app.layout.style.Settings2 getSettings() { return getDefaultSettings(); }

  public app.layout.style.Orientation getLabelStyle(int index) { return getAnswerStyleFor(index); }

  public app.layout.style.Orientation getTextStyle(int index) { return getAnswerStyleFor(index); }

  public app.layout.style.Orientation getLayout(int index) { return getAnswerValueStyle(index); }

  /** The text style of a choice group's options: the answer's value style. */
  public app.layout.style.Orientation getChoiceOrientation(int index) { return getAnswerValueStyle(index); }

  public app.layout.style.Orientation getPlacement(int index) { return getAnswerAlignment(index); }

  public app.layout.style.Orientation getPlaceholderStyle(int index) { return getAnswerMaxWidthOrientation(index); }

  public app.layout.style.Insets getPaddings(int index) { return getAnswerPadding(index); }

  public byte getElementType(int index) { return getAnswerType(index); }

  /**
   * Like getElementType, this reports the result of getAnswerType, so types 15 and 16 read as 8.
   */
  public byte readByte(int index) { return getAnswerType(index); }

  public byte getDefaultKind() { return questionType; }

  public byte getClickAction(int index) { return getAnswerAction(index); }

  public byte getDecimalPlaces(int index) { return getPrecision(index); }

  public byte getBorderStyle(int index) { return getStyle(index); }

  /** A border style other than 0 draws a border. */
  public boolean hasBorder(int index) { return getBorderStyle(index) != 0; }

  /** The border of a group takes the border colour of the screen's metrics. */
  public int getBorderColor(int index) { return getMetrics().getBorderColor(); }

  public byte getFlags(int index) {
    Answer answer = itemAt(index);
    return answer != null ? answer.flags : 0;
  }

  public byte getIconType(int index) {
    Answer answer = itemAt(index);
    return answer != null ? answer.typeOverride : 0;
  }

  /**
   * Returns the same typeOverride byte that getIconType returns.
   */
  public byte getPictureType(int index) { return getIconType(index); }

  public byte getSourceKind(int index) { return getKind(index); }

  public byte getLevel(int index) {
    Answer answer = itemAt(index);
    return answer != null ? answer.childLevel : 0;
  }

  public byte getTag(int index) {
    Answer answer = itemAt(index);
    return answer != null ? answer.number : 0;
  }

  public byte getSeverity(int index) {
    Answer answer = itemAt(index);
    return answer != null ? answer.status : 0;
  }

  /**
   * The restriction type is the answer's status byte. Blocking depends only on the valid flag, not
   * on this byte.
   */
  public byte getRestrictionType(int index) { return getSeverity(index); }

  public boolean isRestrictionBlocking(int index) { return !isValid(index); }

  public boolean isValid(int index) {
    Answer answer = itemAt(index);
    // A missing answer counts as valid, so a position with no answer never blocks.
    return answer == null || answer.valid;
  }

  /** Marks the answer as not valid, so the screen shows it as an input error. */
  public void markInputError(int index) {
    // Only an existing answer is changed, and dirty is set only in that case.
    Answer answer = itemAt(index);
    if (answer != null) {
      answer.valid = false;
      dirty = true;
    }
  }

  public byte getDateType(int index) {
    // Reads the answer definition rather than the answer. A missing definition or a null boxed
    // field gives 0.
    app.dns.reply.Answer d = definitionAt(index);
    return d != null && d.dateFormat != null ? d.dateFormat.byteValue() : 0;
  }

  public byte getInfoAlignment(int index) {
    app.dns.reply.Answer d = definitionAt(index);
    return d != null && d.valueInfoAlignment != null ? d.valueInfoAlignment.byteValue() : 0;
  }

  public byte getLabelPlacement(int index) {
    app.dns.reply.Answer d = definitionAt(index);
    return d != null && d.labelAlignment != null ? d.labelAlignment.byteValue() : 0;
  }

  public byte getLabelWidth(int index) {
    app.dns.reply.Answer d = definitionAt(index);
    return d != null ? d.labelSizeType : 0;
  }

  /**
   * The colour is the metrics highlight for every index. Whether it is drawn follows
   * isAnswerHighlighted.
   */
  public int getBackgroundColor(int index) { return getMetrics().getHighlight(); }

  public int getItemBackgroundColor(int index) { return getMetrics().getHighlight(); }

  public boolean hasBackgroundColor(int index) { return isAnswerHighlighted(index); }

  public boolean hasItemBackground(int index) { return isAnswerHighlighted(index); }

  public boolean isMarked(int index) { return isAnswerHighlighted(index); }

  public int getColumn(int index) {
    Answer answer = itemAt(index);
    return answer != null && answer.xPos != null ? answer.xPos.intValue() : 0;
  }

  public int getOffset(int index) {
    Answer answer = itemAt(index);
    return answer != null && answer.offset != null ? answer.offset.intValue() : 0;
  }

  public int getRank(int index) {
    Answer answer = itemAt(index);
    return answer != null ? answer.order : 0;
  }

  public int getPictureIndex(int index) {
    Answer answer = itemAt(index);
    // Gives -1, not 0, when itemAt returns null.
    return answer != null ? answer.index : -1;
  }

  public float getRatio(int index) {
    Answer answer = itemAt(index);
    return answer != null ? answer.scale : 0;
  }

  public int getStepValue(int index) { return getStep(index); }

  public float getMinimum(int index) {
    Answer answer = itemAt(index);
    // A missing answer or a null bound gives 0, and so does the matching maximum.
    return answer != null && answer.minBound != null ? answer.minBound.floatValue() : 0;
  }

  public float getMaximum(int index) {
    Answer answer = itemAt(index);
    return answer != null && answer.maxBound != null ? answer.maxBound.floatValue() : 0;
  }

  /**
   * The cast truncates toward zero: 2.7 becomes 2 and -2.7 becomes -2.
   */
  public int getMinValue(int index) { return (int) getMinimum(index); }

  public int getMaxValue(int index) { return (int) getMaximum(index); }

  /**
   * Element 0 is the minimum and element 1 the maximum, both truncated.
   */
  public int[] getRanges(int index) { return new int[] {getMinValue(index), getMaxValue(index)}; }

  public int[] getPictureValues(int index) { return getBoxTypes(index); }

  public int getPendingFocusIndex() { return getFocusIndex(); }

  public boolean getInputConfig() { return state.isEditable(); }

  public boolean getSelectionState(int index) { return isAnswerSelected(index); }

  public int getTotal() { return getAnswerCount(); }

  /**
   * Checks the position against getAnswerCount; it does not look at answerTable.items.
   */
  public boolean isAvailable(int index) { return index >= 0 && index < getAnswerCount(); }

  public boolean isEnabled(int index) { return !isLocked(index); }

  public boolean isActive() { return state.isActive(); }

  /**
   * A negative sortOrder marks the item as reversed; zero and positive values do not.
   */
  public boolean isReversed(int index) {
    Answer answer = itemAt(index);
    return answer != null && answer.sortOrder < 0;
  }

  public boolean isNotifyOnFocusLoss(int index) {
    Answer answer = itemAt(index);
    return answer != null && answer.toggleable;
  }

  // Groups: an answer belongs to the secondary group whose id it carries; the group's defining
  // answer gives its look.

  public byte getGroupId(int index) {
    Answer answer = itemAt(index);
    // -1 means no group, and the group helpers below test for it before indexing secondaryIndex.
    return answer != null ? answer.secondaryGroup : -1;
  }

  public byte getGroup(int index) { return getGroupId(index); }

  public boolean isInGroup(int index) { return getGroupId(index) != -1; }

  public boolean isStandalone(int index) { return !isInGroup(index); }

  public int[] getIndices(int index) { return getIndexes(getGroupId(index)); }

  public int[] getSlots(int index) {
    Answer answer = itemAt(index);
    // Uses primaryGroup, not the secondaryGroup used by the other group helpers. A missing answer
    // gives an empty array.
    return answer != null ? getGroupItems(answer.primaryGroup) : new int[0];
  }

  public boolean isGroupHeader(int index) {
    byte group = getGroupId(index);
    // True only when secondaryIndex records this position for the item's group. For example, an
    // item in group 2 at position 5 is the header when secondaryIndex[2] is 5. A null
    // secondaryIndex gives false.
    return group != -1 && secondaryIndex != null && secondaryIndex[group] == index;
  }

  public String getGroupName(int index) {
    Answer definer = lookupAnswer(secondaryIndex, getGroupId(index));
    return definer != null ? definer.label : null;
  }

  public byte getGroupAction(int index) {
    Answer definer = lookupAnswer(secondaryIndex, getGroupId(index));
    return definer != null ? definer.actionValue : 0;
  }

  public boolean isHiddenGroup(int index) {
    byte group = getGroupId(index);
    // An entry of -1 in secondaryIndex means the group has no recorded position, so isHidden is
    // not asked.
    return group != -1 && secondaryIndex != null && secondaryIndex[group] != -1 && isHidden(secondaryIndex[group]);
  }

  public byte getGroupAlignment(byte group) {
    Answer definer = lookupAnswer(secondaryIndex, group);
    return definer != null ? definer.align : 0;
  }

  public byte getGroupSpacing(byte group) { return getSpacing(group); }

  public boolean getGroupColumnCount(byte group) { return hasFlag(group); }

  /** A group that has a defining answer lays its members out side by side. */
  public boolean isHorizontalGroup(byte group) { return lookupAnswer(secondaryIndex, group) != null; }

  public boolean isInHorizontalGroup(int index) { return isInGroup(index) && isHorizontalGroup(getGroupId(index)); }

  /** The defining answer of a horizontal group stands for the group's row. */
  public boolean isGroupLayout(int index) { return isGroupHeader(index) && isHorizontalGroup(getGroupId(index)); }

  /** The other answers of a horizontal group are the cells of its row. */
  public boolean isGroupItem(int index) { return isInHorizontalGroup(index) && !isGroupLayout(index); }

  public boolean isGroupExpanded(Byte group) { return isGroupExpanded(group.byteValue()); }

  public boolean isShownInGroup(int index, int[] members) {
    // A linear scan that returns true on the first equal position and false for an empty array.
    for (int i = 0; i < members.length; i++) {
      if (members[i] == index) {
        return true;
      }
    }
    return false;
  }

  /** The answer id of the defining answer of the answer's group, or -1. */
  public short getGroupKey(int index) {
    Answer definer = lookupAnswer(secondaryIndex, getGroupId(index));
    return definer != null ? definer.answerId : -1;
  }
}
