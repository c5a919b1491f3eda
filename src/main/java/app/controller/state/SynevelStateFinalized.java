package app.controller.state;

import app.error.CodedException;
import app.session.engine.SessionState;
import synevel.state.StateMask;

import java.util.Vector;

/**
 * EVENT: Finalized. <b>Next State:</b> {@link SynevelStatePendingMELTrigger}
 * or {@link SynevelStateSync}
 * 
 * <p>
 * Write away the answer.
 * </p>
 */
public class SynevelStateFinalized extends ControllerState {
	public final boolean   forward_;

	/**
	 * C'tor
	 */
	public SynevelStateFinalized(synevel.state.SynevelState mfContext_, boolean forward_) {
    	super(mfContext_);
    	this.forward_ = forward_;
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
		return Boolean.TRUE;
	}

	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#getNext()
	 */
	public SessionState getNext() {
		SessionState    nextState = null;
		StateMask       pending = null;
		
		// Any failure in this method, including an unknown intermovelet type, is rethrown as
		// CodedException 266 with this state attached.
		try {
			if(state.parentState == null) {
				pending = state.finishAnswer(forward_);
			} else {
				state.forwards = forward_;
				
				switch(state.intermoveletType) {
			        case 0:
					    if(forward_) {
				            // Type 0: moving forward takes the pending answer and clears it, so it
				            // is handed on only once. Moving back leaves it in place.
				            pending = state.pendingAnswer;
				            state.pendingAnswer = null;
					    }
					    break;
					    
			        case 2:
					    if(forward_) {
					        synevel.state.SynevelState parent = state.parentState;
					        
					        // Type 2: moving forward registers this context as a child of the
					        // parent, under the parent's current key. No answer is produced.
					        parent.intermoveletChildStates.put(parent.getKey(), state);
					    }
					    break;
					    
			        case 1:
			        case 3:
			        	pending = state.finishAnswer(forward_);
			        	break;
			        	
			        default:
			        	throw new IllegalStateException();
				}
			}

            app.dataaccess.model.ListManager listManager = context.synevelManager;
            app.dns.reply.Synevel synevel = dataAccessManager.getSynevel();
            
            // The flags count only when kind is not 1, so a kind-1 synevel never has its trigger
            // removed here.
            if (synevel != null && (synevel.kind != 1 ? synevel.flags : 0) != 0) {
                listManager.removeTrigger(new Integer(synevel.id), false);
            }
            
            // replace the top of the synevel stack with the current synevel
            if (synevel != null) {
                Integer synevelId = new Integer(synevel.id);
                
                // Pop then push replaces the top entry. On an empty stack the id is simply pushed.
                if (!listManager.stack.isEmpty()) {
                    listManager.stack.pop();
                }
                
                Vector ids = new Vector();
                ids.addElement(synevelId);
                listManager.pushAll(ids.elements(), true);
                listManager.changed = true;
            }
            
            dataAccessManager.release();
		    
		    SynevelState nextSynevelState;
		    
			// A top-level synevel with a result link goes there whatever the direction. Otherwise
			// forward picks nextState and backward picks prevState. The last flag is true only
			// when an answer is pending.
			if (state.isTopLevel() && (state.resultLink != null)) {
				nextSynevelState = new SynevelStatePendingMELTrigger(state, state.resultLink, true, true, true, true, pending != null);
			} else {
				nextSynevelState = new SynevelStatePendingMELTrigger(state, forward_ ? state.nextState : state.prevState, true, true, true, true, pending != null);
			}
            
            if (pending != null) {
				// A pending answer is synced first, using its flags as sync type and its min and
				// max counts as retry and sync counts. The trigger state follows the sync.
				nextState = new SynevelStateSync(state, pending.flags, nextSynevelState, pending.minCount, pending.maxCount);
            } else {
                nextState = nextSynevelState;
            }
		} catch (Exception e) {
			throw new CodedException((short)266, this, e);
		}

		return nextState;
	}

	public String toString() {
		return "SynevelStateFinalized=[dataAccessManager=" + dataAccessManager +
			"]";
	}
} // Class
