/*
 * Stands in for a previous state while the session is minimized. It keeps that prior state,
 * returns itself from getNext so it stays current, and routes each event by its code. Event 230
 * starts a ControllerStateSync that leads back to the prior state, event 255 returns to the prior
 * state directly, and any other event goes to the prior state's own onEvent, whose result becomes
 * the next state. getTimeouts supplies one timeout from the push settings.
 */
package app.controller.state;

import app.controller.event.SyncEventHandler;
import app.controller.event.action.ActionRequest;
import app.session.engine.Payload;
import app.session.engine.SessionState;

/**
 * EVENT: Minimized 
 */
public class ControllerStateMinimized implements SessionState {
	/** Data model */
	public final app.session.SessionContext _managerFactory; 
    /** Last state */
    public final SessionState _nextState;

    public ControllerStateMinimized(app.session.SessionContext mf_, SessionState last_) {
    	_managerFactory = mf_;
        _nextState = last_;
    } // Constructor
    
    /* (non-Javadoc)
     * @see app.session.engine.SessionState#onEvent(int, Payload)
     */
    public SessionState onEvent(int ev_, Payload payload_) throws Exception {
    	SessionState nextState = this;
    	
        switch (ev_) {
            case 230:
                // Sync type 1; the wrapped state is passed in both the leading and the trailing
                // state positions, with this state between them.
                nextState = new ControllerStateSync(_managerFactory, _nextState, this, _nextState, (byte)1, true, null, -1, -1, false);
                break;
                
            case 255:
                nextState = _nextState;
                break;
                
            default:
                // Delegation lets a minimized session still react to every event the wrapped state
                // handles. The constructor does not check for null, so a null last state throws
                // NullPointerException here.
                nextState = _nextState.onEvent(ev_, payload_);
                break;
        }

        return nextState;
    }

    /**
     * Release
     */
    public void release() {
    }
    
    /* (non-Javadoc)
	 * @see app.session.engine.SessionState#getNext()
	 */
	public SessionState getNext() throws Exception {
		return this;
	}

	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#isFinal()
	 */
	public boolean isFinal() {
		return false;
	}
	
    public String toString() {
        return "ControllerStateMinimized=[]";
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
	 * @see app.session.engine.SessionState#canSkip()
	 */
	public boolean canSkip() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#getSessionFlag()
	 */
	public Boolean getSessionFlag() {
		return Boolean.FALSE;
	}

	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#getNextSessionFlag()
	 */
	public Boolean getNextSessionFlag() {
		return Boolean.FALSE;
	}

	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#isSyncRequired()
	 */
	public boolean isSyncRequired() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#getTimeouts()
	 */
	public Integer[] getTimeouts() {
		// The array has one element, and its value is read again on each call, so a changed
		// minimize timeout applies from the next query.
		Integer[] timeouts = new Integer[1];
    	
    	timeouts[0] = _managerFactory.pushProxy.getMinimizeTimeout();
        return timeouts;
	}
	
	
	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#clearsCache()
	 */
	public boolean clearsCache() {
		return false;
	}

	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#getCode()
	 */
	public int getCode() {
		return 20;
	}
	
} // Class
