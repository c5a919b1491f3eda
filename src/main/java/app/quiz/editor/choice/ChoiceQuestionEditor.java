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

/**
 * Per-item getters look items up by position in answerTable.items. A position past the end passes
 * null on to ByteUtils; a negative position is not guarded and must not be used.
 */
public class ChoiceQuestionEditor  extends AnswerList implements DocumentElement {

  public ChoiceQuestionEditor(int screenId, boolean z, SessionContext sessionContext, RequestConfig requestConfig,
      CycleState cycleState, Question question, DataAccessManager controlsMap, ControllerStateSynevelQuestion controllerState) {
   super(screenId, z, sessionContext, requestConfig, cycleState, question, controlsMap, controllerState);
  }

  @Override
  public AnswerKey buildAnswer(app.dns.reply.Answer newAnswer) {
    return convertToReply(newAnswer);
  }
  @Override
  public String[] getLabels(final int itemIndex) {
    Answer answer = null;
    Answer[] ans = answerTable.items;
    if (itemIndex < ans.length) {
      answer = ans[itemIndex];
    }
    return ByteUtils.getOptionLabels(answer, getRowSpan(itemIndex), valueMap);
  }
  @Override
  public Answer[][] splitAnswers(Enumeration answers) {
    // Only groups[1], the items, is checked, sorted and indexed; groups 0 and 2 pass through
    // unchanged.
    final Answer[][] groups = partitionAnswers(answers, null);
    Answer[] items = groups[1];
    prepareAnswers(items);
    for (int j = 0; j < items.length; j++) {
      final Answer answer = items[j];
      final String errorMessage = ByteUtils.getItemError(questionType, answer, valueMap);
      // An invalid item is reported but kept, and checking goes on with the rest.
      if (errorMessage != null) {
        CodedException error = new CodedException((short) 283, "The answer with answerId=" + answer.answerId
            + ", clientKey=" + answer.clientKey + " does not define a valid item. " + errorMessage,
            null, (byte) 2);
        errorHandler.report(error);
      }
    }
    // Indexed before sorting and again after it, so the indexes finally stored follow the sorted
    // order.
    indexAnswers(items);
    items = sortAnswers(items);
    indexAnswers(items);
    final Answer[][] group = new Answer[3][];
    group[0] = groups[0];
    group[1] = items;
    group[2] = groups[2];
    return group;
  }

