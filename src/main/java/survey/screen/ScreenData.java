package survey.screen;

import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.Question;
import app.layout.style.Insets;
import app.session.ClientSettings;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import app.session.engine.values.KeyedValue;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.wire.survey.AnswerResponse;
import app.wire.survey.ScreenGroup;
import synevel.state.Answer;
import synevel.state.AnswerGroup;
import synevel.state.AnswerKey;
import synevel.state.AnswerTable;
import synevel.state.CycleState;
import synevel.state.NavigationAnswer;
import synevel.state.ScreenAnswer;
import synevel.state.tracking.BaseState;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The model of one question on screen: the question, its live answers (answer table), the values
 * that its texts substitute, and what the user changed. The question controller builds one per
 * question with create(), which picks the model class by question type; the screen views read the
 * model through the element interfaces that each model class implements.
 */
public abstract class ScreenData implements ScreenGroup
{
	/** Position of the screen among the screens of a composite question. */
	public final int index;
	/** Whether the screen is one of several shown together. */
	public final boolean multi;
	public final SessionContext context;
	public final SessionContext deviceContext;
	public final RequestConfig resources;
	public final CycleState cycleState;
	public final Question question;
	public final Question questionRef;
	public final DataAccessManager dataAccess;
	/** The controller that shows this screen; set anew when the screen is entered again. */
	public ControllerStateSynevelQuestion resourceLoader;
	public final ClientSettings settings;
	public final ErrorReporter errorHandler;
	/** Runs the script parts of the question through the session client of its synevel. */
	public final app.variables.MelQuestionRunner serverSender;

	public byte questionType;
	public final AnswerTable answerTable;
	/** Values that the answer texts substitute, by name. */
	public final Hashtable valueMap = new Hashtable();
	/** Answers of this screen that the controller keeps by source id. */
	public final Hashtable answerCache = new Hashtable();
	public final ScreenState state = new ScreenState();
	public final BaseState changeTracker = new BaseState();
	/** The route this screen asks to play and the answer index the last command selected. */
	public final ScreenEvents eventDispatcher = new ScreenEvents();

	/** The selection that is waiting to be handed on, and the one a link screen shows. */
	public NavigationAnswer pendingSelection;
	public NavigationAnswer selectedLink;
	public Answer currentAnswer;
	public AnswerKey pendingAnswer;
	public ScreenAnswer focusedAnswer;
	public boolean dirty;
	/** The search text over the answers; null when no search ran. */
	public String sortField;
	public String questionKey;
	/** Whether sizes in the answers are pixels rather than points. */
	public boolean pxUnits;
	public boolean isSupported = true;

	public ScreenData(int index, boolean multi, SessionContext context, RequestConfig resources, CycleState cycleState,
		Question question, DataAccessManager dataAccess, ControllerStateSynevelQuestion state)
	{
		this.index = index;
		this.multi = multi;
		this.context = context;
		this.deviceContext = context;
		this.resources = resources;
		this.cycleState = cycleState;
		this.question = question;
		this.questionRef = question;
		this.dataAccess = dataAccess;
		this.resourceLoader = state;
		this.settings = context != null ? context.pushProxy : null;
		this.errorHandler = new ErrorReporter(context != null ? context.errorDelegate : null);
		this.serverSender = dataAccess == null ? null : new app.variables.MelQuestionRunner(new app.variables.MainMenuRunner(context,
			dataAccess.decoder, dataAccess.getSynevel(), false), question, context != null ? context.errorDelegate : null);
		this.questionType = question.getQuestionType();
		this.questionKey = Short.toString(question.number);
		this.answerTable = new AnswerTable(question.number, null);
	}

