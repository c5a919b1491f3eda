package app.controller.state;

import app.connect.ServiceRegistry;
import app.controller.event.SyncEventHandler;
import app.controller.event.action.ActionRequest;
import app.layout.style.Insets;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.view.CellData;
import app.session.engine.ModeValue;
import app.session.engine.Payload;
import app.session.engine.SessionState;
import app.session.engine.UiHost;
import app.storage.core.Store;
import app.util.ByteUtils;
import image.header.StringUtils2;
import app.session.ClientSettings;

import java.util.Vector;

import app.layout.view.Renderer;

/**
 * MENU: Tests
 */
public class ControllerStateMenuTest implements SessionState, Renderer  {
	/** Context */
	public final app.session.SessionContext _managerFactory;
	/** Settings */
	public final ClientSettings    _pushProxy;   
	/** UI strings */
    public final app.customization.CustomizationManager _context;
    /** Test-case result */
    public Vector           _testcaseResult;
    /** Enables the test cases */
    public final boolean _flag = false;

    
    /**
     * Holds the settings and state manager objects the context has at this moment. If the context
     * later swaps them, this state keeps reading the old ones.
     */
    public ControllerStateMenuTest(app.session.SessionContext mf_) {
    	_managerFactory = mf_;
    	_pushProxy = mf_.pushProxy;
        _context = mf_.stateManager;
    } // Constructor
    
    /* (non-Javadoc)
     * @see app.session.engine.SessionState#onEvent(int, Payload)
     */
    public SessionState onEvent(int ev_, Payload payload_) {
    	return null;
    }

    /**
     * Release
     */
    public void release() {
    }
    
    /* (non-Javadoc)
	 * @see app.session.engine.SessionState#getNext()
	 */
	public SessionState getNext() {
		// _flag is a final false constant, so this block never runs and _testcaseResult stays
		// null. getNext therefore always leaves the session in this state. Every reader of
		// _testcaseResult tests _flag first, so the null vector is never dereferenced.
		if (_flag) {
	        try {
				// The vector is created first inside the try, so the catch block has a list to add
				// the failure text to.
				_testcaseResult = new Vector();
				Store services = _managerFactory.spiFactory;
				UiHost screenManager = _managerFactory.screenManager;
	        } catch(Throwable ex) {
	        	_testcaseResult.addElement(ex.toString());
	        	ex.printStackTrace();
	        }
		}
		return this;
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
		// The state is its own report handler. Returning this compiles only because one of the
		// implemented interfaces makes the class a SyncEventHandler.
		return this;
	}
	
	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#canSkip()
	 */
	public boolean canSkip() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#getSessionFlag()
	 */
	public Boolean getSessionFlag() {
		return Boolean.TRUE;
	}

