/*
 * Carries out housekeeping requested on the session context, in a fixed order, before handing over
 * to the following state. The order is database backups, then a hard or soft reset when a store is
 * requested, then restores, then storage shutdowns on reset, and last the choice of successor.
 * Each backup or restore name on the context is cleared before it is attempted, so it runs at most
 * once even if it fails. Failures are reported through errorDelegate and do not stop the later
 * steps. The successor is an ExitState after a forced check or a successful restore, the main menu
 * after a plain reset check, and otherwise the supplied next state.
 */
package app.controller.state;

import app.camera3.ClientProxy;
import app.connect.ServiceRegistry;
import app.controller.event.SyncEventHandler;
import app.controller.event.action.ActionRequest;
import app.dataaccess.model.HierarchyKey;
import app.error.CodedException;
import app.session.ResetHelper;
import app.session.engine.Payload;
import app.session.engine.SessionState;
import app.session.engine.StartupDelegate;
import app.util.ByteUtils;

/**
 * Runs the backup, reset, restore and close requests pending on the session
 * before moving on to the next state.
 */
public class SynevelStatePendingMELTrigger extends SynevelState {
	/** Next state */
    public final SessionState _nextState;
    /** Flag: backup data */
    public final boolean _backupRequested;
    /**
     * Each flag gates one step of getNext; restore, store and reset take effect only for a
     * top-level synevel.
     */
    public final boolean _restoreRequested;
    public final boolean _storeRequested;
    public final boolean _resetRequested;
    /**
     * When true, storage is closed before switching to the main menu.
     */
    public final boolean _closeOnExit;

    /**
     * C'tor
     */
    public SynevelStatePendingMELTrigger(synevel.state.SynevelState mfContext_, SessionState nextState_, boolean backup_, boolean restore_, boolean store_, boolean reset_, boolean close_) {
    	super(mfContext_);
    	_nextState = nextState_;
    	_backupRequested = backup_;
    	_resetRequested = reset_;
    	_restoreRequested = restore_;
    	_storeRequested = store_;
    	_closeOnExit = close_;
    }