  @Override
  public int getColumnCount(int pos) {
    Answer[] ans = answerTable.items;
    Answer answer = null;
    if (pos < ans.length) {
      answer = ans[pos];
    }
    // Values outside 1..10 fall back to 5. For example, 0 or 12 both give 5 columns.
    int columns = ByteUtils.getIntValue(1, answer, valueMap, 5);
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
      // Types 15 and 16 are reported as 8. A missing item reports 0.
      if (answerType == 15 || answerType == 16) {
        answerType = 8;
      }
    }
    return answerType;
  }
  @Override
  public byte getAnswerStyle(int pos) {
    Answer answer = null;
    Answer[] ans = answerTable.items;
    if (pos < ans.length) {
      answer = ans[pos];
    }
    return ByteUtils.getByteSetting(answer, valueMap);
  }
  @Override
  public String getDisplayText(int pos) {
    Answer answer = null;
    Answer[] ans = answerTable.items;
    if (pos < ans.length) {
      answer = ans[pos];
    }
    String value = ByteUtils.getStringSetting(3, answer, valueMap);
    // Blank or null becomes "", so callers never get null here.
    if (StringUtils2.isBlank(value)) {
      value = "";
    }
    return value;
  }
  @Override
  public void removeAnswerInternal(short answerId, String clientKey) throws Exception {
    if (ViewFactory.isDisplayable(questionType)) {
      Answer answer = answerTable.findAnswer(answerId, clientKey);
      if (answer != null) {
        // The radio group entry is dropped only while it still points to this answer, so a group
        // now held by another answer keeps its entry. This runs before removeAnswer2 because the
        // lookup needs the answer still in the table.
        if (answer.type == 37) {
          Byte radioButtonIndex = answer.radioButtonIndex;
          if (radioGroups.get(radioButtonIndex) == answer) {
            radioGroups.remove(radioButtonIndex);
          }
        }
      }
    }
    removeAnswer2(answerId, clientKey);
  }
  @Override
  public AnswerKey[] getAnswerHandles() {
    final Vector keys = new Vector();
    for (final Enumeration e = answerTable.enumerate(); e.hasMoreElements();) {
      final Answer answer = (Answer) e.nextElement();
      byte type = answer.type;
      // Range types are listed only when selectable; every other type is always listed, with or
      // without a value.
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
  public boolean isOptional(byte answerType) {
    // With no matching answer the type counts as optional.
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
  @Override
  public int getRowSpan(int itemLength) {
    final int def = 1;
    Answer answer = null;
    Answer[] ans = answerTable.items;
    if (itemLength < ans.length) {
      answer = ans[itemLength];
    }
    // Values outside 1..10, and a missing item, give 1 row.
    int rows = def;
    if (answer != null) {
      rows = ByteUtils.getIntValue(1, answer, valueMap, def);
      if (rows < 1 || rows > 10) {
        rows = def;
      }
    }
    return rows;
  }
  @Override
  public ValueSpec[] getValueSpecs(int initialSize) {
    final byte type = getAnswerType(initialSize);
    // Only type 22 gets specs, one per client answer, all sharing one timeout and limit. Other
    // types return null.
    if (type == 22) {
      Answer answer = null;
      AnswerTable table = answerTable;
      Answer[] ans = table.items;
      if (initialSize < ans.length) {
        answer = ans[initialSize];
      }
      final ClientAnswer[] clientAnswers = ByteUtils.getClientAnswers(answer, table.index);
      ValueSpec[] valueSpecs = new ValueSpec[clientAnswers.length];
      int timeout = renderer.settings.getTimeout();

      int limit =  renderer.settings.getLimit();

      for (int itemIndex = 0; itemIndex < clientAnswers.length; itemIndex++) {
        final String value = clientAnswers[itemIndex].answerText;
        valueSpecs[itemIndex] =  new ValueSpec(value, true, timeout, limit);
      }
      return valueSpecs;
    }
    return null;
  }
  @Override
  public boolean hasAlternate(int key) {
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
      if (ans != null) {
        final byte type = ans.type;
        boolean changed = ByteUtils.isTextType(type) && state.isEditable();
        // Marked as changed only for a text type while editable, when the value switches between
        // blank and non-blank in either direction.
        changed = changed && ((!ans.hasValue() && !StringUtils2.isBlank(answer.getValueText()))
            || (ans.hasValue() && StringUtils2.isBlank(answer.getValueText())));
        if (changed) {
          changeTracker.viewHolder(key);
        }
        // Types 18, 20 and 21 go on to the integer check. Type 37 goes to its radio group, and all
        // others are updated directly.
        if (type != 18) {
          if (type == 37) {
            setRadioGroupAnswer(answer, ans);
            return;
          }
          if (type != 20 && type != 21) {
            updateAnswer(ans, answer);
            return;
          }
        }
        try {
          final String valueText = answer.getValueText();
          if (!StringUtils2.isBlank(valueText)) {
            // Only the exception matters; blank text skips the check and is applied as it is.
            Integer.parseInt(valueText); // make sure it is integer
          }
        } catch (NumberFormatException nfex) {
          // A non-integer value never updates the answer. A report is made only when validateValue
          // returns a message.
          String errorMessage =  ViewFactory.validateValue(questionType, type, ans.value, answer.getValueText(),
              null, false, false, true);
          if (errorMessage != null) {
            CodedException ex = new CodedException((short) 283,
                "The answer with answerId=" + ans.answerId + ", clientKey=" + ans.clientKey
                    + " does not define a valid item. " + errorMessage, null, (byte) 2);
            errorHandler.report(ex);
          }
          return;
        }
        updateAnswer(ans, answer);
      }
    }
  }
  @Override
  public ValueSpec getValueSpec(int keyIndex) {
    final byte type = getAnswerType(keyIndex);
    // Only type 19 gets a spec; any other type returns null.
    if (type == 19) {
      String key = getAnswerDescription(keyIndex);
      int timeout = renderer.settings.getTimeout();
      int limit = renderer.settings.getLimit();
      return new ValueSpec(key, true, timeout, limit);
    }
    return null;
  }
  @Override
  public int[] getIntValues(int keyIndex) {
    Answer answer = null;
    Answer[] ans = answerTable.items;
    if (keyIndex < ans.length) {
      answer = ans[keyIndex];
    }
    return ByteUtils.getIntArray(answer, valueMap, getRowSpan(keyIndex));
  }
  @Override
  public void applyAnswer(Answer answer, AnswerKey hnd) {
    updateIfBound(answer, hnd);
  }
  @Override
  public void releaseResources() {
    updateAllAnswers(true, false);
  }
  @Override
  public void updateAnswerState(Answer answer, boolean selected) {
    // The superclass updates state first, so onAnswerChanged sees it. Auto-advance happens only on
    // selection.
    super.updateAnswerState(answer, selected);
    onAnswerChanged(answer);
    if (selected && ViewFactory.isAutoAdvance(questionType)) {
      selectFirstAnswer();
    }
  }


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
}
