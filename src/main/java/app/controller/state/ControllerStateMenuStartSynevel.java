package app.controller.state;

import app.controller.event.SyncEventHandler;
import app.controller.event.action.ActionRequest;
import app.dataaccess.model.AnswerInfo;
import app.dns.reply.FlaggedSynevel;
import app.error.CodedException;
import app.synevel.screen.DeviceSettings;
import app.session.engine.Payload;
import app.session.engine.SessionState;

/**
 * Starts a synevel from the menu: fetches it while it is still pending,
 * otherwise continues with its next question.
 */
public class ControllerStateMenuStartSynevel implements SessionState {
	/** Context */
	public final app.session.SessionContext _managerFactory;
    /** Last state */
    public final SessionState _nextState;
    /** Topic selection */
    public final int _synevelId;
    /** Topic data */
    public synevel.state.SynevelState _is;
    /** Number of decode attempts */
    public int _attempts;
    /** Manager ref */
    public final app.dataaccess.model.ListManager _synevelManager;

    /**
     * Choose a topic to reply.
     * @param mf_
     * @param nextState_
     * @param synevelId_
     */
    public ControllerStateMenuStartSynevel(
            app.session.SessionContext mf_,
            SessionState nextState_,
            Integer synevelId_) {
        // Unboxes the id, so a null synevelId_ throws NullPointerException.
        this(mf_, nextState_, synevelId_.intValue());
    }

    /**
     * Choose a topic to reply.
     * @param mf_
     * @param nextState_
     * @param synevelId_
     */
    public ControllerStateMenuStartSynevel(
            app.session.SessionContext mf_,
            SessionState nextState_,
            int synevelId_) {
    	_attempts = 0;
        _managerFactory = mf_;
        _nextState = nextState_;
        _synevelId = synevelId_;
        _synevelManager = mf_.synevelManager;
        _is = null;
    } // Constructor

    /**
     * Continue an already opened synevel.
     * @param mf_
     * @param is_
     */
    public ControllerStateMenuStartSynevel(
            app.session.SessionContext mf_,
            synevel.state.SynevelState is_) {
        // When continuing, _nextState is null and _attempts keeps its default of 0, so a failure
        // in getNext returns null.
        _managerFactory = mf_;
        _nextState = null;
        _synevelId = is_.answerSet.getSynevel().id;
        _synevelManager = mf_.synevelManager;
        _is = is_;
    } // Constructor
    
    /* (non-Javadoc)
     * @see app.session.engine.SessionState#onEvent(int, Payload)
     */
    public SessionState onEvent(int ev_, Payload answer_) {
        // All events are ignored; the work happens in getNext.
        switch (ev_) {
            default:
                return this;
        }
    }
    
    /* (non-Javadoc)
	 * @see app.session.engine.SessionState#getNext()
	 */
	public SessionState getNext() {
		try {
		    // Incremented on every call. A pending synevel is synced on the first call and decoded
		    // on later ones.
		    _attempts++;
		    
			if (_is == null) {
			    if (_synevelManager.isPending(_synevelId)) {
			        FlaggedSynevel topic = (FlaggedSynevel)_synevelManager.encodedContexts.get(_synevelId);
			        
			        // On later calls the synevel is marked requested and decoded. When decoding
			        // yields a result, its screen entry is replaced by a visible one.
			        if (_attempts > 1) {
				        if (topic != null) {
				            _managerFactory.dataAccess.getSessionView().setFlagged(topic.muid, true);
				            app.crypto.mode.CipherMode is = app.session.SessionContext.decodeWithKey(topic, null, _managerFactory.decoder);
				            
				            if (is != null) {
				                ((DeviceSettings)_managerFactory.screenManager).cancelNotification(topic.muid);
				                AnswerInfo info = new AnswerInfo(topic, is);
				                info.hidden = false;
				                ((DeviceSettings)_managerFactory.screenManager).showNotification(info);
				                return _nextState;
				            }
				        }
			        } else {
				        if (topic != null) {
				            _managerFactory.dataAccess.getSessionView().setFlagged(topic.muid, false);
				        }
				        
			            // On the first call the synevel is marked not requested, and a sync starts
			            // for this single id with this state among its arguments.
			            return new ControllerStateSync(_managerFactory, this, _nextState, this, (byte)18, new int[] { _synevelId }, -1, -1, true);
			        }
					
					// A missing topic or a failed decode ends here without opening the synevel.
					return _nextState;
			    } else {
			    	_is = _synevelManager.getItemInfo(_synevelId, _nextState);
			    }
			} else {
				// Only a continued synevel is pushed on the synevel stack here.
				_managerFactory.synevelManager.pushStack(new Integer(_synevelId));
			}

			short questionNum = _is.questionNum;

			if (questionNum == -2) {
                // move to topic and start trigger
			    short newNum = _is.answerSet.getSynevel().revision;
			    
                // For -2, the question setup starts with the synevel's revision as its question
                // number.
                return new NewQuestionSetupState(_is, newNum, (short)-2, _is.cycleState, false, false, 0);
			} else if (questionNum == -3 || questionNum == -1) {
			    // -3 and -1 resume from the previous question and its reply number.
			    questionNum = _is.previousQNum;
                return new NewQuestionSetupState(_is, questionNum, _is.cycleState.getReplyQNum(questionNum), _is.cycleState, true, true, 0);
			} else {
				// meaningful question
				return new ControllerStateSynevelQuestion(_is, false);
			}
		} catch (Exception e) {
			// Errors are reported with code 51 and the synevel id, and the caller then gets
			// _nextState.
			_managerFactory.errorDelegate.reportException(new CodedException((short)51, _is, e, (byte)3, new Integer(_synevelId)));
		}
		
		return _nextState;
	}

	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#canSkip()
	 */
	public boolean canSkip() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#getFinalEvent()
	 */
	public ActionRequest getFinalEvent() {
		return null;
	}

	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#getReport()
	 */
	public SyncEventHandler getReport() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#isFinal()
	 */
	public boolean isFinal() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#getSessionFlag()
	 */
	public Boolean getSessionFlag() {
		return null;
	}

	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#getNextSessionFlag()
	 */
	public Boolean getNextSessionFlag() {
		return Boolean.TRUE;
	}
	
	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#getTimeouts()
	 */
	public Integer[] getTimeouts() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#isSyncRequired()
	 */
	public boolean isSyncRequired() {
		return true;
	}

	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#clearsCache()
	 */
	public boolean clearsCache() {
		return true;
	}

	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#getCode()
	 */
    public int getCode() {
        return 1;
    }
    
	public String toString() {
		return "ControllerStateMenuStartSynevel";
	}

	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#release()
	 */
	public void release() {
	}
	
} // Class
