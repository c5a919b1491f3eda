package app.controller.state;

import app.session.ClientSettings;
import app.session.engine.RequestConfig;
import app.session.engine.StartupDelegate;
import app.storage.core.Store;

/**
 * Abstract model too reach the model data.
 */
public abstract class SynevelState extends BaseState {
	/**
	 * Always false. The field is final and the constructor sets it only to false.
	 */
	public final boolean dirty;
    
    /** Data access manager */
    public final app.dataaccess.DataAccessManager dataAccessManager;
    /** Notifier */
    public final StartupDelegate notifier;
    /** The source */
    public final Store sessionStore;
    /** Settings */
    public final ClientSettings settings;
    /** UI strings */
    public final app.customization.CustomizationManager gameResources;
    /** Options */
    public final RequestConfig resources;
    /** Synevel context */
    public final synevel.state.SynevelState state;
    
    /**
     * C'tor.
     */
    public SynevelState(synevel.state.SynevelState mfContext_) {
        super(mfContext_.factory);
        state = mfContext_;
        resources = mfContext_.context;
        dirty = false;
        dataAccessManager = mfContext_.answerSet;
        notifier = mfContext_.resolver;
        sessionStore = mfContext_.answerSource;
        settings = mfContext_.factory.pushProxy;
        // context is set by the superclass constructor, which Java runs before this line.
        gameResources = context.stateManager;
    }

    public String[] getArguments() {
		// Returns the manager's shortcuts array itself, so any change a caller makes is seen by the
		// manager.
		return dataAccessManager.shortcuts;
	}
    

	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#canSkip()
	 */
	public final boolean canSkip() {
		// Final, so no synevel state can ever be skipped.
		return false;
	}
} // Class