	/**
	 * Builds the model of question qnr, chosen by its question type (the screen type), and loads its
	 * answers.
	 */
	public static ScreenData create(int i, boolean multi, SessionContext ctx, RequestConfig resources,
		CycleState cycleState, short qnr, DataAccessManager dam, ControllerStateSynevelQuestion state)
	{
		Question q = dam.getItem(qnr);
		ScreenData data;
		switch (q.getQuestionType())
		{
			case 0:
				data = new screen.metaio.view.MetaioViewScreen(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			case 1:
				data = new app.proxy.fetch.external.ExternalFetchHandler(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			case 2:
			case 14:
				data = new sheet.readonly.ReadOnlySheet(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			case 3:
				data = new app.proxy.fetch.cached.CachedFetchHandler(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			case 4:
				data = new app.quiz.editor.basic.BasicQuestionEditor(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			case 5:
				data = new app.quiz.editor.choice.ChoiceQuestionEditor(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			case 6:
			case 17:
			case 18:
			case 19:
				data = new screen.metaio.edit.MetaioEditScreen(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			case 7:
			case 13:
				data = new survey.ui.route.RouteScreen(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			case 8:
				data = new calendar.screen.CalendarScreen(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			case 9:
			case 16:
			case 36:
			case 37:
				data = new app.screen.table.TableScreen(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			case 10:
			case 33:
				data = new app.scan.tabs.code.CodeListTab(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			case 12:
				data = new app.proxy.fetch.web.WebFetchHandler(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			case 11:
				data = new sheet.editable.CellSheet(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			case 15:
				data = new survey.ui.mapsettings.MapScreen(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			case 20:
				data = new app.scan.tabs.label.LabelTab(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
				data = new app.scan.tabs.symbol.SymbolTab(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			case 30:
				data = new app.proxy.fetch.settings.SettingsFetchHandler(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			case 31:
				data = new app.proxy.fetch.typed.TypedFetchHandler(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			case 32:
			case 34:
				data = new app.proxy.fetch.web.WebAppFetchHandler(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			case 38:
				data = new app.scan.sort.ChartQuestion(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			case 40:
				data = new survey.ui.pin.PinScreen(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			case 45:
				data = new app.quiz.render.QuizAnswerRenderer(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			case 46:
				data = new app.quiz.render.EditableSheet(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
			default:
				data = new app.proxy.fetch.plain.PlainFetchHandler(i, multi, ctx, resources, cycleState, q, dam, state);
				break;
		}
		data.load();
		return data;
	}

	/** Makes the live answers from the question's definitions and applies the stored reply to them. */
	public void load()
	{
		setAnswers(question.getAnswers());
		applyValues(getStoredReply(), null, false);
		initScreen();
	}

	/**
	 * The answers of this question's reply that the cycle state holds or has stored (the user's
	 * answers before going back), or null; each is read back with the key that the transition state
	 * stored it with (the reply's absolute count mixed with the question's salt).
	 */
	public AnswerKey[] getStoredReply()
	{
		app.dns.reply.Reply reply = cycleState == null || dataAccess == null ? null : cycleState.findAnswer(question.number, true);
		if (reply == null)
		{
			return null;
		}
		reply.parse(dataAccess.environment);
		byte[] key = app.util.ByteUtils.mixWithSalt(dataAccess.keyBytes, question.salt,
			new byte[] {(byte) (reply.questionCountA >> 8), (byte) reply.questionCountA});
		AnswerKey[] keys = new AnswerKey[reply.entries.length];
		for (int i = 0; i < keys.length; i++)
		{
			keys[i] = reply.entries[i].toAnswerKey(dataAccess.replyCipher, key);
		}
		return keys;
	}

	// Hooks of the model classes -------------------------------------------------------------

	/** The reply key that the definition gives before the user answers. */
	public AnswerKey buildAnswer(app.dns.reply.Answer definition)
	{
		return convertToReply(definition);
	}

	/** Applies a stored or new reply to the live answer. */
	public void applyAnswer(Answer answer, AnswerKey reply)
	{
		updateIfBound(answer, reply);
	}

	/** A view reported a value change (add, change or remove, else 0); its answer is applied. */
	public void fireValueChangeEvent(byte type, app.controller.event.input.ScanEvent event)
	{
		if (event.answer != null)
		{
			onAnswerChanged(event.answer);
		}
	}

	/** A reply came in for an answer of this screen. */
	public void onAnswerChanged(AnswerKey reply)
	{
		updateExistingAnswer(reply);
	}

	/** Splits the answers into the answers before the list, the list, and the answers after it. */
	public Answer[][] splitAnswers(Enumeration answers)
	{
		return partitionAnswers(answers, null);
	}

	public void removeAnswerInternal(short answerId, String clientKey) throws Exception
	{
		answerTable.removeAnswer(AnswerKey.buildKey(answerId, clientKey));
	}

	public AnswerKey[] getAnswerHandles()
	{
		return getAnswerArray();
	}

	public Answer getCurrentAnswer()
	{
		return getFirstAnswer();
	}

	public Object getCurrentValue()
	{
		return getSelectedText();
	}

	public void initScreen()
	{
	}

	public void onScreenEnter()
	{
	}

	public void releaseResources()
	{
		updateAllAnswers(true, true);
	}

	public boolean isInitialized()
	{
		return false;
	}

	public boolean isFinished()
	{
		return true;
	}

	public boolean isMultiScreen()
	{
		return multi;
	}

	public boolean hasPendingSync()
	{
		return false;
	}

	public boolean hasUniqueAnswers()
	{
		return false;
	}

	public boolean isSyncEnabled()
	{
		return false;
	}

	public void resetAnswerState(boolean clear)
	{
	}

	public void processInput(Object input)
	{
		applyValues(input, null, false);
	}

	/** A scanned or typed text came in for the screen's answers. */
	public void onTextInput(String text)
	{
		processInput(text);
	}

	// The scan screens' own switches (app.scan): what the screen supports and how it takes results.

	public boolean isSupported()
	{
		return isSupported;
	}

	public boolean supportsAutoFocus()
	{
		return false;
	}

	public boolean allowsMultiple()
	{
		return !hasUniqueAnswers();
	}

	public boolean hasValidFirstItem()
	{
		return getAnswerCount() > 0;
	}

	public boolean isStandalone()
	{
		return !multi;
	}

	/** The question's priority, which the location screen reads as its update interval. */
	public short getPriority()
	{
		return 0;
	}

	// Answers ---------------------------------------------------------------------------------

	/** The question's answer definitions become the screen's live answers. */
	public void setAnswers(app.dns.reply.Answer[] definitions)
	{
		addAnswers(definitions);
	}

	public void setAnswers(Answer[] answers)
	{
		addAnswers(answers);
	}

	/**
	 * Makes live answers from the definitions and adds the ones that splitAnswers keeps, in its
	 * groups' order.
	 */
	public void addAnswers(app.dns.reply.Answer[] definitions)
	{
		AnswerTable made = new AnswerTable(question.number, definitions);
		// The split reads the new answers through answerTable too (a calendar's range, its date).
		addAnswers(made.items);
		Answer[][] groups = splitAnswers(made.answers());
		for (int i = 0; i < made.items.length; i++)
		{
			answerTable.removeAnswer(made.items[i].getKey());
		}
		for (int g = 0; g < groups.length; g++)
		{
			addAnswers(groups[g]);
		}
	}

	/** Adds the answers to the table. */
	public void addAnswers(Answer[] answers)
	{
		for (int i = 0; i < answers.length; i++)
		{
			answerTable.add(answers[i]);
		}
	}

	/**
	 * Splits answers by type: those of the given types first, the others second, and the hidden ones
	 * (answer type 0x5d) last. With no types given the first group stays empty.
	 */
	public Answer[][] partitionAnswers(Enumeration answers, short[] types)
	{
		Vector first = new Vector(), list = new Vector(), last = new Vector();
		while (answers.hasMoreElements())
		{
			Answer answer = (Answer) answers.nextElement();
			if (isOneOf(answer.attributeType, types))
			{
				first.addElement(answer);
			}
			else if (answer.attributeType == 0x5d)
			{
				last.addElement(answer);
			}
			else
			{
				list.addElement(answer);
			}
		}
		return new Answer[][] {Answer.toArray(first), Answer.toArray(list), Answer.toArray(last)};
	}

	private static boolean isOneOf(byte type, short[] types)
	{
		if (types != null)
		{
			for (int i = 0; i < types.length; i++)
			{
				if (types[i] == type)
				{
					return true;
				}
			}
		}
		return false;
	}

	/** The reply key of a definition: its id, client key and predefined value. */
	public AnswerKey convertToReply(app.dns.reply.Answer definition)
	{
		return new AnswerKey(definition.answerId, definition.clientKey, definition.predefinedValue, definition.rawData);
	}

	public AnswerKey createReplyForAnswer(app.dns.reply.Answer definition)
	{
		return convertToReply(definition);
	}

	/** Applies the reply to the answer it belongs to, if the screen has it. */
	public void updateExistingAnswer(AnswerKey reply)
	{
		Answer answer = answerTable.getAnswerByKey(reply.answerId, reply.clientKey);
		if (answer != null)
		{
			updateIfBound(answer, reply);
		}
	}

	/** Applies the reply to the answer if it is the answer's own. */
	public void updateIfBound(Answer answer, AnswerKey reply)
	{
		if (answer != null && reply != null && answer.getKey().equals(reply.getKey()))
		{
			answer.update(reply);
			markAnswerChanged(answer);
		}
	}

	public void updateReply(AnswerKey reply)
	{
		updateExistingAnswer(reply);
	}

	/** Notes each answer as changed (modified), or each selected one only. */
	public void updateAllAnswers(boolean all, boolean notify)
	{
		for (int i = 0; i < answerTable.items.length; i++)
		{
			Answer answer = answerTable.items[i];
			if (all || answer.selected)
			{
				if (notify && state.isTrackingChanges())
				{
					changeTracker.viewHolder(answer.getKey());
				}
			}
		}
	}

	public void markAnswerChanged(Answer answer)
	{
		answer.modified = true;
		dirty = true;
		if (state.isTrackingChanges())
		{
			changeTracker.viewHolder(answer.getKey());
		}
	}

	public void notifyAnswerChanged(Answer answer, AnswerKey reply)
	{
		updateIfBound(answer, reply);
	}

	public boolean checkResponse(AnswerResponse response)
	{
		return answerTable.getAnswerByKey(response.answerId, response.clientKey) != null;
	}

	/** The answer with the key, as a response that carries its value. */
	public AnswerResponse findAnswerByKey(String key)
	{
		Answer answer = answerTable.getAnswer(key);
		return answer == null ? null : new AnswerResponse(answer.answerId, answer.clientKey, answer.getValue(), answer.extra);
	}

	/** The answers of the screen, with their values, to be stored as the reply. */
	public AnswerGroup buildAnswerGroup()
	{
		Vector answers = new Vector();
		for (int i = 0; i < answerTable.items.length; i++)
		{
			Answer answer = answerTable.items[i];
			if (answer.selected || answer.hasValue())
			{
				answers.addElement(new AnswerKey(answer.answerId, answer.clientKey, answer.getValue(), answer.extra));
			}
		}
		return new AnswerGroup(answers, valueMap);
	}

	/** What the user changed on the screen since it was shown, for the controller to hand on. */
	public BaseState buildChangeSet()
	{
		return changeTracker;
	}

	// Controller ------------------------------------------------------------------------------

	public byte getScreenType()
	{
		return questionType;
	}

	public byte getValidationMode()
	{
		return question.stateCode;
	}

	public boolean isCancelable()
	{
		return question.isNavigable();
	}

	/** The next step needs the minimum of answers that the question asks for. */
	public boolean isNextEnabled()
	{
		return !state.isLeaving();
	}

	/** The answer whose next question follows: the selected one, else the first definition. */
	public app.dns.reply.Answer getNextQuestion()
	{
		Answer current = getSelectedAnswer();
		app.dns.reply.Answer found = current != null ? question.findAnswer(current.answerId) : null;
		app.dns.reply.Answer[] all = question.getAnswers();
		return found != null ? found : (all.length > 0 ? all[0] : null);
	}

	public void commitAnswers()
	{
		for (int i = 0; i < answerTable.items.length; i++)
		{
			answerTable.items[i].modified = false;
		}
		dirty = false;
	}

	/**
	 * Rebuilds the order of the answers; after a search only the matches stay listed. A new screen
	 * sets up its model's answer state; a screen entered again keeps the user's answers.
	 */
	public void rebuildAnswerIndex(boolean reenter)
	{
		if (reenter)
		{
			changeTracker.weights.removeAllElements();
			changeTracker.searchActive = false;
		}
		else
		{
			resetAnswerState(false);
		}
	}

	public void refreshAnswers()
	{
		dirty = false;
	}

	public void clearDirty()
	{
		dirty = false;
	}

	public void clearPendingChanges()
	{
		changeTracker.clear();
	}

	public void clearSelection()
	{
		for (int i = 0; i < answerTable.items.length; i++)
		{
			answerTable.items[i].selected = false;
		}
		pendingSelection = null;
	}

	public boolean hasPendingAnswer()
	{
		return pendingAnswer != null;
	}

	public boolean hasPendingChange()
	{
		return changeTracker.changed;
	}

	/** Replies that the controller hands in (a reply key or an array of them) are applied. */
	public void applyAnswers(Object answers, Vector results)
	{
		applyValues(answers, results, false);
	}

	/** Applies the values, then adds the question's validations whose condition holds to the results. */
	public void applyValues(Object values, Vector results, boolean back)
	{
		if (values instanceof Vector)
		{
			values = ((Vector) values).toArray(new AnswerKey[0]);
		}
		if (values instanceof AnswerKey)
		{
			onAnswerChanged((AnswerKey) values);
		}
		else if (values instanceof AnswerKey[])
		{
			AnswerKey[] keys = (AnswerKey[]) values;
			for (int i = 0; i < keys.length; i++)
			{
				onAnswerChanged(keys[i]);
			}
		}
		app.dns.reply.Validation[] validations = question.getValidations();
		for (int i = 0; results != null && i < validations.length; i++)
		{
			app.dns.reply.Validation validation = validations[i];
			if (back && validation.allowBack)
			{
				continue;
			}
			try
			{
				if (serverSender != null ? serverSender.evaluateCondition(validation.condition)
					: !app.variables.MelQuestionRunner.hasData(validation.condition))
				{
					results.addElement(validation);
				}
			}
			catch (Exception e)
			{
				errorHandler.report(new app.error.CodedException((short) 365, String.valueOf(validation), e, (byte) 2));
			}
		}
	}

	/** Removes the answer; a pending selection of it is dropped. Unknown keys are an error. */
	public void removeAnswer2(short answerId, String clientKey) throws Exception
	{
		String key = AnswerKey.buildKey(answerId, clientKey);
		if (answerTable.getAnswer(key) == null)
		{
			throw new Exception("Cannot remove answer with answerId=" + answerId + " clientKey=" + clientKey
				+ " since the answer does not exist.");
		}
		if (pendingSelection != null && key.equals(pendingSelection.key))
		{
			pendingSelection = null;
		}
		answerTable.removeAnswer(key);
		if (state.isTrackingChanges())
		{
			changeTracker.stateManager(key);
		}
	}

	/** Whether the answer's own value is acceptable for the answer template; the base accepts all. */
	public boolean validateAnswer(AnswerResponse template, Answer answer)
	{
		return true;
	}

	/** The selection state of the answer after a change; the list models group it. */
	public void updateAnswerState(Answer answer, boolean replay)
	{
	}

	public boolean isFinal(int i)
	{
		return false;
	}

	public Object getDefaultValue(byte groupId)
	{
		return null;
	}

	public Object getFallbackValue(byte groupId)
	{
		return null;
	}

	public String setAnswerTextFor(short answerId, String clientKey, byte groupId)
	{
		return null;
	}

	public void onStyleChanged(byte index, byte style)
	{
	}

	// Attributes of an answer that the question's script changes; the list models keep them.

	public void onAnswerBytesByte(short answerId, String clientKey, byte value)
	{
	}

	public void onAnswerType(short answerId, String clientKey, byte value)
	{
	}

	public void onAnswerScale(short answerId, String clientKey, float value)
	{
	}

	public void onAnswerAlign(short answerId, String clientKey, byte value)
	{
	}

	public void onAnswerFlags(short answerId, String clientKey, byte value)
	{
	}

	public void onAnswerWidth(short answerId, String clientKey, float value)
	{
	}

	public void onAnswerHeight(short answerId, String clientKey, float value)
	{
	}

	public void onAnswerMargin(short answerId, String clientKey, float value)
	{
	}

	public void onAnswerLabel(short answerId, String clientKey, String value)
	{
	}

	public void onAnswerColor(short answerId, String clientKey, byte value)
	{
	}

	public void onAnswerStyle(short answerId, String clientKey, byte value)
	{
	}

	public String getAnswerLabel2(int i)
	{
		return getAnswerLabel(i);
	}

	/** The padding of the answer (top, right, bottom, left); sides it leaves open are 0. */
	public Insets getAnswerPadding(int i)
	{
		Answer answer = at(i);
		if (answer == null)
		{
			return Insets.ZERO;
		}
		return new Insets(size(answer.paddingTop), size(answer.paddingRight), size(answer.paddingBottom),
			size(answer.paddingLeft));
	}

	private static byte size(Byte value)
	{
		return value != null ? value.byteValue() : 0;
	}

	/** Content of an external event for an answer that waits on its source; kept by source id. */
	public void handleClientEvent(KeyedValue event)
	{
		answerCache.put(Long.valueOf(event.key), event.value != null ? event.value : "");
		dirty = true;
	}

	/** The search keywords changed; the list models filter their answers. */
	public void onKeysChanged(String[] keywords)
	{
		sortField = keywords != null && keywords.length > 0 ? keywords[0] : null;
	}

	/** The column to sort by changed. */
	public void onIndexChanged(int column)
	{
	}

	/** The screen was shown or hidden. */
	public void onVisibilityChanged(boolean visible)
	{
	}

	/** Whether every answer the question needs has been given. */
	public boolean isComplete()
	{
		return isFinished();
	}

	// Answers by index ------------------------------------------------------------------------

	private Answer at(int i)
	{
		Answer[] items = answerTable.items;
		return i >= 0 && i < items.length ? items[i] : null;
	}

	public int getAnswerCount()
	{
		return answerTable.items.length;
	}

	// The answers as the list screens read them: one item per answer -----------------------

	public int getItemCount()
	{
		return getAnswerCount();
	}

	public byte getItemType(int i)
	{
		return getAnswerType(i);
	}

	public Insets getMargins(int i)
	{
		Answer answer = at(i);
		if (answer == null)
		{
			return Insets.ZERO;
		}
		return new Insets(size(answer.marginTop), size(answer.marginRight), size(answer.marginBottom),
			size(answer.marginLeft));
	}

	/** The index of the focused answer; -1 when no answer of the screen has the focus. */
	public int getFocusIndex()
	{
		Answer[] items = answerTable.items;
		for (int i = 0; i < items.length; i++)
		{
			if (items[i] == focusedAnswer)
			{
				return i;
			}
		}
		return -1;
	}

	public Answer[] getAnswerArray()
	{
		return answerTable.items;
	}

	public Answer getFirstAnswer()
	{
		return at(0);
	}

	public Answer getSelectedAnswer()
	{
		for (int i = 0; i < answerTable.items.length; i++)
		{
			if (answerTable.items[i].selected)
			{
				return answerTable.items[i];
			}
		}
		return null;
	}

	public boolean isAnswerSelected(int i)
	{
		Answer answer = at(i);
		return answer != null && answer.selected;
	}

	public byte getAnswerType(int i)
	{
		Answer answer = at(i);
		return answer != null ? answer.attributeType : 0;
	}

	public String getAnswerValueText(int i)
	{
		Answer answer = at(i);
		return answer != null ? answer.getValue() : null;
	}

	public boolean hasAnswerValue(int i)
	{
		Answer answer = at(i);
		return answer != null && answer.hasValue();
	}

	/** Whether the answer at i carries captured bytes. */
	public boolean hasBytesAt(int i)
	{
		Answer answer = at(i);
		return answer != null && answer.payload != null && answer.payload.length > 0;
	}

	public byte[] getBytesAt(int i)
	{
		Answer answer = at(i);
		return answer != null ? answer.payload : null;
	}

	/** The answer's description (its definition's value info: a tile's value, a pie slice's label), else its text. */
	public String getAnswerDescription(int i)
	{
		Answer answer = at(i);
		return answer == null ? null : answer.description != null ? answer.description : answer.answerText;
	}

	public String getAnswerCaption(int i)
	{
		Answer answer = at(i);
		return answer != null ? answer.caption : null;
	}

	public String getAnswerLabel(int i)
	{
		Answer answer = at(i);
		return answer != null ? answer.label : null;
	}

	public String getAnswerTextFor(int i)
	{
		Answer answer = at(i);
		return answer != null ? answer.text : null;
	}

	public String getAnswerDisplay(int i)
	{
		Answer answer = at(i);
		return answer != null ? answer.getDisplayValue() : null;
	}

	public String getAnswerDefaultValue(int i)
	{
		Answer answer = at(i);
		app.dns.reply.Answer definition = answer != null ? question.findAnswer(answer.answerId) : null;
		return definition != null ? definition.predefinedValue : null;
	}

	public short getAnswerValueId(int i)
	{
		Answer answer = at(i);
		return answer != null ? answer.answerId : -1;
	}

	public String getAnswerClientKey(int i)
	{
		Answer answer = at(i);
		return answer != null ? answer.clientKey : null;
	}

	public String getAnswerHint(int i)
	{
		Answer answer = at(i);
		app.dns.reply.Answer definition = answer != null ? question.findAnswer(answer.answerId) : null;
		return definition != null ? definition.subText : null;
	}

	public byte getAnswerDisplayType(int i)
	{
		return question.getDisplayType();
	}

	public byte getAnswerKindOf(int i)
	{
		Answer answer = at(i);
		return answer != null ? answer.kind : 0;
	}

	/** The value type of the current answer (0 for text). */
	public byte getCurrentValueType()
	{
		Answer answer = getCurrentAnswer();
		return answer != null ? answer.attributeType : 0;
	}

	public Object getSelectedText()
	{
		Answer answer = getSelectedAnswer();
		return answer != null ? answer.getValue() : null;
	}

	public Object getSelectedValue()
	{
		Answer answer = getSelectedAnswer();
		return answer != null ? new Short(answer.answerId) : null;
	}

	public Object getSelectedDisplayValue()
	{
		Answer answer = getSelectedAnswer();
		return answer != null ? answer.getDisplayValue() : null;
	}

	/** The values of all answers that have one, joined by new lines. */
	public String getJoinedAnswers()
	{
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < answerTable.items.length; i++)
		{
			if (answerTable.items[i].hasValue())
			{
				if (joined.length() > 0)
				{
					joined.append('\n');
				}
				joined.append(answerTable.items[i].getValue());
			}
		}
		return joined.toString();
	}

	/** A new answer may be added while the question allows more than it has. */
	public boolean canAddAnswer()
	{
		return !state.isLeaving() && state.isEditable();
	}

	/** Whether an answer of the screen starts a trigger (carries a trigger template). */
	public boolean hasTrigger()
	{
		for (int i = 0; i < answerTable.items.length; i++)
		{
			if (answerTable.items[i].triggerTemplate != null)
			{
				return true;
			}
		}
		return false;
	}

	// ScreenGroup: the screen as the views read it ----------------------------------------------

	/** The screen type, which the rotation lock reads under this name. */
	public byte getType()
	{
		return getScreenType();
	}

	/** The id that the screen's events carry: its index among the screens of the question. */
	public int getScreenId()
	{
		return index;
	}

	public int getScreenKey()
	{
		return index;
	}

	public int getStepId()
	{
		return index;
	}

	public int getIndex()
	{
		return index;
	}

	/** The icon set of the customization. */
	public Settings2 getDimensions()
	{
		return context.stateManager.helper;
	}

	/** The colours and sizes of the customization. */
	public Metrics getColors()
	{
		return context.stateManager.styleDefaults;
	}

	public String getQuestionText()
	{
		return question.text;
	}

	public Orientation getQuestionStyle()
	{
		return getTitleFont();
	}

	public Orientation getTitleFont()
	{
		return new Orientation(getAlign(), (byte) 1, 0xFF000000);
	}

	public Orientation getSearchHint()
	{
		return getTitleFont();
	}

	public Orientation getOrientation()
	{
		return getTitleFont();
	}

	public Orientation getPrimaryStyle()
	{
		return getTitleFont();
	}

	public Orientation getSecondaryStyle()
	{
		return getTitleFont();
	}

	/** The horizontal alignment of the texts: the question's input mode byte. */
	public byte getAlign()
	{
		return question.layoutA;
	}

	public byte getTitleAlignment()
	{
		return getAlign();
	}

	public byte getHorizontalAlignment()
	{
		return getAlign();
	}

	/** The scale mode byte: how the screen sizes in a grid line. */
	public byte getVerticalAlignment()
	{
		return question.layoutB;
	}

	public byte getLayoutType()
	{
		return question.getDisplayType();
	}

	public byte getLayoutMode()
	{
		return question.getDisplayType();
	}

	public byte getCycleColumns()
	{
		return question.selectMode;
	}

	public boolean isTitleMultiLine()
	{
		return question.title != null && question.title.indexOf('\n') >= 0;
	}

	public Insets getQuestionInsets()
	{
		return Insets.ZERO;
	}

	public Insets getQuestionPadding()
	{
		return Insets.ZERO;
	}

	public Insets getMargins()
	{
		return Insets.ZERO;
	}

	public Insets getMargin()
	{
		return Insets.ZERO;
	}

	public Insets getInsets()
	{
		return Insets.ZERO;
	}

	public Insets getOuterInsets()
	{
		return Insets.ZERO;
	}

	public Insets getInnerInsets()
	{
		return Insets.ZERO;
	}

	// The question record holds no background or border of its own: the screen keeps the theme's.
	public boolean hasBackground()
	{
		return false;
	}

	public int getBackgroundColor()
	{
		return 0;
	}

	public boolean hasBorder()
	{
		return false;
	}

	public int getBorderWidth()
	{
		return 0;
	}

	public byte getBorderStyle()
	{
		return 0;
	}

	/** The barcode screens pick the symbology by screen type (23 DataMatrix, 24 QR, else 1D). */
	public byte getBarcodeType()
	{
		return getScreenType();
	}

	/** Whether the screen scrolls to the focused answer; the scalable flag of the question. */
	public boolean hasScrollTarget()
	{
		return question.isScalable();
	}

	public boolean isFrozen()
	{
		return !state.isEditable();
	}

	public boolean isScrollable()
	{
		return question.isScalable();
	}

	public boolean isCollapsed()
	{
		return false;
	}

	/** Flag i of the question's extra flags; flag 0 hides the keyboard when the screen shows. */
	public Object getFlag(int i)
	{
		return Boolean.valueOf((question.extraFlags & (1 << i)) != 0);
	}

	/** Landscape and portrait flags of the screen. */
	public boolean isFlagA()
	{
		return question.hasFlagA;
	}

	public boolean isFlagB()
	{
		return ((Boolean) getFlag(1)).booleanValue();
	}

	public int getColumnIndex()
	{
		return multi ? index : 0;
	}

	public byte getStyleFlags()
	{
		return question.displayFlags;
	}

	public int getWidthWeight()
	{
		return Math.max(1, question.weight);
	}

	public int getHeightWeight()
	{
		return Math.max(1, question.weight);
	}

	public byte getHeightMode()
	{
		return question.layoutB;
	}

	public int getColumnCount()
	{
		return 1;
	}

	public int getRowCount()
	{
		return getAnswerCount();
	}

	public byte getDensity()
	{
		return 0;
	}

	public Insets getPadding()
	{
		return Insets.ZERO;
	}

	public byte getWeight()
	{
		return (byte) question.weight;
	}

	public byte getSpacing()
	{
		return 0;
	}

	// ScreenItem, and the header and theme that it carries: the screen's own bar ------------------

	public boolean isJustified()
	{
		return false;
	}

	/** A screen of several shown together takes the full width of its line. */
	public boolean isWide()
	{
		return multi;
	}

	/** The question carries restrictions that its answers must meet before the user goes on. */
	public boolean isRequired()
	{
		return question.getRestrictions().length > 0;
	}

	public boolean isFocused()
	{
		return focusedAnswer != null;
	}

	/** A question screen splits no survey items into a visible and a hidden run. */
	public app.wire.survey.ItemSplit getVisibleSplit()
	{
		return null;
	}

	public app.wire.survey.ItemSplit getHiddenSplit()
	{
		return null;
	}

	public int getSize()
	{
		return getAnswerCount();
	}

	/** Whether the question is answered: 1 when complete, else 0. */
	public double getProgress()
	{
		return isComplete() ? 1 : 0;
	}

	/** The client option of that id, as every controller state gives it to the screen host (3: orientation mode). */
	public Object getItem(int i)
	{
		return settings != null ? settings.getOptionValue(i) : null;
	}

	public String getStatusText()
	{
		return question.hint;
	}

	public String getTitle()
	{
		return question.title;
	}

	public int getQuestionNumber()
	{
		return question.number;
	}

	public Orientation getTitleStyle()
	{
		return getTitleFont();
	}

	public Metrics getMetrics()
	{
		return getColors();
	}

	public Settings2 getStyle()
	{
		return getDimensions();
	}

	public Settings2 getDefaultSettings()
	{
		return getDimensions();
	}

	public app.layout.style.Sizes getSizes()
	{
		return getColors();
	}

	/** A question screen starts no route of its own. */
	public app.session.engine.ModeValue getPendingRoute()
	{
		return null;
	}

	public boolean canSync()
	{
		return false;
	}

	public boolean isHeaderSeparatorVisible()
	{
		return false;
	}

	public boolean isFooterSeparatorVisible()
	{
		return false;
	}

	public byte getHeaderSeparatorStyle()
	{
		return 0;
	}

	public byte getHeaderSeparatorWeight()
	{
		return 0;
	}

	public byte getFooterSeparatorStyle()
	{
		return 0;
	}

	public byte getFooterSeparatorWeight()
	{
		return 0;
	}

	public boolean isScrollbarVisible()
	{
		return isScrollable();
	}

	public Orientation getBackButtonStyle()
	{
		return getTitleFont();
	}

	public Orientation getOkButtonStyle()
	{
		return getTitleFont();
	}

	/** The icon of the screen type, when the customization shows one. */
	public Object getScreenTypeIcon()
	{
		return null;
	}

	public Orientation getPrimary()
	{
		return getPrimaryStyle();
	}

	public Orientation getSecondary()
	{
		return getSecondaryStyle();
	}

	public Orientation getTertiary()
	{
		return getTitleFont();
	}

	public Orientation getFooter()
	{
		return getTitleFont();
	}

	/** The buttons of the screen's dialogs take the session's panel and frame styles. */
	public app.layout.view.CellData getPanelData()
	{
		return context.pushProxy.buildSearchRequest();
	}

	public app.layout.view.CellData getFrameData()
	{
		return context.pushProxy.buildSyncRequest();
	}

	public boolean isTiled()
	{
		return false;
	}

	public boolean isTwoSided()
	{
		return false;
	}

	public boolean isEnabled2()
	{
		return state.isEditable();
	}

	/** A question screen is no menu: it has no hierarchy or columns. */
	public app.dataaccess.model.PreparedMenuHierarchy getAlignment()
	{
		return null;
	}

	public app.dataaccess.model.HierarchyKey[] getColumns()
	{
		return null;
	}

	public Orientation getPreferences()
	{
		return getTitleFont();
	}

	public boolean isResizable()
	{
		return false;
	}

	public boolean isSticky()
	{
		return false;
	}

	// The screen in a sequence of screens shown together (text.layout.runs.RunSequence) ----------

	public app.model.segment.SegmentSet sequence;
	public text.layout.runs.RunCoordinates runCoordinates;
	public boolean visible = true;

	public void setVisibleRecursive(boolean visible, boolean recursive)
	{
		this.visible = visible;
	}

	/** Whether every answer of the screen is valid. */
	public boolean isValid()
	{
		for (int i = 0; i < answerTable.items.length; i++)
		{
			if (!answerTable.items[i].valid)
			{
				return false;
			}
		}
		return true;
	}

	/** A question screen adds no items to the header (1) or footer (2) menu of its sequence. */
	public app.wire.survey.SurveyItem[] createAnswerList(byte list)
	{
		return new app.wire.survey.SurveyItem[0];
	}

	/** Whether the screen holds a value under the name. */
	public boolean hasOption(String name)
	{
		return name != null && valueMap.containsKey(name);
	}
}