	public SessionState handleCommand(int ev_, Payload payload_) throws Exception {
	    return null;
	}
    
	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#getTimeouts()
	 */
	public Integer[] getTimeouts() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#isFinal()
	 */
	public boolean isFinal() {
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
	 * @see app.session.engine.SessionState#getNext()
	 */
	public SessionState getNext() throws Exception {
	    // Backups run at any level. Store, restore and reset apply only to a top-level synevel.
	    boolean topLevel = state.isTopLevel();
	    // Set by a hard or soft reset; it leads to the main menu unless the supplied next state is
	    // an ExitState.
	    boolean stateChecked = false;
	    // Set from the result of resetHard or from the restore outcome; when true, it leads to an
	    // ExitState.
	    boolean stateCheckedForced = false;
	    SessionState nextState;
	    
		if (_backupRequested) {
			app.session.SessionContext appContext = context;
			StartupDelegate errorDelegate = appContext.errorDelegate;
			
			if (appContext.transactionalBackup != null) {
				String secretDBName = appContext.transactionalBackup;
				
				// The name is cleared before the backup runs, so a failed backup is not attempted
				// again on a later pass.
				appContext.transactionalBackup = null;
				try {
					ByteUtils.backupDatabase(secretDBName, appContext, true, false);
				} catch (Exception e_) {
					// The error is reported with code 700, and the masterdata backup below still
					// runs.
					errorDelegate.reportException(new CodedException((short)700, "TransactionalDB backup failed (" + e_.getMessage() + ")", null, (byte)2));
				}
			}
			
			if (appContext.masterdataBackup != null) {
				String masterDBName = appContext.masterdataBackup;
				
				appContext.masterdataBackup = null;
				try {
					ByteUtils.backupDatabase(masterDBName, appContext, false, true);
				} catch (Exception e_) {
					errorDelegate.reportException(new CodedException((short)700, "MasterdataDB backup failed (" + e_.getMessage() + ")", null, (byte)2));
				}
			}
		}
		
		// A dirty context gets a hard reset whose return value decides a forced exit. The soft
		// branch runs only when the context is not dirty.
		if (topLevel && _storeRequested && context.dirty) {
		    stateCheckedForced = ResetHelper.resetHard(context, dataAccessManager, true);
		    stateChecked = true;
		} else if (topLevel && _storeRequested) {
		    if (context.needsSync) {
		        ResetHelper.resetSoft(context, dataAccessManager, true);
		        stateChecked = true;
		    }
		    
		    // The masterdata and documents resets run in the soft branch whether or not needsSync
		    // is set.
		    if (context.masterdataReset) {
		        ResetHelper.resetMasterdata(context);
		    }
		    
		    if (context.documentsReset) {
		        ResetHelper.resetDocuments(context);
		    }
		}
		
		if (topLevel && _restoreRequested) {
		    boolean success = false;
		    // true when the masterdata restore succeeded or, otherwise, the transactional one did
		    boolean restored = true;
		    app.session.SessionContext appContext = context;
		    StartupDelegate errorDelegate = appContext.errorDelegate;
		    
		    if (appContext.deviceName != null) {
		        String secretDBName = appContext.deviceName;
		        
		        appContext.deviceName = null;
                try {
                    ByteUtils.restoreDatabase(secretDBName, appContext, appContext.settings.getDatabaseKey(), true, false);
                    success = true;
                } catch (Exception e_) {
                    errorDelegate.reportException(new CodedException((short)701, "TransactionalDB restore failed (" + e_.getMessage() + ")", null, (byte)2));
                }
		    }
  
		    if (appContext.region != null) {
		        String masterDBName = appContext.region;
		        
		        appContext.region = null;
                try {
                    ByteUtils.restoreDatabase(masterDBName, appContext, appContext.settings.getDatabaseKey(), false, true);
                } catch (Exception e_) {
                	errorDelegate.reportException(new CodedException((short)701, "MasterdataDB restore failed (" + e_.getMessage() + ")", null, (byte)2));
                    // Worked cases: if the transactional restore succeeds and the masterdata
                    // restore fails, restored becomes true from success. If there is no
                    // transactional name and the masterdata restore succeeds, restored stays true.
                    // If neither name is set, restored becomes false.
                    restored = success;
                }
		    } else {
		        restored = success;
		    }

            if (restored) {
                app.engine.data.access.storage.records.AbstractRecordStore engine = ((ServiceRegistry)context.spiFactory).getEngine(); 
                
                engine.startSync(15, 7L);
            }
            // This overwrites any value from resetHard, so once a restore is attempted its outcome
            // alone decides the forced exit.
            stateCheckedForced = restored;
		}
		
		if (topLevel && _resetRequested && context.active) {
		    // active is cleared first so this block runs once. Close and shutdown failures are
		    // ignored so that the shutdown action and the activity finish still happen.
		    context.active = false;
		    
		    try {
                dataAccessManager.storage.close();
            } catch (Exception ignored) {
            }
		    try {
                dataAccessManager.storage.shutdown();
            } catch (Exception ignored) {
            }

		    ((ServiceRegistry)context.spiFactory).shutdownAction.perform();
		    
		    // Finish surrounding activity class
            ClientProxy proxy = ClientProxy.getInstance();
            
            proxy.activity.finish();
		}
		
		// For a closed context only the storage is closed and shut down; the activity is not
		// finished.
		if (topLevel && _resetRequested && context.closed) {
            context.closed = false;
            
            try {
                dataAccessManager.storage.close();
            } catch (Exception ignored) {
            }
            try {
                dataAccessManager.storage.shutdown();
            } catch (Exception ignored) {
            }
		}
		

        if (stateCheckedForced) {
            nextState = new ExitState(0, context);
        } else if (stateChecked && !(_nextState instanceof ExitState)) {
			try {
			    if (_closeOnExit) {
			        dataAccessManager.storage.close();
			    }
			} catch (Exception ignored) {
			}
	        
			// Opens the main menu category state with an empty hierarchy key.
			nextState = new MainMenuCategoryState(context, new HierarchyKey(new String[] { }));
		} else {
			nextState = _nextState;
		}

		return nextState;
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
        return 0;
    }

    /**
     * Release
     */
    public void release() {
    }
	
	public String toString() {
		return "ControllerStatePendingMELTrigger";
	}
} // Class
