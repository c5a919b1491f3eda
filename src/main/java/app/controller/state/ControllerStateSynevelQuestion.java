package app.controller.state;

import app.controller.event.SyncEventHandler;
import app.controller.event.HotkeyEventData;
import app.controller.event.SidebarEventData;
import app.controller.event.input.ActionExecutor;
import app.controller.event.action.ActionRequest;
import app.controller.event.input.ChangeEventData;
import app.controller.event.input.ScanEvent;
import app.controller.event.input.TableSortEventData;
import app.controller.event.input.TextEvent;
import app.controller.event.input.ToggleViewEventData;
import app.dataaccess.DataAccessManager;
import app.data.sqlite.QuestionDataAccess;
import app.dns.reply.Answer;
import app.dns.reply.Synevel;
import app.dns.reply.Question;
import app.dns.reply.QuestionRestriction;
import app.error.CodedException;
import app.synevel.screen.AbstractScreen;
import app.synevel.screen.DeviceSettings;
import app.session.engine.ExternalEvent;
import app.session.engine.Payload;
import app.session.engine.SessionState;
import app.session.engine.SimplePayload;
import app.session.engine.values.KeyedValue;
import app.engine.data.access.storage.records.Cursor2;
import app.util.ByteUtils;
import app.wire.survey.AnswerResponse;
import image.header.StringUtils2;
import synevel.state.AnswerKey;
import synevel.state.ScreenAnswer;
import synevel.state.tracking.BaseState;
import survey.screen.ScreenData;
import survey.ui.pin.PinScreen;
import text.layout.runs.RunIndex;
import text.layout.runs.RunInfo;
import text.layout.runs.RunSequence;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Displays the screens of a question, or of a compositum of consecutive
 * questions sharing the same display type, and gathers the user input.
 */
public class ControllerStateSynevelQuestion extends SynevelState
{
    /**
     * Fixed at construction. For question types 41 and 40 in getNext it decides whether the step
     * turns back through buildResultState or command 241 instead of going forward.
     */
    public final boolean back;
    /**
     * Result tank shared by every copy of this state. advance and prepareScreens clear it and let
     * each screen append to it, and it is handed to the SynevelValidationState.
     */
    public final Vector results;

    /**
     * Null until getNext loads the question for state.questionNum. getReport and toString read it,
     * and copies made by the copy constructors start with it unset.
     */
    public Question firstQuestion;
    /**
     * Null until the first getNext call, which sizes it to the number of questions shown together.
     * Copies share this same array, so a screen changed through one copy is changed for all.
     */
    public ScreenData [] screens;
    /**
     * Weight of the last question in the run, or 0 for type 20. getTimeouts turns a nonzero value
     * into milliseconds, and command 230 checks whether it is above 0.
     */
    public int delay = 0;

    /**
     * Cleared at the start of every processEvent call and set by the handlers that touch screen
     * data. getFinalEvent returns null while it is false.
     */
    public boolean valueChanged = false;
    /**
     * While either pending flag is set, getTimeouts reports a 50 ms timeout for it. Commands 230
     * to 233 and 241 clear both, and fireBackOkEvents clears a flag whose move is not allowed.
     */
    public boolean backEventPending = false;
    public boolean okEventPending = false;

    /**
     * Copies the back flag and shares the screens array and results vector by reference.
     * firstQuestion, delay and the event flags are not carried over and start at their defaults.
     */
    public ControllerStateSynevelQuestion (ControllerStateSynevelQuestion old)
    {
        super (old.state);
        back = old.back;
        screens = old.screens;
        results = old.results;
    }

    /**
     * Same sharing as the plain copy, but with a new back flag. advance and prepareScreens use it
     * with true to build the next step.
     */
    public ControllerStateSynevelQuestion (ControllerStateSynevelQuestion old,
                                           final boolean back)
    {
        super (old.state);
        this.back = back;

        screens = old.screens;
        results = old.results;
    }

    /**
     * Leaves screens null, so the first getNext call builds them. When the inherited dirty flag is
     * set, it requires a cycle state and a previous question number other than 0, and throws
     * otherwise.
     */
    public ControllerStateSynevelQuestion (synevel.state.SynevelState synevel,
                                          final boolean back) {
        super (synevel);

        if (dirty)
        {
            if (synevel.cycleState == null)
                throw new NullPointerException ("CycleState is null");
            if (synevel.previousQNum == 0)
                throw new IllegalArgumentException("prevQNum must not be null!");
        }

        this.back = back;

        // Initialize result tank.

        results = new Vector();
    }

    @Override
    public void release() {}
    @Override
    public boolean isFinal() { return true; }
    @Override
    public boolean clearsCache() { return false; }

    /**
     * Applies the screen values through prepareScreens with the given direction and pairs the
     * returned state with a ForwardResumeState over the same screens. The validation mode comes
     * from the first screen. Any failure, including an empty screens array in dirty mode, is
     * rethrown as CodedException 601.
     */
    public final SessionState buildResultState (final Object extValue,
                                                final boolean back)
    {
        try
        {
            if (dirty && screens.length <= 0)
                throw new IllegalStateException();
            SessionState state = prepareScreens (extValue, back);
            // Prepare result states.
            ForwardResumeState resume = new ForwardResumeState(this.state, screens, back);
            return new SynevelValidationState (this.state,
                                               results, state, resume, delay, screens[0].getValidationMode());
        }
        catch (Exception ex)
        {
            throw new CodedException ((short) 601, this, ex);
        }
    }

