package app.controller.state;

import app.session.ClientSettings;

/**
 * Abstract model too reach the model data.
 */
public abstract class SynevelState extends BaseState {
	/**
	 * Always false. The field is final and the constructor sets it only to false.
	 */
	public final boolean _dirty;
    
    /** Data access manager */
    public final app.dataaccess.DataAccessManager _dataAccessManager;
    /** Notifier */
    public final StartupDelegate _notifier;
    /** The source */
    public final Store _answerSource;
    /** Settings */
    public final ClientSettings _pushProxy;
    /** UI strings */
    public final app.customization.CustomizationManager _context;
    /** Options */
    public final RequestConfig _resources;
    /** Synevel context */
    public final synevel.state.SynevelContext _synevelContext;
    
    /**
     * C'tor.
     */
    public SynevelState(synevel.state.SynevelContext mfContext_) {
        super(mfContext_.factory);
        _synevelContext = mfContext_;
        _resources = mfContext_.options;
        _dirty = false;
        _dataAccessManager = mfContext_.dataAccessManager;
        _notifier = mfContext_.notifier;
        _answerSource = mfContext_.answerSource;
        _pushProxy = mfContext_.factory.settings;
        // _managerFactory is set by the superclass constructor, which Java runs before this line.
        _context = _managerFactory.stateManager;
    }

    public String[] getArguments() {
		// Returns the manager's labels array itself, so any change a caller makes is seen by the
		// manager.
		return _dataAccessManager.labels;
	}
    

	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#canSkip()
	 */
	public final boolean canSkip() {
		// Final, so no synevel state can ever be skipped.
		return false;
	}
} // Class