	/* (non-Javadoc)
	 * @see app.session.engine.SessionState#getNextSessionFlag()
	 */
	public Boolean getNextSessionFlag() {
		return Boolean.TRUE;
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
		return null;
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
		return 6;
	}
	
	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getTitleStyle()
	 */
	public Orientation getTitleStyle() {
		// All three view builders cast spiFactory to ServiceRegistry. Any other implementation
		// there makes them throw ClassCastException.
		return ByteUtils.createMenuView(null, null, null, _pushProxy, _context, ((ServiceRegistry)_managerFactory.spiFactory).settings);
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getOkButtonStyle()
	 */
	public Orientation getOkButtonStyle() {
		return ByteUtils.createPanelView(null, null, null, _pushProxy, _context, ((ServiceRegistry)_managerFactory.spiFactory).settings);
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getBackButtonStyle()
	 */
	public Orientation getBackButtonStyle() {
		return ByteUtils.createListView(false, null, null, null, _pushProxy, _context, ((ServiceRegistry)_managerFactory.spiFactory).settings);
	}
	
	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getFooterSeparatorWeight()
	 */
	public byte getFooterSeparatorWeight() {
		return _pushProxy.borderWidth;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getDefaultSettings()
	 */
	public Settings2 getDefaultSettings() {
		return _context.helper;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getFrameData()
	 */
	public CellData getFrameData() {
		return _pushProxy.buildSyncRequest();
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getFooter()
	 */
	public Orientation getFooter() {
		return _pushProxy.footer;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getPrimary()
	 */
	public Orientation getPrimary() {
		return _pushProxy.primary;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getItem(int)
	 */
	public Object getItem(int index_) {
		return _pushProxy.getOptionValue(index_);
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getHeaderSeparatorStyle()
	 */
	public byte getHeaderSeparatorStyle() {
		// Alignment uses the same title byte that isHeaderSeparatorVisible tests, so one setting drives both.
		return _pushProxy.title;
	}
	
	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getStep(int)
	 */
	public int getStep(int rndMode_) {
		// Reads the state manager through the context, not through _context. The constructor
		// stored that same object in _context, so this agrees with getWidth unless the
		// context's field was replaced later.
		return _managerFactory.stateManager.helper.getLineHeight();
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getWidth(int)
	 */
	public int getWidth(int rndMode_) {
		return _context.helper.getItemHeight();
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getProgress()
	 */
	public double getProgress() {
		// Dividing by 100.0 rather than 100 keeps the fraction. A scalePercent of 150 gives 1.5,
		// and 75 gives 0.75 instead of 0.
		return _pushProxy.fontSizeMultiplicator / 100.0;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getMetrics()
	 */
	public Metrics getMetrics() {
		return _context.styleDefaults;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getAccent(int)
	 */
	public byte getAccent(int rndMode_) {
		return 8;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getPadding(int)
	 */
	public Insets getPadding(int rndMode_) {
		return new Insets(_pushProxy.fc0,
				_pushProxy.bc0,
				_pushProxy.fontColor0,
				_pushProxy.backgroundColor0
				);
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getAxis(int)
	 */
	public Orientation getAxis(int rndMode_) {
		Orientation p = new Orientation(Orientation.START.horizontal, Orientation.START.vertical);
		p.color = _managerFactory.stateManager.helper.getPaddingColor();
		return p;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getPanelData()
	 */
	public CellData getPanelData() {
		return _pushProxy.buildSearchRequest();
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getStatusText()
	 */
	public String getStatusText() {
		// The back label is looked up under the key "command-back" and passed on with the backcase
		// setting.
		return StringUtils2.valueOrEmptyCase(_managerFactory.settings.getText("command-back"), _pushProxy.footerButtonTextUppercase);
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getTitle()
	 */
	public final String getTitle() {
		// The title text is fixed; only the titlecase setting is applied to it.
		return StringUtils2.valueOrEmptyCase("SPI Tests", _pushProxy.headerTextUppercase);
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getPendingRoute()
	 */
	public ModeValue getPendingRoute() {
		return null;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getSourceName(int)
	 */
	public String getSourceName(int ii) {
		// The _flag test must come first. With _flag false, && stops before size() is called on
		// the null vector. Indexes at or past the result count give an empty string.
		if (_flag && ii < _testcaseResult.size()) {
			return StringUtils2.valueOrEmpty(_testcaseResult.elementAt(ii));
		} else {
			return "";
		}
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getHeader(int)
	 */
	public String getHeader(int ii) {
		// The same ordering rule applies as in getSourceName. (ii - size) < 0 means ii < size:
		// with three results, indexes 0 to 2 get "T: " and index 3 gets "".
		return (_flag && (ii - _testcaseResult.size()) < 0) ? "T: " : "";
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getStartInsets()
	 */
	public Insets getStartInsets() {
		return new Insets(_pushProxy.x0, _pushProxy.x1, _pushProxy.y0, _pushProxy.y1);
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getEndInsets()
	 */
	public Insets getEndInsets() {
		return new Insets(_pushProxy.endX0, _pushProxy.endX1, _pushProxy.endY0, _pushProxy.endY1);
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getSecondary()
	 */
	public Orientation getSecondary() {
		return _pushProxy.secondary;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getMargin(int)
	 */
	public Insets getMargin(int rndMode_) {
		return new Insets(_pushProxy.fcSel,
				_pushProxy.bcSel,
				_pushProxy.fontColorSel,
				_pushProxy.backgroundColorSel
				);
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getTertiary()
	 */
	public Orientation getTertiary() {
		return _pushProxy.tertiary;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getPrecision(int)
	 */
	public byte getPrecision(int rndMode_) {
		return 0;
	}

	public Object getFlag(int ii) {
		return getItem(ii);
	}

	public byte getSourceKind(int ii) {
		return 0;
	}

	public byte getMode(int ii) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getStyle(int)
	 */
	public byte getStyle(int rndMode_) {
		return 1;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getType(int)
	 */
	public byte getType(int rndMode_) {
		return 1;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#isScrollbarVisible()
	 */
	public boolean isScrollbarVisible() {
		// isScrollbarVisible and isEnabled2 both report traceVisible.
		return _pushProxy.scrollbarPersists;
	}


	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#isHeaderSeparatorVisible()
	 */
	public boolean isHeaderSeparatorVisible() {
		// Any nonzero title byte counts as bold. getHeaderSeparatorStyle returns the same byte.
		return _pushProxy.title != 0;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#isEnabled2()
	 */
	public boolean isEnabled2() {
		return _pushProxy.scrollbarPersists;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#isFooterSeparatorVisible()
	 */
	public boolean isFooterSeparatorVisible() {
		// Any nonzero opacity counts as set. getFooterSeparatorStyle returns the raw byte.
		return _pushProxy.opacity != 0;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#canSync()
	 */
	public boolean canSync() {
		return true;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#isEnabledAt(int)
	 */
	public boolean isEnabledAt(int rndMode_) {
		return false;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#isVisibleAt(int)
	 */
	public boolean isVisibleAt(int rndMode_) {
		return false;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#isTiled()
	 */
	public boolean isTiled() {
		return _pushProxy.dialogPopupTitleTextUppercase;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#isTwoSided()
	 */
	public boolean isTwoSided() {
		return _pushProxy.dialogPopupButtonTextUppercase;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getDepth()
	 */
	public int getDepth() {
		// Depth is the number of test results. It is 0 while _flag is false, which also keeps the
		// null vector unread.
		return _flag ? _testcaseResult.size() : 0;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getHeaderSeparatorWeight()
	 */
	public byte getHeaderSeparatorWeight() {
		return _pushProxy.cornerRadius;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getFooterSeparatorStyle()
	 */
	public byte getFooterSeparatorStyle() {
		return _pushProxy.opacity;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getTitleAlignment()
	 */
	public byte getTitleAlignment() {
		return _pushProxy.shadow;
	}
	
	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getLayout(int)
	 */
	public Orientation getLayout(int rndMode_) {
		Orientation p = new Orientation(Orientation.START.horizontal, Orientation.START.vertical);
		p.color = _managerFactory.stateManager.helper.getFrameColor();
		return p;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getScreenTypeIcon()
	 */
	public Object getScreenTypeIcon() {
		// The result stays null, and null is returned, unless showIcon is set.
		Object  img = null;
		
		_context.isAvailable();
		if(_pushProxy.screentypeIconsVisible) {
			img = _context.getCustomIcon((short)53);
		}
		
		return img;
	}
	
	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getSizes()
	 */
	public Metrics getSizes() {
		return _context.styleDefaults;
	}

	/* (non-Javadoc)
	 * @see app.layout.view.Renderer#getStyle()
	 */
	public Settings2 getStyle() {
		return _context.helper;
	}

	/* (non-Javadoc)
     * @see app.layout.view.Renderer#getRaw(int)
     */
	public Object getRaw(int rndMode_) {
		return null;
	}

	/**
	 * _testcaseResult may be null here, since getNext never creates it while _flag is false.
	 */
	public String toString() {
		return "ControllerStateMenuTest=[_managerFactory=" + _managerFactory +
		    "; _testcaseResult=" + StringUtils2.vectorToString(_testcaseResult) +
			"]";
	}

	

} // Class
