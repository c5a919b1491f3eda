package app.quiz.editor.basic;

import image.header.StringUtils2;
import app.session.engine.RequestConfig;
import app.controller.state.ControllerStateSynevelQuestion;
import app.dns.reply.Question;
import app.session.SessionContext;
import app.dataaccess.DataAccessManager;
import app.quiz.answers.AnswerList;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.CycleState;
import app.model.element.WidgetElement;
import app.util.ByteUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Editor that remembers the last answer of type 10 given a value in lastSelectedName. Range-type
 * answers are left out of the single-selection handling in onAnswerChanged.
 */
public class BasicQuestionEditor extends AnswerList implements WidgetElement {

  /**
   * Key of the last type 10 answer that received a value. Null when none has been remembered, or
   * after that answer is removed.
   */
  public String lastSelectedName;


  public BasicQuestionEditor(int screenId, boolean z, SessionContext sessionContext, RequestConfig requestConfig,
      CycleState cycleState, Question question, DataAccessManager controlsMap, ControllerStateSynevelQuestion controllerState) {
    super(screenId, z, sessionContext, requestConfig, cycleState, question, controlsMap, controllerState);
  }

  @Override
  public AnswerKey buildAnswer(app.dns.reply.Answer newAnswer) {
    return createReplyForAnswer(newAnswer);
  }

  @Override
  public Answer[][] splitAnswers(Enumeration answers) {
    return partitionAnswers(answers, null);
  }


  @Override
  public void removeAnswerInternal(short answerId, String clientKey) throws Exception {
    // Проверка, что (answerId, clientKey) равны lastSelectedName
    //  Если это так, то в lastSelectedName заносится null
    // Удаление ответа.
    if (StringUtils2.equalsSafe(AnswerKey.build(answerId, clientKey), lastSelectedName)) {
      lastSelectedName = null;
    }
    removeAnswer2(answerId, clientKey);
  }

  /**
   * Ответы диапазонного типа берутся, только если они выбираемы, остальные - только если имеют значение.
   */
  @Override
  public AnswerKey[] getAnswerHandles() {
    final Vector handles = new Vector();
    for (Answer element : answerTable.getAnswers()) {
      final byte answerType = element.type;
      if (ByteUtils.isRangeType(answerType)) {
        if (element.selectable) {
          handles.addElement(element);
        }
      } else if (element.hasValue()) {
        handles.addElement(element);
      }
    }
    // Order follows answerTable.getAnswers(). An empty table gives an empty array, not null.
    final AnswerKey toreturn[] = new AnswerKey[handles.size()];
    handles.copyInto(toreturn);
    return toreturn;
  }

	/**
	 * The replies that the answer definitions give before the user answers (buildAnswer), by
	 * answer key.
	 */
	public final Hashtable getDefaultReplies() {
		final Hashtable replies = new Hashtable();
		final app.dns.reply.Answer[] definitions = question.getAnswers();
		for (int i = 0; i < definitions.length; i++) {
			final AnswerKey reply = buildAnswer(definitions[i]);
			replies.put(reply.getKey(), reply);
		}
		return replies;
	}

	/**
	 * The first true flag among useLabel, useAltText and useValueText decides what is stored; with
	 * all three false the result is empty. useDefaultValue takes AnswerKey entries from
	 * getDefaultReplies(), otherwise Answer entries from answerTable.byKey; keys are kept as they
	 * are. Entries with blank value text are always skipped. A null label is skipped rather than
	 * stored, since Hashtable rejects null values.
	 */
	public final Hashtable collectValues(boolean useDefaultValue, boolean useLabel, boolean useAltText, boolean useValueText) {
		final Hashtable values = new Hashtable();
		if (useDefaultValue) {
			final Hashtable replies = getDefaultReplies();
			for (Enumeration e = replies.keys(); e.hasMoreElements();) {
				final Object key = e.nextElement();
				final AnswerKey reply = (AnswerKey) replies.get(key);
				if (!StringUtils2.isBlank(reply.getValueText())) {
					if (useLabel) {
						final String label = reply.getLabel();
						if (label != null) {
							values.put(key, label);
						}
					} else if (useAltText) {
						values.put(key, reply.getDisplayValue());
					} else if (useValueText) {
						values.put(key, reply.getValueText());
					}
				}
			}
		} else {
			final Hashtable answers = answerTable.byKey;
			for (Enumeration e = answers.keys(); e.hasMoreElements();) {
				final Object key = e.nextElement();
				final Answer answer = (Answer) answers.get(key);
				// Type 9 is filtered only in this branch; the reply branch takes every type.
				if (answer.type != 9) {
					if (!StringUtils2.isBlank(answer.getValueText())) {
						if (useLabel) {
							final String label = answer.clientKey;
							if (label != null) {
								values.put(key, label);
							}
						} else if (useAltText) {
							values.put(key, answer.getDisplayValue());
						} else if (useValueText) {
							values.put(key, answer.getValueText());
						}
					}
				}
			}
		}
		return values;
	}
  @Override
  public Object getSelectedValue() {
    return collectValues(false, true, false, false);
  }
  @Override
  public Object getFirstReplyValue() {
    return collectValues(true, true, false, false);
  }
  @Override
  public Object getSelectedDisplayValue() {
    return collectValues(false, false, true, false);
  }
  @Override
  public Object getFirstReplyObject() {
    return collectValues(true, false, true, false);
  }
  @Override
  public Object getCurrentValue() {
    final Hashtable values = collectValues(false, false, false, true);
    return values;
  }
  @Override
  public Answer getCurrentAnswer() {
    return getFirstAnswer();
  }
  @Override
  public Object getReplies() {
    final Hashtable values = collectValues(true, false, false, true);
    return values;
  }
  @Override
  public boolean isInitialized() {
    return canAddAnswer();
  }
  @Override
  public void setAnswers(app.dns.reply.Answer[] ac) {
    addAnswers(ac);
  }