    // Move to next/previous state by setting screen value.

    public final SessionState setValues (Object extValue) {
        if (extValue != null) {
            if (screens.length > 1) {
                Object [] vals = (Object []) extValue;
                for (int i = 0, n = screens.length; i < n; ++i) {
                    ScreenData screen = screens [i];
                    screen.processInput (vals [i]);
                    // Code 3 is the value handleSearch and the sort command restore when they
                    // finish. dispatchExternalEvent stops scanning at the first screen whose code
                    // is not 3.
                    screen.state.code = 3;
                }
            } else {
                ScreenData screen = screens [0];
                screen.processInput (extValue);
                screen.state.code = 3;
            }
        }
        return new ControllerStateSynevelQuestion (this);
    }

    @Override
    public Boolean getSessionFlag() { return Boolean.TRUE; }

    public final SessionState handleSearch (TextEvent event) {
        // Only the upper bound is checked. An index past the last screen returns this state
        // unchanged.
        int scrIdx    = event.screenIndex;
        if (scrIdx > screens.length - 1) {
            return this;
        }

        ScreenData screen = screens [scrIdx];
        // The screen holds code 4 while its search data is changed and is set back to 3 at the
        // end.
        screen.state.code = 4;
        if (event.keysOnly) {
            screen.onKeysChanged(event.keywords);
        } else {
            String [] keywords = event.keywords;
            // The first keyword is used as the sort field. A null keywords array gives a null sort
            // field, which then goes to the blank test.
            String sortField = keywords != null ? keywords [0] : null;
            screen.changeTracker.searchActive = true;
            ScreenAnswer [] answers = screen.answerTable.answers;
            // With a blank sort field, every answer index is appended to the weights in order. For
            // example, three answers add 0, 1 and 2. The weights are appended to here, not
            // cleared.
            if (StringUtils2.isBlank (sortField)) {
                screen.sortField = "";
                for (int i = 0, n = answers.length; i < n; ++i) {
                    screen.changeTracker.weights.addElement(new Integer (i));
                }
            } else {
                screen.sortField = sortField;
                // filterAnswers returns the matching answer indexes, and they are appended to the
                // screen's weights in the order returned.
                Integer [] matches = ByteUtils.filterAnswers(answers,
                                                                 screen.valueMap,
                                                                 sortField,
                                                                 screen.question.scaled,
                                                                 screen.question.stateCode,
                                                                 screen.question.selectMode,
                                                                 screen.questionType);
                BaseState rec = screen.changeTracker;
                if (matches.length > 0)
                {
                    for (int i = 0, n = matches.length; i < n; ++i)
                    {
                        rec.weights.addElement(matches [i]);
                    }
                }
            }
        }

        screen.state.code = 3;
        return this;
    }

    /**
     * Commits the screens and hands control to the given target, which may be null, as with
     * command 252. Values are applied first only when the state asks for a synevel update and its
     * cycle state is the root. The state prepareScreens returns is then dropped. Failures are
     * rethrown as CodedException 601.
     */
    public final SessionState moveToState (final Object extValue,
                                           SessionState state) {
        try
        {
            if (dirty && screens.length <= 0)
                throw new IllegalStateException();

            /* Validate and apply data now. */
            if (this.state.updateSynevel && this.state.cycleState.isRoot())
                prepareScreens (extValue, false);

            state = new SynevelTransitionCommitState (this.state, screens, state);
            return state;
        }
        catch (Exception ex)
        {
            throw new CodedException((short) 601, this, ex);
        }
    }

