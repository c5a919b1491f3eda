package app.controller.state;

import app.session.engine.SessionState;

/**
 * EVENT: Synchronize. <b>Next state:</b> {@link ControllerStateMenuStartSync}
 * 
 * <p>
 * Initiate synchronization.
 * </p>
 */
public class SynevelStateSync extends ControllerState {
	/** Next state */
    public final SessionState _nextState;
    /** Sync type */
    public final byte _syncType;
    /** Retry count */
    public final int _retryCount;
    /** Sync count */
    public final int _syncCount;

    /**
     * Initiate synchronization.
     * @param mfContext_
     * @param syncType_
     * @param nextState_
     * @param retryCount_
     * @param syncCount_
     */
    public SynevelStateSync(
    	synevel.state.SynevelState mfContext_,
    	byte syncType_,
    	SessionState nextState_, int retryCount_, int syncCount_) {
    	super(mfContext_);
    	_syncType = syncType_;
    	_nextState = nextState_;
    	_retryCount = retryCount_;
    	_syncCount = syncCount_;
    } // Constructor
    
    /* (non-Javadoc)
	 * @see app.session.engine.SessionState#getNext()
	 */
	public SessionState getNext() {
	    // A null next state falls back to the synevel context's next state.
	    SessionState nextState = _nextState == null ? state.nextState : _nextState;
	    byte syncType = _syncType;
	    
	    // silent variants of the sync types are offset by 16
	    if (settings.syncSilent && syncType < 16) {
	    	// For example, type 2 becomes 18. Types of 16 and above are left unchanged.
	    	syncType += 16;
	    }
    	
	    // Types 1 and 2 reach their case only when syncSilent is off. Any unlisted type, such as 5
	    // or its silent form 21, skips the sync and the cache clearing and goes straight on.
	    switch (syncType) {
		    case 1:
	        case 2:
	        	// The cache is cleared and the manager released before the sync state is created.
	        	dataAccessManager.clearCache();
	            dataAccessManager.release();
	            return new ControllerStateMenuStartSync(context, nextState, syncType, null, _retryCount, _syncCount);
	        case 3:
	        case 4:
	        case 17:
	        case 18:
	        case 19:
	        case 20:
	        	dataAccessManager.clearCache();
	            dataAccessManager.release();
	            return new ControllerStateMenuStartSync(context, nextState, syncType, null, _retryCount, _syncCount);
	    }
		
	    return nextState;
	}

	public String toString() {
		return "SynevelStateSync=[_syncType=" + _syncType + "; _nextState=" + _nextState + "]";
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
		return null;
	}
	
	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#clearsCache()
	 */
	public boolean clearsCache() {
		return true;
	}

}