  /**
   * Вызывается при изменении ответа. Для ответа типа 10 снимается выделение с других ответов, а его
   * ключ запоминается в lastSelectedName; для прочих не диапазонных типов снимается выделение с
   * ранее запомненного ответа.
   */
  @Override
  public void onAnswerChanged(AnswerKey answer) {
    // Read once, before any deselection below; its negation is passed to every deselect call.
    final boolean wasEditing = state.isEditing();
    if (answer != null) {
      final boolean hasValue = !StringUtils2.isBlank(answer.getValueText());
      final String key = answer.getKey();
      // No null check here, so the key must already exist in answerTable.
      final Answer answers = answerTable.findByKey(key);
      final byte answerType = answers.type;
      if (hasValue) {
        // Marked as changed only on the step from no value to a value, and only while editable.
        if (!answers.hasValue() && state.isEditable()) {
          changeTracker.viewHolder(key);
        }
        ByteUtils.applyValue(answer, answers.value, questionType, answers.type, state.isEditing());
        answers.applyKey(answer);
        if (answerType == 10) {
          //Снятие выделения с других ответов
          deselectOthers(answers, !wasEditing);
          lastSelectedName = key;
        } else if (!ByteUtils.isRangeType(answerType)) {
          // A non-range answer getting a value deselects the remembered type 10 answer but leaves
          // lastSelectedName set.
          final String previous = lastSelectedName;
          if (previous != null) {
            final Answer a = answerTable.findByKey(previous);
            deselectAnswer(a, !wasEditing);
          }
        }
      } else { // Если ответ не имеет значения
        // A blank value always deselects the answer before its key is applied.
        deselectAnswer(answers, !wasEditing);
        answers.applyKey(answer);
      }
    }
  }
  @Override
  public void applyAnswer(Answer answer, AnswerKey hnd) {
    notifyAnswerChanged(answer, hnd);
  }
  @Override
  public void releaseResources() {
    updateAllAnswers(true, false);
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

  // The items as the multi-select screen shows them.

  public short getAnswerKey(int index) {
    return getAnswerValueId(index);
  }

  public String getItemText(int index) {
    return getAnswerDescription(index);
  }

  public String getMatchText(int index) {
    return getAnswerLabel(index);
  }

  public android.graphics.Bitmap getIcon(int index) {
    return getAnswerBitmap(index);
  }

  public byte getItemAction(int index) {
    return getAnswerAction(index);
  }

  /** The alignment of the item's text. */
  public byte getAppearance(int index) {
    return getAlignment(index);
  }

  /** Whether the item is enabled: its answer is selectable (isAnswerSelectable is only true for grouped answers). */
  public boolean getTextAppearance(int index) {
    return isSelectable(index);
  }

  public app.layout.style.Orientation getTextStyle(int index) {
    return getAnswerStyleFor(index);
  }

  public String getExtraText(int index) {
    return getAnswerHint(index);
  }

  public byte getExtraTextFormat(int index) {
    return getPrecision(index);
  }

  public app.layout.style.Orientation getExtraTextOption(int index) {
    return getAnswerMaxWidthOrientation(index);
  }

  public boolean hasItemBackground(int index) {
    return isAnswerHighlighted(index);
  }

  public int getItemBackgroundColor(int index) {
    return getMetrics().getHighlight();
  }

  /** The reason (the answer's hint) is shown where the answer has one. */
  public boolean isReasonDisplayed(int index) {
    return !StringUtils2.isBlank(getAnswerHint(index));
  }

  public boolean getSearchMode() {
    return questionRef.isSearchable();
  }

  public String getSearchText() {
    return sortField;
  }

  public app.layout.style.Settings2 getSettings() {
    return getDefaultSettings();
  }
}