    /**
     * Stops at the first screen whose next move is disabled. An empty screens array counts as
     * valid.
     */
    public final boolean allScreensValid() {
        for (int i = 0; i < screens.length; i++) {
            if (!screens[i].isNextEnabled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every command first resets the selection and pending changes of every screen and clears
     * valueChanged, so nothing selected survives into the next command. Any exception in a case,
     * including the type checks below, is rethrown as CodedException 201 with the text
     * "command/payload". Recursive calls, such as command 230 dispatching 240 or 241, repeat this
     * reset.
     */
    public final SessionState processEvent (final int cmd,
                                            final Payload payload) {
        try {
            valueChanged = false;
            for (int k = 0; k < screens.length; ++k) {
                // Reset current selection on incoming commands.
                screens[k].eventDispatcher.selectedIndex = -1;
                screens[k].clearSelection();
                screens[k].clearPendingChanges();
            }

            Object value;
            switch (cmd) {
            case 247:
                // A null payload or null value reaches setValues as null and leaves the screens
                // untouched.
                return setValues (payload != null ? payload.getValue() : null);

            case 249: // external event
                value = payload.getValue ();
                if (value == null) {
                    throw new IllegalStateException("EVT_EXTERNAL in ControllerStateSynevelQuestion requires EventData object of type ExternalEventData: " +
                                                    cmd + " " + payload);
                }
                // Values of other types are ignored, and this state stays current.
                if (value instanceof ExternalEvent) {
                    ExternalEvent externalData = (ExternalEvent)value;
                    valueChanged = true;
                    dispatchExternalEvent (externalData);
                    // Pending back and ok requests are checked again after the screens have taken
                    // the external event.
                    fireBackOkEvents();
                }
                return this;

            case 255:
                // Finalizing needs the remaining time to be at most 1 and the synevel caption to
                // match the user.
                if (context.timeLeft () <= 1L &&
                    context.matchesUser(dataAccessManager.getSynevel().caption))
                {
                    return moveToState(null, new SynevelStateFinalized(state,false));
                }
                return this;

            case 235: // search
            {
                value       = payload.getValue();
                if (value == null || ! (value instanceof TextEvent))
                {
                    throw new IllegalStateException("EVT_SEARCH only processes SearchEvent objects: " + cmd + " " + payload);
                }
                valueChanged = true;
                // The search works on the shared screens in place, so its returned state is not
                // needed.
                handleSearch ((TextEvent) value);
                return this;
            }
            case 236: // sort
            {
                value       = payload.getValue();
                if (value == null || ! (value instanceof TableSortEventData))
                {
                    throw new IllegalStateException("EVT_SORT only processes TableSortEventData objects: " + cmd + " "  + payload);
                }

                valueChanged = true;
                TableSortEventData data = (TableSortEventData) value;
                // Out-of-range screen indexes are ignored. The column change is bracketed by codes
                // 4 and 3, as in handleSearch.
                if (data.screenIndex <= screens.length - 1)
                {
                    ScreenData screen = screens[data.screenIndex];
                    screen.state.code = 4;
                    screen.onIndexChanged(data.sortColumn);
                    screen.state.code = 3;
                }
                return this;
            }

            case 230:
                // With a positive delay, the command becomes 240, a forward move, but only when
                // every screen is valid; otherwise the step waits. A delay of 0 or below makes it
                // 241. For example, a delay of 5 with all screens valid advances, and a delay of
                // -3 goes to 241.
                if (delay > 0) {
                    if (allScreensValid()) {
                        return processEvent (240, payload);
                    }
                    return this;
                }
                return processEvent (241, payload);

            case 231: // logout timer
                // A logout timer for a synevel whose caption does not match the user is ignored,
                // or rejected when dirty.
                if (!context.matchesUser(dataAccessManager.getSynevel().caption)) {
                    if (dirty) {
                        throw new IllegalStateException("Logout timer was triggered for incorrect namespace");
                    }
                    return this;
                }
                if (dirty) {
                    // In dirty mode, timeLeft is called and its result discarded. The deadline is
                    // then zeroed, so handleCommand no longer extends it, before the step
                    // finalizes with the payload value.
                    context.timeLeft ();
                }
                context.deadline = 0L;
                return moveToState (payload.getValue(), new SynevelStateFinalized(state,false));

            case 242:
                return moveToState (payload.getValue(), new SynevelStateFinalized(state,false));

            case 233:
            case 240:
                // Clears both pending flags. Without a supplied value, invalid screens keep the
                // step here. With a value, advance is tried even when screens are invalid, and it
                // still checks that the active screen is complete.
                backEventPending = false;
                okEventPending = false;
                if (!allScreensValid() && (payload == null || payload.getValue() == null)) {
                    return this;
                }
                return advance (payload != null ? payload.getValue () : null, true);

            case 243: // hotkey
                value   = payload.getValue ();
                if (value == null || ! (value instanceof HotkeyEventData)) {
                    throw new IllegalStateException("EVT_HOTKEY only processes HotkeyEventData objects: " +
                                                    cmd + " " + payload);
                }

                HotkeyEventData hkeyEvent = (HotkeyEventData) value;
                // The hotkey is upper-cased before matching. With several screens, the first
                // screen that knows the key gets its slot in the event's Object array replaced
                // with the found answer. That array must have one entry per screen, and the whole
                // array is then used to advance.
                String keyValue = hkeyEvent.hotKey.toUpperCase ();

                if (screens.length > 1) {
                    for (int i = 0, n = screens.length; i < n; ++i) {
                        AnswerResponse response = screens [i].findAnswerByKey (keyValue);
                        if (response != null) {
                            Object [] values = (Object []) hkeyEvent.eventData;
                            values [i] = response;
                            return advance (values, true);
                        }
                    }
                } else {
                    // A key that matches no answer leaves the state unchanged.
                    AnswerResponse response = screens [0].findAnswerByKey (keyValue);
                    if (response != null) {
                        return advance (response, true);
                    }
                }
                return this;

            case 244: // value change
            {
                // Three value types are handled: scan, view toggle and focus change. A non-null
                // value of any other type is ignored but still returns this state.
                value = payload.getValue();
                if (value == null)
                {
                    throw new IllegalStateException("EVT_CHANGE in ControllerStateSynevelQuestion requires EventData object of type ScreenValueChangeData or ToggleViewEventData: " +
                                                    cmd + " " + payload);
                }
                if (value instanceof ScanEvent)
                {
                    ScanEvent con = (ScanEvent) value;
                    valueChanged = true;
                    if (con.screenIndex <= screens.length - 1)
                    {
                        // Change types other than 1, 2 and 3 are passed on as 0. For example, type
                        // 5 becomes 0 and type 2 stays 2.
                        byte type = con.changeType != 1 &&
                            con.changeType != 2
                            && con.changeType != 3 ? (byte) 0 : con.changeType;
                        screens[con.screenIndex].fireValueChangeEvent(type, con);
                        // The other screens that are marked dirty refresh their answers so they
                        // reflect the value just changed.
                        for (int idx=0; idx<screens.length; idx++)
                        {
                            if (idx != con.screenIndex)
                            {
                                if (screens[idx].dirty)
                                    screens[idx].refreshAnswers();
                            }
                        }
                    }
                    fireBackOkEvents();
                }
                else if (value instanceof ToggleViewEventData)
                {
                    ToggleViewEventData data = (ToggleViewEventData) value;
                    valueChanged = true;
                    if (data.screenIndex <= screens.length - 1)
                    {
                        screens[data.screenIndex].onVisibilityChanged(data.viewState);
                    }
                }
                else if (value instanceof ChangeEventData)
                {
                    ChangeEventData data = (ChangeEventData) value;
                    valueChanged = true;
                    if (data.screenIndex <= screens.length - 1)
                    {
                        ScreenData dat = screens[data.screenIndex];
                        // Whatever findAnswer returns, including null, becomes the focus of this
                        // screen. Every other screen loses its focus, so at most one screen keeps
                        // a focused answer.
                        ScreenAnswer answer = dat.answerTable.findAnswer(data.answerId, data.answerIndex);
                        dat.focusedAnswer = answer == null? null: answer;
                        for (int idx=0; idx<screens.length; idx++)
                        {
                            if (idx != data.screenIndex)
                            screens[idx].focusedAnswer  = null;
                        }
                    }
                }
                return this;
            }

            case 100:
                value = payload.getValue();
                // A sidebar event resolves its request to a target state and commits toward it
                // with the event's answer data. Any other value throws in dirty mode and otherwise
                // falls through to command 252.
                if (value instanceof SidebarEventData)
                {
                    SidebarEventData data = (SidebarEventData)value;
                    SessionState state = resolveRequest(data.sidebarEventData);
                    return moveToState (data.answerData, state);
                }
                if (dirty)
                   throw new IllegalStateException(""+value);
                // fall through
            case 252:
                // A non-null payload commits with no target. Only a null payload falls through to
                // the back move below.
                if (payload != null) {
                    return moveToState(payload.getValue(), null);
                }
                // fall through
            case 232:
            case 241:
                backEventPending = false;
                okEventPending = false;
                // Backing out depends only on whether the first screen is cancelable. It then
                // applies the values in the back direction through buildResultState.
                if (screens[0].isCancelable()){
                    Object extValue = payload != null ? payload.getValue() : null;
                    return buildResultState (extValue, true);
                } else {
                    return this;
                }

            default:
                return this;
            }
        } catch (Exception ex) {
            throw new CodedException ((short) 201,
                                      cmd + "/" + payload, ex, (byte) 4);
        }
    }

    @Override
    public int getCode() {
        // Code 10 means a run of several screens and 9 a single screen. Calling this before
        // getNext has built the screens fails.
        if (screens.length <= 0) {
            throw new IllegalStateException ("No Screendata!");
        }

        return screens.length > 1? 10: 9;
    }

    @Override
    public Boolean getNextSessionFlag() { return Boolean.TRUE; }

    public final void dispatchExternalEvent (ExternalEvent data) {
        // Gathers the indexes of the screens that are dirty and cache an answer under this source
        // id. The scan stops at the first screen whose code is not 3, so screens after it are not
        // considered.
        long sourceId = data.sourceId;
        Vector cache  = new Vector ();
        for (int i = 0, n = screens.length; i < n; ++i) {
            ScreenData screen = screens [i];
            if (screen.state.code != 3) break;
            // The id is boxed as a Long, so cache entries stored under an Integer of the same
            // number would not match.
            if (screen.answerCache.containsKey(new Long (sourceId)) &&
                screen.dirty) {
                cache.add(new Integer (i));
            }
        }

        // When no screen wants the event, the JSON text is not parsed.
        if (cache.size() == 0) {
            return;
        }

        Object jsonContent = null;
        // The JSON is parsed once and the same parsed content goes to every matching screen. Blank
        // text gives null content. A parse failure is reported as CodedException 212, and no
        // screen gets the event.
        if (!StringUtils2.isBlank (data.json)) {
            try {
                jsonContent = ByteUtils.parseJson (data.json);
            } catch (Exception e) {
                notifier.reportException (new CodedException ((short) 212,"Error on parsing JSONString from: "+data,e,(byte) 2));
                return;
            }
        }
        for (int i = 0, n = cache.size (); i < n; ++i) {
            int screenPos = ((Integer)cache.get (i)).intValue ();
            screens [screenPos].handleClientEvent (new KeyedValue (Long.toString (sourceId), jsonContent));
        }
        // Every screen refreshes afterwards, not just the ones that took the event.
        for (int i = 0, n = screens.length; i < n; ++i) {
            ScreenData screen = screens [i];
            screen.refreshAnswers();
        }
    }

    /**
     * Set up new screens; rebuild prior screens if that is not the
     * case.
     *
     */

    @Override
    public SessionState getNext() {
        // Loads the first question, sizes and fills the screens, then walks the run screen by
        // screen and follows each question's first answer to the next question number. Types 41
        // and 40 can return a different state part way through the walk. Any failure is rethrown
        // as CodedException 200 with the state as its text.
        try {
            short qnr        = state.questionNum;
            this.firstQuestion = dataAccessManager.getItem (qnr);
            int type  = firstQuestion.getQuestionType ();
            // A type 20 question gets a delay of 0. Any other type uses its weight cast to int.
            delay = type != 20 ?
                (int) firstQuestion.weight : 0;

            // check if the question is part of a compositum
            // i.e. if it has the same displaytype as its predecessor
            int n = 1;
            // The screens are sized only on the first call. Later calls reuse the existing array
            // and its length.
            if (screens == null) {
                byte displayCode = firstQuestion.getDisplayType();
                // A run of several screens is only considered for a nonzero display type on a
                // device whose screen size type is above 0. Otherwise n stays 1.
                if (displayCode != 0 &&
                    ((DeviceSettings) context.screenManager).screenSizeType  > 0) {
                    Question prev = dataAccessManager.getItem(state.previousQNum);
                    // When the previous question already shares this display type and this
                    // question is navigable, one screen is built and getNext returns
                    // buildResultState(null, false) at once, skipping the walk below.
                    if (prev != null && prev.getDisplayType() == displayCode &&
                        firstQuestion.isNavigable()) { // Back supported
                        screens = new ScreenData[1];
                        screens[0] = ScreenData.create(0, false, context, resources,
                                state.cycleState, qnr, dataAccessManager, this);
                        screens[0].rebuildAnswerIndex(false);
                        return buildResultState (null, false);
                    } else { // compute the number of questions in compositum
                        Question tempQ = this.firstQuestion;
                        boolean lastQuestion = false;
                        // The next question is known only when every answer and every restriction
                        // give the same target, and -2 stands for no known target. For example,
                        // answers to 12 and 12 and a restriction on 12 give 12. One answer to 13
                        // leaves the number at -2.
                        while (!lastQuestion) {
                            // the following question is only known if all answers and restrictions lead to it
                            short nextQuestionNumber = -2;
                            short target = -2;
                            boolean sameTarget = true;
                            Answer [] answers = tempQ.getAnswers();
                            for (int k = 0; k < answers.length; k++) {
                                if (target == -2) {
                                    target = answers[k].nextQuestionNo;
                                } else if (target != answers[k].nextQuestionNo) {
                                    sameTarget = false;
                                    break;
                                }
                            }

                            if (sameTarget) {
                                QuestionRestriction[] restrictions = tempQ.getRestrictions();
                                for (int k = 0; k < restrictions.length; k++) {
                                    short restrictionNr = restrictions[k].questionId;
                                    if (target == -2) {
                                        target = restrictionNr;
                                    } else if (target != restrictionNr) {
                                        sameTarget = false;
                                        break;
                                    }
                                }
                                if (sameTarget) {
                                    nextQuestionNumber = target;
                                }
                            }
                            // The run ends when the next question cannot be loaded or shows a
                            // different display type. Each question that joins the run adds one
                            // screen and replaces delay, so delay ends up from the last question
                            // in the run. For example, three linked questions with the same
                            // display type give n = 3.
                            Question question = dataAccessManager.getItem(nextQuestionNumber);
                            if (question == null ||
                                question.getDisplayType() != displayCode) {
                                lastQuestion = true;
                            } else {
                                tempQ =  question;
                                type  = question.getQuestionType ();
                                delay = type != 20 ?
                                    (int) question.weight : 0;
                                n++;
                            }
                        }
                    }
                }
                // Entries start as null and are created in the loop below.
                screens = new ScreenData [n];
            } else {
                n = screens.length;
            }

            for (int i = 0; i < n; ++i) {
                Question question = this.dataAccessManager.getItem (qnr);

                // New screens are created with the run flag set when n > 1, then their answers are
                // committed and their index built fresh. Reused screens get onScreenEnter when
                // results exist, a reset sort field and a rebuilt index. They are also pointed at
                // this state as their resource loader, since copies share the screen objects.
                if (this.screens [i] == null) {
                    this.screens [i] = ScreenData.create (i, n > 1, context, resources,
                                                     state.cycleState, qnr,
                                                     dataAccessManager, this);
                    this.screens[i].commitAnswers();
                    this.screens[i].rebuildAnswerIndex(false);
                } else {
                    if (results.size() > 0) {
                      this.screens[i].onScreenEnter();
                    }
                    this.screens [i].sortField = null;
                    this.screens[i].rebuildAnswerIndex(true);
                    this.screens[i].resourceLoader =  this;
                }
                switch (question.getQuestionType()) {
                // Type 41 leaves the loop on the spot, so later screens are not visited. A back
                // move on a navigable question builds the back result. Otherwise it advances
                // without the completeness check.
                case 41:
                    if (back && question.isNavigable()) {
                        return buildResultState(null, true);
                    } else {
                        return advance (null, false);
                    }
                case 40:
                    // A key that is missing or not an integer gives 0, and 0 falls back to the
                    // question's image id. A pin id that is still 0 opens no synevel.
                    AnswerKey pinKey = ((PinScreen)this.screens[i]).answerTable.getKey((byte) 31);
                    int pinIntValue = 0;
                    if (pinKey != null) {
                        try {
                            pinIntValue = Integer.parseInt(pinKey.getValue());
                        } catch (NumberFormatException ne) {
                            // not a number: no synevel given by the key
                        }
                    }
                    int pinId  = pinIntValue;
                    if (pinId == 0) {
                        pinId = question.imageId;
                    }
                    if (pinId != 0) { // there is a synevel
                        // A pin synevel that is still syncing yields a SynevelStateSync in place
                        // of the pin screen.
                        if (context.synevelManager.isSyncPending(pinId))
                         {
                              return new SynevelStateSync(state,(byte) 17, this, -1,-1);
                         }
                         else
                         {
                             Synevel childSynevel = dataAccessManager.getSynevel();
                             // Nothing is opened when the current synevel already has this id.
                             if (childSynevel == null || childSynevel.muid != pinId) // if we are not already within the synevel
                             {
                                 // A pin synevel already on the open stack is reported as
                                 // CodedException 650, and the loop goes on.
                                 if (!context.synevelManager.isOnOpenStack(pinId))
                                 {
                                     // The record is ensured to read the message number and
                                     // released before the storage lookup. The number taken here
                                     // is later given to the new DataAccessManager.
                                     dataAccessManager.ensureRecord(false);
                                     int number;
                                     if (dataAccessManager.recordInfo != null)
                                     {
                                         number = dataAccessManager.recordInfo.messageCount;
                                     }
                                     else
                                     {
                                         // Without record info the number comes from the synevel
                                         // count, narrowed to short. A count of 32767 gives
                                         // (short) 32768, which is -32768.
                                         number = (short) (dataAccessManager.synevel.count+1);
                                     }
                                     dataAccessManager.release();
                                     Cursor2 entry = dataAccessManager.storage.getHandle(pinId);
                                     if (entry != null)
                                     {
                                         Synevel subSynevel = ((QuestionDataAccess) entry).synevel;
                                         try
                                         {
                                             // Only a found sub-synevel with flag 0 is linked;
                                             // otherwise the pin screen stays shown.
                                             if ( subSynevel != null &&
                                                  subSynevel.flag == 0)
                                             {
                                                 synevel.state.SynevelState child = null;
                                                 SessionState fallback = state.fallback;
                                                 // Link mode 3 starts no child here. Going back
                                                 // dispatches command 241, and going forward stores a
                                                 // menu start for the pin id as the result link and
                                                 // advances without the completeness check.
                                                 if (question.linkMode == 3)
                                                 {
                                                     if (back)
                                                     {
                                                          return processEvent(241,null);
                                                     }
                                                     state.resultLink = new ControllerStateMenuStartSynevel(context,fallback,pinId);
                                                     return advance(null,false);
                                                 }
                                                 // The cache is cleared before looking for a child
                                                 // state stored under the synevel key.
                                                 dataAccessManager.clearCache();

                                                 // look if there is a child state waiting
                                                 child = (synevel.state.SynevelState)state.intermoveletChildStates.get(state.getKey());
                                                 // A new child is built only when none is waiting and
                                                 // the move is forward. The two delegate states carry
                                                 // commands 241 and 240 with an empty payload aimed
                                                 // at this state, and they are handed to the child.
                                                 if (child == null && !back)
                                                 {
                                                     DelegateState onBack = new DelegateState(this,241,new SimplePayload(null));
                                                     DelegateState downBack = new DelegateState(this,240,new SimplePayload(null));
                                                     DataAccessManager dataManager = new DataAccessManager(context,pinId,childSynevel.muid,number,state.cycleState.paramValues);
                                                     // Without a decoder, the new data manager is released
                                                     // and no child is started.
                                                     if (dataManager.decoder != null)
                                                     {
                                                         child = new synevel.state.SynevelState(context,fallback,
                                                                                               onBack,downBack,resources,
                                                                                               dataManager,notifier,sessionStore,
                                                                                               question.linkMode,state);
                                                     }
                                                     else
                                                     {
                                                         dataManager.release();
                                                     }
                                                 }
                                                 // A waiting or newly built child is started through
                                                 // a menu start state. Otherwise a back move
                                                 // dispatches 241, and a forward move leaves the pin
                                                 // screen in place.
                                                 if (child != null)
                                                 {
                                                    return new ControllerStateMenuStartSynevel(context,child);
                                                 }
                                                 if (back)
                                                 {
                                                     return processEvent(241,null);
                                                 }
                                                 // no possibility to go to the synevel
                                             }
                                           }
                                         catch (Exception ex)
                                         {
                                             // Any failure while linking the sub-synevel is
                                             // rethrown as CodedException 207 with the sub-synevel
                                             // as its text.
                                             throw new CodedException ((short) 207,""+subSynevel,
                                                                       ex,(byte) 3);
                                         }
                                     }
                                }
                                else
                                {
                                     notifier.reportException(new CodedException((short) 650, "Try to make transition to synevel id " + pinId +
                                                                                 " in quesiton " + qnr + " but the synevel is already in the intermovelet open stack.", null, (byte) 2));
                                 }
                            }
                        }
                    }
                    // This leaves the switch, not the loop, so the walk goes on to the next
                    // screen.
                    break;
                }

                // Each screen's question is reached through the first answer of the one before it.
                qnr         = question.getAnswers()[0].nextQuestionNo;
            }

            // After all screens are set up, the same finalizing test as command 255 applies: at
            // most 1 of time left and a synevel caption that matches the user.
            if (context.timeLeft () <= 1L &&
                context.matchesUser(dataAccessManager.getSynevel().caption)) {
                return moveToState(null, new SynevelStateFinalized(state,false));
            } else {
                return this;
            }
        } catch (Exception ex) {
            // getNext failures are wrapped as CodedException 200 with the synevel as text.
            throw new CodedException ((short) 200,state+"",ex,
                                      (byte) 3);
        }
    }

    @Override
    public SyncEventHandler getReport() {
        // A run of several screens is reported through a RunSequence built from the first
        // question's display flags, its hint and the device screen size type. A single screen
        // serves as its own handler.
        if (this.screens.length <= 0) {
            throw new IllegalStateException ("No Screendata!");
        }

        return screens.length > 1 ?
            (SyncEventHandler) new RunSequence (context, screens,
                firstQuestion.displayFlags < 0,
                                         firstQuestion.hint,
                ((DeviceSettings) context.screenManager).screenSizeType) : screens [0];
    }

    @Override
    public Integer[] getTimeouts() {
        // Returns four slots in fixed order, and null means no timer. The slots are the delay in
        // milliseconds from its absolute value (a delay of -3 gives 3000), the time left when the
        // synevel caption matches the user, and 50 ms each for a pending back or ok request.
        return new Integer [] {
            delay != 0 ? new Integer (Math.abs (delay) * 1000) : null,
            context.matchesUser(dataAccessManager.getSynevel().caption) ? new Integer ((int)context.timeLeft ()) : null,
            backEventPending ? new Integer (50) : null,
            okEventPending ?   new Integer (50) : null,
        };
    }

    /**
     * Applies the values of all screens and builds the validation state.
     */

    public final SessionState advance (final Object extValue,
                                       boolean checkFields) {
        // With checkFields set, an incomplete active screen keeps the step here, and nothing is
        // applied.
        try {
            if(checkFields) {
                AbstractScreen screen =((DeviceSettings) context.screenManager).activeScreen;
                if(screen != null && !screen.isComplete()) {
                    return this;
                }
            }

            int n = screens.length;
            // The results vector is cleared here and refilled by each screen's applyAnswers.
            results.clear();

            if (dirty && n <= 0)
                throw new IllegalStateException();

            SessionState state;

            if (n > 1) {
                // For a run of screens, the value must be null or an Object array holding one
                // answer per screen. Any other value throws CodedException 202, which the catch
                // below rethrows as 204.
                if (extValue != null && !(extValue instanceof Object [])) {
                    throw new CodedException ((short) 202,
                                              "num=" + n + " obj=" + extValue);
                }
                Object [] answers = (Object []) extValue;

                for (int i = 0; i < n; ++i) {
                    ScreenData screen = screens [i];
                    if (dirty && screen == null) {
                        throw new IllegalStateException();
                    }
                    screen.applyAnswers(answers != null ? answers[i] : null, results);
                }
                // For a run, the next state is this one, wrapped for validation. A single screen
                // of type 41 moves back through command 241, and any other single screen continues
                // with a copy whose back flag is true.
                state = this;
            } else {
                if (dirty && screens [0] == null) {
                    throw new IllegalStateException();
                }
                screens[0].applyAnswers (extValue, results);
                state = screens[0].getScreenType() == 41 ?
                    (SessionState)(new DelegateState(this, 241, null))
                    :new ControllerStateSynevelQuestion (this, true);
            }

            // Prepare result states.
            state       = new SynevelValidationState (this.state, results, state, new SynevelTransitionSetupState(this.state, screens), delay, screens[0].getValidationMode());
            return state;
        }
        catch (Exception ex)
        {
            // Failures are rethrown as CodedException 204 with the value as text.
            throw new CodedException((short) 204,""+StringUtils2.valueOrEmpty(extValue),
                                     ex, (byte) 3);
        }
    }

    @Override
    public SessionState handleCommand (int command, Payload payload) {
        // Command 255 and commands 230 to 233 leave the deadline alone. Any other command resets
        // it to now plus the context's timestamp, but only when the context is ready, the synevel
        // caption matches the user and a deadline is running. A deadline zeroed by the logout
        // timer stays zero.
        if (command != 255) {
            switch (command) {
            case 230:
            case 231:
            case 232:
            case 233:
                break;
            default:
                // any other command extends the logout timer
                if (context.isReady () && context.matchesUser(this.dataAccessManager.getSynevel().caption) && context.deadline > 0L)
                {
                    context.deadline = System.currentTimeMillis () + context.timestamp;
                }
            }
        }
        return processEvent (command, payload);
    }

    @Override
    public ActionRequest getFinalEvent () {
        // Returns null unless the last processed command changed a value.
        if (!valueChanged) {
            return null;
        }

        int n = screens.length;
        BaseState[] changeSets = new BaseState [n];

        // A single screen gives an executor holding its change set, or an empty array when there
        // are no changes.
        if (n == 1) {
            BaseState singleChangeSet =
                screens[0].buildChangeSet();
            if (singleChangeSet.hasChanges()) {
                changeSets[0] = singleChangeSet;
                return new ActionExecutor (changeSets);
            } else {
                return new ActionExecutor
                    (new BaseState [] {});
            }
        }

        // Builds a sort index over the screens from their cycle states. The loops below visit the
        // screens in that sorted order, not array order.
        RunIndex [] sortedRuns = new RunIndex [n];
        for (int i = 0; i < n; ++i) {
            ScreenData myData = screens [i];
            sortedRuns [i] = new RunIndex (i, myData.cycleState);
        }
        ByteUtils.sort (sortedRuns, 0, n-1, null);

        Hashtable categories = new Hashtable();
        // The first screen's cycle state decides single or multi select for the whole run.
        boolean singleSelect = screens[0].cycleState.singleSelect;

        Integer selectedRunPosition = null;
        Integer pendingRunPosition = null;

        for (int i = 0; i < n; ++i) {
            int runPosition = sortedRuns [i].position;
            ScreenData myData = screens [runPosition];
            RunInfo rinfo = myData.cycleState;

            Byte code = new Byte (rinfo.category);
            Vector category = null;

            if (categories.containsKey (code)) {
                category = (Vector) categories.get (code);
            } else {
                category = new Vector ();
                categories.put (code, category);
            }

            category.add (new Integer (runPosition));

            // Records the first screen in sorted order that has a pending change, and separately
            // the first that has a pending answer.
            if (selectedRunPosition == null && myData.hasPendingChange()) {
                selectedRunPosition = new Integer (runPosition);
            }

            if (pendingRunPosition == null && myData.hasPendingAnswer()) {
                pendingRunPosition = new Integer (runPosition);
            }
        }

        // Suppress pending changes globally.

        for (int i = 0; i < n; ++i) {
            int pos = sortedRuns [i].position;
            ScreenData myData = screens [pos];

            // Only the screen with the first pending change keeps it. In single select, the other
            // screens lose their selection. In multi select, they lose their current answer and
            // dirty mark. For example, with sorted positions 2, 0, 1 and a pending change on
            // screen 0, screens 2 and 1 are cleared.
            if (selectedRunPosition != null &&
                selectedRunPosition.intValue() != pos) {
                if (singleSelect) {
                    myData.clearSelection();
                } else {
                    myData.currentAnswer = null;
                    myData.clearDirty ();
                }
            }

            // In single select, only the first screen with a pending answer keeps it.
            if (pendingRunPosition != null &&
                singleSelect &&
                pendingRunPosition.intValue() != pos) {
                myData.pendingAnswer = null;
            }
        }

        // In multi select, each category is settled on its own. Inside a category, the first
        // screen with a pending change keeps its selection and the others are cleared. Without
        // such a change, the first screen with a pending answer keeps it and the others drop
        // theirs.
        if (!singleSelect && pendingRunPosition != null) {
            for (Enumeration en = categories.elements();
                 en.hasMoreElements();) {
                Vector crun = (Vector) en.nextElement();
                Integer group = null;
                Integer pending = null;
                // Reset intra-group
                for (int i = 0, m = crun.size (); i < m; ++i) {
                    int index = ((Integer) crun.get (i)).intValue ();
                    ScreenData myData = screens [index];

                    if (group == null && myData.hasPendingChange()) {
                        group = new Integer (index);
                    }
                    if (pending == null && myData.hasPendingAnswer()) {
                        pending = new Integer (index);
                    }
                }

                for (int i = 0, m = crun.size (); i < m; ++i) {
                    int index = ((Integer) crun.get (i)).intValue ();
                    ScreenData myData = screens [index];
                    if (group != null && group.intValue () != index) {
                        myData.clearSelection();
                    } else if (pending != null && pending.intValue() != index) {
                        myData.pendingAnswer = null;
                    }
                }
            }
        }

        boolean sendFlag = false;
        // Change sets are stored by sorted position, not by screen index. The executor gets all of
        // them when any one has changes, and an empty array otherwise.
        for (int i = n-1; i >= 0; --i) {
            int runPos       = sortedRuns[i].position;
            ScreenData myData = screens [runPos];
            changeSets [i]   = myData.buildChangeSet ();
            if (!sendFlag && changeSets [i].hasChanges()) {
                sendFlag = true;
            }
        }

        if (sendFlag) {
            return new ActionExecutor (changeSets);
        } else {
            return new ActionExecutor(new BaseState [] {});
        }
    }

    @Override
    public String toString() {
        StringBuffer sbuf = new StringBuffer ("MSQ=[back=");
        sbuf.append (back);
        sbuf.append (",firstQuestion=");
        sbuf.append (firstQuestion);
        if (screens != null) {
            for (int i = 0; i < screens.length; ++i) {
                sbuf.append (",");
                sbuf.append (screens [i]);
            }
        }
        sbuf.append ("]");
        return sbuf.toString ();
    }

    /**
     * A pending back request is dropped and reported as CodedException 450 when any screen is not
     * cancelable, and the ok check is then skipped. A pending ok request is dropped and reported
     * as CodedException 451 when any screen is invalid. Requests that pass stay pending for
     * getTimeouts.
     */
    public final void fireBackOkEvents () {
        if (backEventPending) {
            boolean allow = true;
            for (int i = 0; i < screens.length; i++) {
                allow &= screens[i].isCancelable();
            }
            if (!allow) {
                backEventPending = false;
                notifier.reportException (new CodedException ((short) 450,
                                                              "triggerBackEvent() can not be executed as the current question does not allow back navigation. "+
                                                              screens[0].question,null,(byte) 2));
                return;
            }
        }
        if (okEventPending && !allScreensValid()) {
            okEventPending = false;
            notifier.reportException (new CodedException ((short) 451,
                                                          "triggerOkEvent() can not be executed as the current question does not allow forward navigation based on an ok event. "+
                                                          screens[screens.length-1].question,null,(byte) 2));
        }
    }

    /**
     * Clears results and lets each screen apply its value with the given direction. For several
     * screens, they are processed from last to first and extValue must be an Object array with one
     * entry per screen. A run returns a copy with back set to true. A single screen of type 41
     * returns a delegate for command 241 instead.
     */
    public final SessionState prepareScreens (final Object extValue,
                                              final boolean back) {
        int scrLen = screens.length;
        results.clear();

        if (scrLen > 1) {
            Object [] list = extValue == null ? null : (Object []) extValue;
            for (int i = screens.length-1; i >= 0; --i) {
                screens [i].applyValues (list == null ? null : list [i], results, back);
            }
            return new ControllerStateSynevelQuestion (this, true);
        } else {
            screens[0].applyValues (extValue, results, back);
            return screens[0].getScreenType() == 41 ?
                (SessionState)(new DelegateState (this, 241, null)) :
                new ControllerStateSynevelQuestion (this, true);
        }
    }
}
