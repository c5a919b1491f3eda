/*
 * Builds and drives an options screen. The constructor picks which option ids to show, groups them
 * into categories and flattens them into the items list, with a category title before each
 * non-empty group. The list-model methods (getLevel, getItemType, getItemText, getNode) turn each
 * row into a title or into a new entry object that shows the current setting value. When the
 * screen reports a value change, handleCommand writes it to the settings store and the in-memory
 * settings, or to a platform option addressed as its id plus 80, and records in flags what must be
 * redrawn. getChangeHandler and getFinalEvent expose this instance only while a flag is set, and
 * applyChanges (also reached through attach) reads the flags to rebuild the bars, rebuild the
 * screen, refresh every row or refresh the one changed row.
 */
package app.controller.state;

import android.graphics.Bitmap;

import com.zenlaro.client.android.muve.street.app.R;

import app.collections.VectorUtils;
import app.connect.FontManager;
import app.connect.Localizer;
import app.connect.LogFileProvider;
import app.connect.OptionStore;
import app.connect.ServiceRegistry;
import app.connect.SplashScreenConfig;
import app.controller.event.ChangeHandler;
import app.controller.event.EventListener;
import app.controller.event.EventSource;
import app.controller.event.OptionValueChangeData;
import app.controller.event.SyncEventHandler;
import app.controller.event.action.ActionRequest;
import app.camera3.ClientProxy;
import app.customization.CustomizationManager;
import app.dataaccess.model.HierarchyKey;
import app.dataaccess.model.PreparedMenuHierarchy;
import app.error.CodedException;
import app.files.FileUtils;
import app.layout.style.Metrics;
import app.layout.style.Settings2;
import app.layout.style.Insets;
import app.layout.style.Sizes;
import app.layout.style.Orientation;
import app.layout.view.Frame;
import app.layout.view.Header;
import app.layout.request.InteractiveRequest;
import app.logging.LogLevels;
import app.synevel.screen.DeviceSettings;
import app.synevel.screen.OptionScreen;
import app.session.ClientSettings;
import app.session.ResetHelper;
import app.session.SessionContext;
import app.session.engine.ModeValue;
import app.session.engine.Payload;
import app.session.engine.RequestConfig;
import app.session.engine.SessionState;
import app.storage.events.RecordSink;
import app.ui.entry.BaseEntry;
import app.ui.entry.CheckEntry;
import app.ui.entry.DialogEntry;
import app.ui.entry.IndexedValue;
import app.ui.entry.LongEntry;
import app.ui.entry.LinkEntry;
import app.ui.entry.ChoiceEntry;
import app.ui.entry.SelectionEntry;
import app.ui.entry.TextEntry;
import app.ui.input.ViewStyles;
import app.util.ByteUtils;
import app.wire.filter.Handler2;
import app.wire.stream.RouteInfo;
import image.header.NumberUtils;
import image.header.StringUtils2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Acts as its own list model, header and footer style source and change handler. getChangeHandler,
 * getReport and getFinalEvent all hand back this same instance, so the flags set in handleCommand
 * are what applyChanges later reads.
 */
public class OptionsMenuState extends BaseState implements Frame, EventSource, Header, InteractiveRequest
{
    /**
     * Taken from the session context in the constructor. It holds the visibility switches read
     * there, the live values that getNode displays, and the fields and store that handleCommand
     * updates.
     */
    public final ClientSettings settings;
    /**
     * Supplies the text styles for the three row formats and the style and metric getters.
     * getFinalEvent refreshes it and may ask it for a follow-up command.
     */
    public final CustomizationManager settingsStore;
    /**
     * Localizer for every label, title and dialog text on the screen. Category titles in items are
     * keys that getItemText passes through it.
     */
    public final Localizer strings;
    
    /** The SessionState, that has to be displayed, after the state is exited */
    public final SessionState controllerState;

    
    public final RequestConfig stateHandler;
    /**
     * When non-null, handleCommand treats option ids of 80 and above as platform options. It is
     * cast to OptionStore to read their labels, value types, choices and keys.
     */
    public final RecordSink platformOptions;
    /**
     * Option 33 (font type) is offered only when this is non-null. getNode casts it to FontManager
     * to list the font families.
     */
    public final Handler2 fontOptions;
    
    /**
     * Used as the format for option rows in getAxis and as the theme style. offFormat below is
     * returned by getRootCell, and categoryFormat is used for title rows. Each wraps a text style
     * from settingsStore.helper, so all three are fixed once the state is constructed.
     */
    public final Orientation  onOffFormat;
    public final Orientation  offFormat;
    public final Orientation  categoryFormat;
    /**
     * Choices for option 0, in minutes: getNode shows them with the minutes abbreviation, and
     * handleCommand multiplies the chosen one by 60000 to store a period in milliseconds.
     */
    public static final int[] autoSyncIntervals = new int[] {0, 1, 3, 10, 30, 60, 240, 480, 1440};
    /**
     * Choices for option 3, in minutes. getNode divides the stored timeout by 60000 to preselect
     * one of these.
     */
    public static final int[] minimizeIntervals = new int[] {1, 3, 10, 30};
    /**
     * Choices for option 4. The chosen number is stored unchanged as a long under case 4 of
     * handleCommand.
     */
    public static final int[] minSearchIntervals = new int[] {0, 5, 10, 15, 20};
    
    /**
     * Values 0, 1 and 2 line up with the labels getNode builds (variable, list, grid). The same
     * array serves both option 14 and option 15.
     */
    public static final int[] mainScreenStyles = new int[] {0, 1, 2};
    
    /**
     * Choices for option 21, shown with an "x" suffix and stored unchanged as an int.
     */
    public static final int[] signatureStrokeWidths = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    
    /**
     * Choices for option 22, shown with a "kB/s" suffix.
     */
    public static final int[] syncQosUploadRates = new int[] {0, 5, 10, 15, 20, 25, 50, 75, 100};
    /**
     * Choices for option 23, shown with a "kB/s" suffix.
     */
    public static final int[] syncQosDownloadRates = new int[] {0, 10, 20, 30, 40, 50, 75, 100, 125};
    /**
     * Choices for option 24, shown with a "%" suffix. handleCommand narrows the chosen value to a
     * byte; the largest, 100, fits.
     */
    public static final int[] syncQosRegressionPercents = new int[] {0, 25, 50, 75, 100};
    /**
     * Choices for option 25. Like option 24, the chosen value is narrowed to a byte before it is
     * stored.
     */
    public static final int[] syncQosSignalLevels = new int[] {0, 1, 2, 3, 4};
    
    /**
     * Percent values; 100 gives a scale factor of 1.0 in getProgress.
     */
    public static final int[] fontSizePercents = new int[] {75, 80, 85, 90, 95, 100, 105, 110, 115, 120, 125, 150, 175, 200};
    
    /**
     * Selection values for option 37, matched by index with logOutputLevelNames. handleCommand
     * converts the chosen Integer to a byte before passing it on.
     */
    public static final Integer[] logOutputLevels = new Integer[] {
        new Integer(0), 
        new Integer(1), 
        new Integer(2), 
        new Integer(3), 
        new Integer(4)
    };

    /**
     * Display names for option 37, read from LogLevels.labels at indexes 0 to 4 so they line up
     * with logOutputLevels.
     */
    public static final String[] logOutputLevelNames = new String[] {
        LogLevels.labels[0], 
        LogLevels.labels[1], 
        LogLevels.labels[2], 
        LogLevels.labels[3], 
        LogLevels.labels[4]
    };
    
    /**
     * Choices for option 39, shown with an "MB" suffix and stored unchanged as an int.
     */
    public static final int[] logFileSizes = new int[] {1, 2, 5, 10, 20, 50, 100};
    
    /** Number of options in all categories except the "platform" category */
    public final int categoryCount;

    /** Maps String entries to Vectors containing Integer elements
     * The key strings describe the category titles, e.g. "options-category-data"
     * The values in the Vector describe optionIds of the options inside this category
     */
    public final Hashtable categoryItems = new Hashtable();
    
    /** Holds the option ids and category titles, that are being visualized by the list, in display order */
    public final Vector items = new Vector();
    
    /** Contains the category keys in the order in which they are displayed; the "dummy" category gets no header */
    public static final String[] categoryKeys = new String[] {
        "options-category-sync",
        "options-category-general",
        "options-category-data",
        "options-category-interface",
        "options-category-debug",
        "options-category-platform",
        "options-category-dummy"
    };
    
    /** Contains the index of the item whose option has been changed last, -1 if none */
    public int selectedIndex = -1;
    
    /** If set to true, then all items are refreshed */
    public boolean refreshAll = false;
    
    /** If set to true, the screen is rebuilt after a reset */
    public boolean resetRequested = false;
    
    /** If set to true, then the header and footer bars are rebuilt in "applyChanges" */
    public boolean reloadRequired = false;
    
    /** If set to true, then a changed value for the "isCollapsed" option is returned */
    public boolean changed = false;
    
    /** A counter, that records how many category headers have been inserted into the list */
    public int categoryHeaderCount;
    /**
     * Localized main options title. It is upper-cased only when the headerTextUppercase setting
     * asks for it.
     */
    @Override
	public String getTitle()
    {
        return StringUtils2.applyUppercase(strings.getText( "main-options"), settings.headerTextUppercase);
    }

    /**
     * Subtitle text comes straight from the settings; only the case conversion is applied here.
     */
    @Override
	public String getStatusText()
    {
        return StringUtils2.applyUppercase(settings.headerSubtitle, settings.headerSubtitleUppercase);
    }

    /**
     * A non-null category array lists the option ids to show, in the given order, under no title,
     * and the visibility switches are not consulted. A null array makes the settings decide which
     * options appear in which category. Either way the constructor ends with items holding title
     * keys (String) and option ids (Integer) in display order, with categoryCount and
     * categoryHeaderCount set to match.
     */
    public OptionsMenuState(SessionContext context, SessionState controllerState, byte[] category)
    {
        super (context);

        settings = context.pushProxy;
        settingsStore = context.stateManager;
        strings = context.settings;
        this.controllerState = controllerState;
        stateHandler = context.requestConfig;
        // The context's service factory is cast to ServiceRegistry here and in several later
        // methods to reach the option, asset, file and monitor services.
        platformOptions = ((ServiceRegistry)this.context.spiFactory).options;
        fontOptions = ((ServiceRegistry)context.spiFactory).assets;
        
        // The formats are built once here. Style changes made while the screen is open do not
        // reach them until a new state is constructed.
        onOffFormat = new Orientation((byte)1, (byte)1, settingsStore.helper.getItemTextStyle());
        offFormat = new Orientation((byte)0, (byte)1, settingsStore.helper.getValueTextStyle());
        categoryFormat = new Orientation((byte)1, (byte)1, settingsStore.helper.getCategoryTextStyle());
        
        //The hashtable is initialized with the keys and empty Vector values
        categoryItems.put("options-category-sync", new Vector());
        categoryItems.put("options-category-data", new Vector());
        categoryItems.put("options-category-general", new Vector());
        categoryItems.put("options-category-interface", new Vector());
        categoryItems.put("options-category-debug", new Vector());
        categoryItems.put("options-category-platform", new Vector());
        categoryItems.put("options-category-dummy", new Vector());
        
        // Each byte of the array becomes an Integer option id in the dummy category. That category
        // gets no header, so an explicit list shows as plain rows.
        if (category != null)
        {
            //Given option ids are put into the dummy category
            for (int i = 0; i < category.length; i++)
            {
                ((Vector)categoryItems.get("options-category-dummy")).addElement(new Integer(category[i]));
            }
        }
        else
        {
            //Otherwise the visible options are taken from the settings and associated with their categories
            if (settings.autosyncOptionVisible)
                VectorUtils.addInteger(0, ((Vector)categoryItems.get("options-category-sync")));
            // Within a category, rows appear in the order they are added, not in id order. Option
            // 42 therefore follows option 0 and comes before options 1 and 2.
            if (settings.staticSyncUrlOptionVisible)
                VectorUtils.addInteger(42, ((Vector)categoryItems.get("options-category-sync")));
            if (settings.pushOptionVisible)
                VectorUtils.addInteger(1, ((Vector)categoryItems.get("options-category-sync")));
            if (settings.ringtoneOptionVisible)
                VectorUtils.addInteger(2, ((Vector)categoryItems.get("options-category-sync")));
            if (settings.minUploadRateOptionVisible)
                VectorUtils.addInteger(22, ((Vector)categoryItems.get("options-category-sync")));
            if (settings.minDownloadRateOptionVisible)
                VectorUtils.addInteger(23, ((Vector)categoryItems.get("options-category-sync")));
            if (settings.uploadRateRegressionOptionVisible)
                VectorUtils.addInteger(24, ((Vector)categoryItems.get("options-category-sync")));
            //Display option only if the network monitor is available:
            if (settings.minSignalLevelOptionVisible && ((ServiceRegistry)this.context.spiFactory).networkMonitor != null)
                VectorUtils.addInteger(25, ((Vector)categoryItems.get("options-category-sync")));

            // The language option appears only if the localizer reports more than one language. A
            // null array or a single entry hides it.
            if (settings.languageOptionVisible && strings.getLanguages() != null && strings.getLanguages().length > 1)
            	VectorUtils.addInteger(18, ((Vector)categoryItems.get("options-category-general")));
            if (settings.isProxyOptionVisible())
                VectorUtils.addInteger(11, ((Vector)categoryItems.get("options-category-general")));
            // Ids 5, 6 and 7 are the three password slots. handleCommand and getNode map them to
            // key indexes 0, 1 and 2 by subtracting 5.
            if (settings.encryptionPassword1OptionVisible)
                VectorUtils.addInteger(5, ((Vector)categoryItems.get("options-category-general")));
            if (settings.encryptionPassword2OptionVisible)
                VectorUtils.addInteger(6, ((Vector)categoryItems.get("options-category-general")));
            if (settings.encryptionPassword3OptionVisible)
                VectorUtils.addInteger(7, ((Vector)categoryItems.get("options-category-general")));
            if (settings.codepageOptionVisible)
                VectorUtils.addInteger(8, ((Vector)categoryItems.get("options-category-general")));
                
            // One switch shows three data options together: 9, 26 and 27. handleCommand routes
            // them to ResetHelper.resetSoft, resetMasterdata and resetDocuments.
            if (settings.resetOptionsVisible)
            {
                ((Vector)categoryItems.get("options-category-data")).addElement(new Integer(9));
                ((Vector)categoryItems.get("options-category-data")).addElement(new Integer(26));
                VectorUtils.addInteger(27, ((Vector)categoryItems.get("options-category-data")));
            }
            
            // Id 10 is handled together with id 9 in handleCommand, but it can end the session or
            // start a sync instead of returning to this state.
            if (settings.hardResetOptionVisible)
                VectorUtils.addInteger(10, ((Vector)categoryItems.get("options-category-data")));
            // The database optimization options need both the data access layer to report the
            // database as optimizable and the matching visibility switch.
            if ((this.context.dataAccess.isMainDbOptimizable()) && settings.optimizeMainDbOptionVisible)
                VectorUtils.addInteger(16, ((Vector)categoryItems.get("options-category-data")));
            if ((this.context.dataAccess.isMasterdataDbOptimizable()) && settings.optimizeMasterdataDbOptionVisible)
                VectorUtils.addInteger(17, ((Vector)categoryItems.get("options-category-data")));
            
            // The font type option depends on the asset service, because getNode reads the font
            // family list from it.
            if ((fontOptions != null) && settings.fontTypeOptionVisible)
                VectorUtils.addInteger(33, ((Vector)categoryItems.get("options-category-interface")));
            if (settings.minSearchItemsOptionVisible)
                VectorUtils.addInteger(4, ((Vector)categoryItems.get("options-category-interface")));
            if (settings.synevelCountOptionVisible)
                VectorUtils.addInteger(12, ((Vector)categoryItems.get("options-category-interface")));
            //The side navigation option is only offered if the device mode is greater than 1:
            if ((((DeviceSettings)this.context.screenManager).screenSizeType > 1) && settings.sideNavOptionVisible)
                VectorUtils.addInteger(13, ((Vector)categoryItems.get("options-category-interface")));
            if (settings.mainScreenStyleOptionVisible)
                VectorUtils.addInteger(14, ((Vector)categoryItems.get("options-category-interface")));
            if (settings.categoryScreenStyleOptionVisible)
                VectorUtils.addInteger(15, ((Vector)categoryItems.get("options-category-interface")));
            if (settings.signatureStrokeWidthOptionVisible)
                VectorUtils.addInteger(21, ((Vector)categoryItems.get("options-category-interface")));
            
            // Options 29, 33 and 18 change how everything is drawn, so handleCommand sets
            // refreshAll and reloadRequired for them.
            if (settings.fontSizeOptionVisible)
                VectorUtils.addInteger(29, ((Vector)categoryItems.get("options-category-interface")));
            if (settings.syncShowResultOptionVisible)
                VectorUtils.addInteger(34, ((Vector)categoryItems.get("options-category-interface")));
            if (settings.syncSilentOptionVisible)
                VectorUtils.addInteger(19, ((Vector)categoryItems.get("options-category-interface")));
            if (settings.onlineSyncShowProgressOptionVisible)
                VectorUtils.addInteger(35, ((Vector)categoryItems.get("options-category-interface")));
            if (settings.onlineSyncShowResultOptionVisible)
                VectorUtils.addInteger(36, ((Vector)categoryItems.get("options-category-interface")));
            if (settings.syncCounterOptionVisible)
                VectorUtils.addInteger(28, ((Vector)categoryItems.get("options-category-interface")));
            if (settings.syncCyclesOptionVisible)
                VectorUtils.addInteger(30, ((Vector)categoryItems.get("options-category-interface")));
            if (settings.downloadsAccumulatedOptionVisible)
                VectorUtils.addInteger(31, ((Vector)categoryItems.get("options-category-interface")));
            if (settings.uploadsAccumulatedOptionVisible)
                VectorUtils.addInteger(32, ((Vector)categoryItems.get("options-category-interface")));
            if (settings.scrollbarPersistsOptionVisible)
                VectorUtils.addInteger(41, ((Vector)categoryItems.get("options-category-interface")));

            // Debug logging options need the file service. Option 40 checks for that service again
            // before deleting anything.
            if (((ServiceRegistry)this.context.spiFactory).files != null)
            {
                if (settings.melLogOutputLevelOptionVisible)
                    VectorUtils.addInteger(37, ((Vector)categoryItems.get("options-category-debug")));
                if (settings.melLogDestinationOptionVisible)
                    VectorUtils.addInteger(38, ((Vector)categoryItems.get("options-category-debug")));
                if (settings.melLogFileSizeOptionVisible)
                    VectorUtils.addInteger(39, ((Vector)categoryItems.get("options-category-debug")));
                if (settings.wipeMelLogOptionVisible)
                    VectorUtils.addInteger(40, ((Vector)categoryItems.get("options-category-debug")));
            }
            
            //Now the visible platform options are collected:
            int[] platformOptionIds = settings.platformOptionIds;
            // Platform ids keep the order of settings.platformOptionIds, and any id the settings
            // report as not visible is dropped.
            for (int i = 0; i < platformOptionIds.length; i++)
            {
                int optionId = platformOptionIds[i];
                if (settings.isPlatformOptionVisible(optionId))
                    VectorUtils.addInteger(optionId, ((Vector)categoryItems.get("options-category-platform")));
            }
        }
        
        //After filling the categories, the categoryCount attribute can be set:
        Enumeration enumeration = categoryItems.keys();
        
        // Hashtable key order is not defined, but a sum over all keys does not depend on it.
        int count = 0;
        while(enumeration.hasMoreElements())
        {
            String categoryKey = (String)enumeration.nextElement();
            //The options inside the "platform" category are not considered for this counter
            if (!StringUtils2.equalsNonNull(categoryKey, "options-category-platform"))
                count += ((Vector)categoryItems.get(categoryKey)).size();
        }
        
        // getNode relies on this count to find where platform rows start. Example: sync with 2
        // options, general with 1 and platform with 3 gives items [sync title, 0, 42, general
        // title, 18, platform title, p1, p2, p3]. Here categoryHeaderCount is 3 and categoryCount
        // is 3, so the first platform row is at index 6.
        categoryCount = count;
        ((Vector)categoryItems.get("options-category-platform")).size();
        
        //The category headers and their options are assembled:
        for (int j = 0; j < categoryKeys.length; j++)
        {
            // The display order comes from the categoryKeys array, because the Hashtable keeps no
            // order.
            String categoryKey = categoryKeys[j];
            // Every key in categoryKeys was put into categoryItems by the constructor, so this
            // never yields null here.
            Vector categoryMembers = getCategoryItems(categoryKey);
            
            //If a category is empty, then no header is inserted
            if (categoryMembers.size() > 0) 
            {
                // The dummy category adds rows without a title and without raising
                // categoryHeaderCount.
                if (!StringUtils2.equalsNonNull(categoryKey, "options-category-dummy"))
                {
                    //Record the category title under which the items are listed
                    items.add(categoryKey);
                    
                    //And increase the counter, that holds the number of category headers
                    categoryHeaderCount++;
                }
                
                //Now add the option ids themselves:
                for (int k = 0; k < categoryMembers.size(); k++)
                    items.add(categoryMembers.get(k));
            }
        }
    }

    /**
     * For a title row, getItemType is always 9, so upper-casing depends only on
     * infoOptionsSpacerTextUppercase. For an option row, the label comes from a newly built node,
     * and an id that getNode does not know gives an empty string.
     */
    @Override
	public String getItemText(int i)
    {
        if (items.get(i) instanceof String)
            return StringUtils2.applyUppercase(strings.getText( (String)items.get(i)), (getItemType(i) == 9 && settings.infoOptionsSpacerTextUppercase));
        else
        {
            BaseEntry node = getNode(i);
            return (node != null ? node.label : "");
        }
    }

    /**
     * Title rows (String items) are type 9 and option rows are type 0. getNode and getHeader use
     * type 9 to skip title rows.
     */
    @Override
	public byte getItemType(int i)
    {
        if (items.get(i) instanceof String)
            return (byte) 9;
        else
            return (byte) 0;
    }

    @Override
	public byte getStyle(int i)
    {
        return 1;
    }

    /**
     * Called after handleCommand has set its flags. A reload rebuilds the header and footer bars
     * first. Then exactly one of three things happens: a reset rebuilds the whole screen,
     * refreshAll refreshes every row, or a single changed row is refreshed. The content layout is
     * invalidated in every case.
     */
    @Override
	public void applyChanges(EventListener currentView) 
    {
    	if (reloadRequired)
    	{
    		//Rebuild the header and footer bars:
    		OptionScreen optionsScreen = (OptionScreen)currentView;
    		// The global text scale is updated before the bars are rebuilt, so that a new font
    		// size is applied to them.
    		SplashScreenConfig.textScale = optionsScreen.options.getProgress();
	    	
	    	// The back text is read again so that a language change is reflected in the footer
	    	// button.
	    	ViewStyles.buildHeaderBar(optionsScreen.view, optionsScreen.options, R.id.OptionScreenHeaderBar, optionsScreen.model, null);
	    	String backText = ClientProxy.getInstance().translator.getText( "command-back");
		    optionsScreen.footerBar.setFooterRightButton(backText, optionsScreen.resources.getBackIcon( false), optionsScreen.resources.getBackIcon( true));
		    ViewStyles.styleFooterBar(optionsScreen.footerBar, optionsScreen.options);
    	}
    	
    	//If a reset has been requested, then the screen is being recreated, otherwise only the changed items are refreshed:
    	if (resetRequested)
    	{
    		((OptionScreen)currentView).buildScreen();
    	}
        else if (refreshAll)
        {
            // The text scale is set again here because refreshAll can be set without a reload, and
            // the refreshed rows must use the current scale.
            OptionScreen optionsScreen = (OptionScreen)currentView;
            SplashScreenConfig.textScale = optionsScreen.options.getProgress();
            // The row count comes from the screen's own options object, which is read once before
            // the loop starts.
            for (int j = 0, size = optionsScreen.options.getLevel(); j < size; j++)
                optionsScreen.refreshItem (j);
        }
        else if (selectedIndex > -1)
        {
            ((OptionScreen)currentView).refreshItem (selectedIndex);
        }
        
        ((OptionScreen)currentView).contentLayout.invalidate();
    }

    /**
     * Returns null when the last command changed nothing that needs redrawing, so callers can skip
     * applyChanges. handleCommand clears all five flags at the start of each change.
     */
    @Override
	public ChangeHandler getChangeHandler()
    {
        // A selectedIndex of -1 means no row was found for the changed option, or no change has
        // been processed yet.
        if (selectedIndex == -1 && !refreshAll && !changed && !reloadRequired && !resetRequested)
            return null;
        return this;
    }

    @Override
    public boolean canSync()
    {
        return false;
    }
    
    /**
     * True after a change that affects layout or content elsewhere: resets and options 12, 13, 18,
     * 29 and 33.
     */
    @Override
	public boolean isCollapsed()
    {
        return changed;
    }

    @Override
    public boolean canSkip()
    {
        return false;
    }
    
    /**
     * Follows the side navigation setting, which option 13 changes.
     */
    @Override
	public boolean isResizable()
    {
        return settings.showSideNav;
    }

    @Override
	public byte getFooterSeparatorStyle()
    {
        return settings.footerSeparatorLinestyle;
    }

    @Override
	public byte getFooterSeparatorWeight()
    {
        return settings.screenState;
    }

    /**
     * Follows the setting that option 12 changes.
     */
    @Override
    public boolean isSticky()
    {
        return settings.showSynevelCount;
    }

    /**
     * A line style of 0 means no header separator; any other value shows one in that style.
     */
    @Override
    public boolean isHeaderSeparatorVisible()
    {
        return settings.headerSeparatorLinestyle != 0;
    }

    @Override
    public byte getHeaderSeparatorStyle()
    {
        return settings.headerSeparatorLinestyle;
    }

    @Override
    public byte getAccent(int i)
    {
        return 0;
    }

    @Override
    public String getHeader(int i)
    {
        // Only category rows (type 9) carry a header text.
        return getItemType(i) == 9 ? getItemText(i) : null;
    }

    @Override
    public byte getPrecision(int i)
    {
        return 0;
    }

    @Override
    public Object getScreenTypeIcon()
    {
        // The options screen shows no screen type icon in its header.
        return null;
    }

    /**
     * Each row's mode is the same code that getType returns.
     */
    @Override
    public byte getMode(int i)
    {
        return getType(i);
    }

    /**
     * String items (category titles) give 3. Any other item gives 4 if it is a CheckEntry and 2
     * otherwise.
     */
    @Override
	public byte getType(int i)
    {
        Object item = items.get(i);
        if (item instanceof String)
            return 3;
        else if (item instanceof CheckEntry)
            return 4;
        else
            return 2;
    }

    @Override
    public Object getRaw(int i)
    {
        return null;
    }

    @Override
	public boolean isFooterSeparatorVisible()
    {
        return settings.footerSeparatorLinestyle != 0;
    }

    @Override
    public Object getItem(int i)
    {
        return settings.getPlatformOptionValue(i);
    }

    @Override
    public void release()
    {
    }

    /**
     * Events 240 and 241 leave the screen by returning the state given to the constructor. Event
     * 244 applies one option change and returns this state, or a new state when a hard reset needs
     * one. Any other event returns this state with no effect. Any exception, including a value of
     * the wrong type for an option, is wrapped in a CodedException with code 501 and the event and
     * input in its message.
     */
    @Override
    public SessionState handleCommand(int event, Payload input) throws Exception
    {
        try
        {
            switch(event)
            {
                case 240:
                case 241:
                    return controllerState;
                case 244:
                    break;
                default:
                    return this;
            }

            // The flags are cleared first, so after this call they describe only this change and
            // not earlier ones.
            int foundIndex = -1;
            selectedIndex = -1;
            resetRequested = false;
            refreshAll = false;
            reloadRequired = false;
            changed = false;
            // The payload must carry an OptionValueChangeData. Its id selects the option and its
            // value is the new setting.
            if (!(input.getValue() instanceof OptionValueChangeData))
            {
                throw new IllegalStateException("ControllerStateMenuOptions only processes objects of type OptionValueChangeData");
            }
            OptionValueChangeData optionChange = (OptionValueChangeData)input.getValue();
            int optionIdSelected = optionChange.id;
            Object value = optionChange.value;

            //Platform options are addressed by their property id plus an offset of 80
            if( platformOptions != null && optionIdSelected >= 80 )
            {
                // The offset of 80 is removed to get the platform property id. Example: id 83
                // addresses property 3.
                int returnedOptionId = optionIdSelected - 80;

                // The new value's class must match the value type that the option store declares.
                // A null value fails each of these checks for types 0 to 5 and causes an
                // exception.
                int type = ((OptionStore) platformOptions).getOptionValueType( returnedOptionId );
                if (type == 0)
                {
                    if( !( value instanceof Boolean ) ){
                        throw new IllegalStateException( "new OptionValue must be of type Boolean for platformPropertyId: " + returnedOptionId );
                    }
                }
                else if (type == 1 || type == 2)
                {
                    if( !( value instanceof String ) ){
                        throw new IllegalStateException( "new OptionValue must be of type String for platformPropertyId: " + returnedOptionId );
                    }
                }
                else if (type == 3 || type == 4)
                {
                    if( !( value instanceof Integer ) ){
                        throw new IllegalStateException( "new OptionValue must be of type Integer for platformPropertyId: " + returnedOptionId );
                    }
                }
                else if (type == 5 && !( value instanceof Integer || value instanceof Short || value instanceof Long || value instanceof Float || value instanceof Double ) )
                {
                    // Type 5 accepts any of five boxed number classes, matching the numeric range
                    // entry that getNode builds for this type.
                    throw new IllegalStateException( "new OptionValue must be of type Integer, Short, Long, Float or Double for platformPropertyId: " + returnedOptionId );
                }

                // The null check only matters for value types outside 0 to 5, because the checks
                // above have already rejected null for those types.
                if( value != null ){
                    try {
                        settings.setPlatformOptionValue( returnedOptionId, value );
                    }
                    catch( Exception e )
                    {
                        String propertyName = ((OptionStore) platformOptions).getOptionKey(returnedOptionId);
                        // A failed platform write is reported through the error delegate and not
                        // rethrown, so the screen stays open and the row search below still runs.
                        CodedException ex = new CodedException( (short) 501, "Platform option change for option "+propertyName+" failed", e, (byte) 2 );
                        context.errorDelegate.reportException( ex );
                    }
                }
            }
            else {

                // Most cases write the value both to settings.store and to the matching settings
                // field. The next getNode call therefore shows the new value without reloading the
                // settings.
                switch (optionIdSelected) {
                    case 0:
                    {
                        int syncMinutes = ((Integer) value).intValue();
                        // The minutes value is turned into milliseconds in int arithmetic and then
                        // widened to a long. Example: 30 gives 1,800,000. The largest offered
                        // choice, 1440, gives 86,400,000, which stays within int range.
                        long period = syncMinutes * 60000;
                        settings.store.putLong(6, period);
                        settings.autosyncPeriod = period;
                        break;
                    }
                    case 1:
                    {
                        boolean push = ((Boolean) value).booleanValue();
                        // Push is changed through a setter rather than by writing the store
                        // directly.
                        settings.setPushEnabled(push);
                        break;
                    }
                    case 2:
                    {
                        boolean ringtone = ((Boolean) value).booleanValue();
                        settings.store.putBoolean(8, ringtone);
                        settings.ringtoneEnabled = ringtone;
                        break;
                    }
                    case 3:
                        ((Integer) value).intValue();
                        break;
                    case 4:
                    {
                        long minSearchItems = ((Integer) value).intValue();
                        settings.store.putLong(19, minSearchItems);
                        settings.minSearchItems = minSearchItems;
                        break;
                    }
                    case 5:
                    case 6:
                    case 7:
                    {
                        String crypto = (String) value;
                        // Ids 5, 6 and 7 become key slots 0, 1 and 2.
                        context.setKey(optionIdSelected - 5, crypto);
                        break;
                    }
                    case 8:
                    {
                        String codepageValue = (String) value;
                        String codepage = null;
                        // An empty entry is stored as null, not as an empty string.
                        if (!StringUtils2.isEmpty(codepageValue)) {
                            codepage = codepageValue;
                        }
                        settings.store.putString(20, codepage);
                        settings.codepage = codepage;
                        break;
                    }
                    case 9:
                    case 10:
                        // The soft reset always comes back to this screen and sets only changed,
                        // so the row search below still finds the changed row.
                        if (optionIdSelected == 9) {
                            ResetHelper.resetSoft(context, null, false);
                        } else {
                            // When resetHard returns true, the session ends with an exit state and
                            // none of the flags below matter.
                            if (ResetHelper.resetHard(context, null, false)) {
                                return new ExitState(0, context);
                            }
                            // Otherwise the screen is rebuilt after the hard reset, so the row
                            // search below is skipped.
                            reloadRequired = true;
                            resetRequested = true;
                            // A negative last-sync timestamp leads to a sync state, and this state
                            // is passed to it several times. In that case the method returns
                            // before changed is set.
                            if (settings.lastSyncTimestamp < 0L) {
                                return new ControllerStateSync(context, this, this, this, (byte) 17, null, -1, -1, false);
                            }
                        }
                        // Set for both id 9 and id 10, so isCollapsed reports the reset.
                        changed = true;
                        break;
                    case 11:
                    {
                        RouteInfo proxySettings = (RouteInfo) value;
                        // The whole proxy configuration arrives as one RouteInfo value and is
                        // handed to the settings unchanged.
                        settings.setProxySettings(proxySettings);
                        break;
                    }
                    case 12:
                    {
                        boolean movletCount = ((Boolean) value).booleanValue();
                        settings.store.putBoolean(28, movletCount);
                        settings.showSynevelCount = movletCount;
                        // Options 12 and 13 set changed because they alter what isSticky and
                        // isResizable return.
                        changed = true;
                        break;
                    }
                    case 13:
                    {
                        boolean show = ((Boolean) value).booleanValue();
                        settings.store.putBoolean(31, show);
                        settings.showSideNav = show;
                        changed = true;
                        break;
                    }
                    case 14:
                    {
                        int mainScreenStyle = ((Integer) value).intValue();
                        // 0 switches to the variable style. 1 and 2 fix the style to that value.
                        // Any other number changes nothing.
                        if (mainScreenStyle == 0)
                        {
                            settings.setMainScreenStyleVariable(true);
                        } else if (mainScreenStyle == 1 || mainScreenStyle == 2) {
                            settings.setMainScreenStyleVariable(false);
                            settings.setMainScreenStyle(mainScreenStyle);
                        }
                        break;
                    }
                    case 15:
                    {
                        int categoryScreenStyle = ((Integer) value).intValue();
                        if (categoryScreenStyle == 0)
                        {
                            settings.setCategoryScreenStyleVariable(true);
                        } else if (categoryScreenStyle == 1 || categoryScreenStyle == 2) {
                            settings.setCategoryScreenStyleVariable(false);
                            settings.setCategoryScreenStyle(categoryScreenStyle);
                        }
                        break;
                    }
                    case 16:
                        // The message stays visible while the optimization runs; attach dismisses
                        // the dialog when the screen shows this state again.
                        context.showMessage(context.settings.getText("options-optimize-maindb"));
                        context.dataAccess.optimizeMainDb();
                        break;
                    case 17:
                        context.showMessage(context.settings.getText("options-optimize-masterdatadb"));
                        context.dataAccess.optimizeMasterdataDb();
                        break;
                    case 18:
                    {
                        String newLanguage = (String) value;
                        // A language change sets refreshAll and reloadRequired, so every row label
                        // and both bars are rebuilt.
                        settings.setLanguage(newLanguage);
                        changed = true;
                        refreshAll = true;
                        reloadRequired = true;
                        break;
                    }
                    case 19:
                    {
                        boolean silentSync = ((Boolean) value).booleanValue();
                        settings.store.putBoolean(67, silentSync);
                        settings.syncSilent = silentSync;
                        break;
                    }
                    case 20:
                    {
                        boolean silentSyncShowResult = ((Boolean) value).booleanValue();
                        settings.store.putBoolean(68, silentSyncShowResult);
                        settings.syncSilentShowResult = silentSyncShowResult;
                        break;
                    }
                    case 21:
                    {
                        int strokeWidth = ((Integer) value).intValue();
                        settings.store.putInt(71, strokeWidth);
                        settings.signatureStrokeWidth = strokeWidth;
                        break;
                    }
                    case 22:
                    {
                        int syncQosUploadRate = ((Integer) value).intValue();
                        settings.store.putInt(73, syncQosUploadRate);
                        settings.syncQosMinUploadRate = syncQosUploadRate;
                        break;
                    }
                    case 23:
                    {
                        int syncQosDownloadRate = ((Integer) value).intValue();
                        settings.store.putInt(75, syncQosDownloadRate);
                        settings.syncQosMinDownloadRate = syncQosDownloadRate;
                        break;
                    }
                    case 24:
                    {
                        // The Integer is narrowed to a byte for the in-memory field but stored as
                        // an int.
                        byte syncQosUploadRateRegression = (byte) ((Integer) value).intValue();
                        settings.store.putInt(77, syncQosUploadRateRegression);
                        settings.syncQosUploadRateRegression = syncQosUploadRateRegression;
                        break;
                    }
                    case 25:
                    {
                        byte syncQosSignalLevel = (byte) ((Integer) value).intValue();
                        settings.store.putInt(180, syncQosSignalLevel);
                        settings.syncQosMinSignalLevel = syncQosSignalLevel;
                        break;
                    }
                    case 26:
                        // Masterdata and document resets set no flags, so only the selected row is
                        // refreshed afterwards.
                        ResetHelper.resetMasterdata(context);
                        break;
                    case 27:
                        ResetHelper.resetDocuments(context);
                        break;
                    case 28:
                    {
                        boolean syncCounter = ((Boolean) value).booleanValue();
                        settings.store.putBoolean(210, syncCounter);
                        settings.syncCounter = syncCounter;
                        break;
                    }
                    case 29:
                    {
                        // The font size is stored as a percentage, and getProgress turns 125
                        // into 1.25.
                        short fontSize = ((Integer) value).shortValue();
                        settings.store.putInt(212, fontSize);
                        settings.fontSizeMultiplicator = fontSize;
                        // A new font size triggers a full refresh and a bar rebuild, so that the
                        // text scale set in applyChanges reaches everything on the screen.
                        changed = true;
                        refreshAll = true;
                        reloadRequired = true;
                        break;
                    }
                    case 30:
                    {
                        boolean syncCounterShowSynccycles = ((Boolean) value).booleanValue();
                        settings.store.putBoolean(219, syncCounterShowSynccycles);
                        settings.syncCounterShowSyncCycles = syncCounterShowSynccycles;
                        break;
                    }
                    case 31:
                    {
                        boolean syncCounterDownloadsAccumulated = ((Boolean) value).booleanValue();
                        settings.store.putBoolean(221, syncCounterDownloadsAccumulated);
                        settings.syncCounterDownloadsAccumulated = syncCounterDownloadsAccumulated;
                        break;
                    }
                    case 32:
                    {
                        boolean syncCounterUploadsAccumulated = ((Boolean) value).booleanValue();
                        settings.store.putBoolean(223, syncCounterUploadsAccumulated);
                        settings.syncCounterUploadsAccumulated = syncCounterUploadsAccumulated;
                        break;
                    }
                    case 33:
                    {
                        String fontType = (String) value;
                        settings.store.putString(268, fontType);
                        settings.fontType = fontType;
                        // The font is applied through the settings' own asset reference, which can
                        // be null; the store and field are updated either way.
                        Handler2 fontAssets = settings.fontAssets;
                        if (fontAssets != null) {
                            ((FontManager) fontAssets).applyFont(fontType);
                        }
                        changed = true;
                        refreshAll = true;
                        reloadRequired = true;
                        break;
                    }
                    case 34:
                    {
                        boolean showSyncResult = ((Boolean) value).booleanValue();
                        settings.store.putBoolean(333, showSyncResult);
                        settings.syncShowResult = showSyncResult;
                        break;
                    }
                    case 35:
                    {
                        boolean showProgressAlways = ((Boolean) value).booleanValue();
                        settings.store.putBoolean(335, showProgressAlways);
                        settings.onlineSyncShowProgressAlways = showProgressAlways;
                        break;
                    }
                    case 36:
                    {
                        boolean showOnlineSyncResult = ((Boolean) value).booleanValue();
                        settings.store.putBoolean(337, showOnlineSyncResult);
                        settings.onlineSyncShowResult = showOnlineSyncResult;
                        break;
                    }
                    case 37:
                    {
                        // Level and destination go through setters, which receive the value
                        // narrowed to a byte.
                        byte outputLevel = ((Integer) value).byteValue();
                        settings.setMelLogOption(outputLevel);
                        break;
                    }
                    case 38:
                    {
                        byte destination = ((Integer) value).byteValue();
                        settings.setMelLogDestination(destination);
                        break;
                    }
                    case 39:
                    {
                        int fileSize = ((Integer) value).intValue();
                        settings.store.putInt(344, fileSize);
                        settings.melLogFileSizeMax = fileSize;
                        break;
                    }
                    case 40:
                    {
                        // The log directory's contents are deleted only when the file service is
                        // present.
                        LogFileProvider logFileProvider = (LogFileProvider) ((ServiceRegistry) context.spiFactory).files;
                        if (logFileProvider != null) {
                            FileUtils.deleteContents(logFileProvider.logDir);
                        }
                        break;
                    }
                    case 41:
                    {
                        boolean scrollbarPersists = ((Boolean) value).booleanValue();
                        settings.store.putBoolean(363, scrollbarPersists);
                        settings.scrollbarPersists = scrollbarPersists;
                        break;
                    }
                    case 42:
                    {
                        boolean staticSyncUrl = ((Boolean) value).booleanValue();
                        settings.store.putBoolean(382, staticSyncUrl);
                        settings.staticSyncUrl = staticSyncUrl;
                        break;
                    }
                    default:
                        break;
                }
            }

            //Remember the index of the changed item, so that only this one is refreshed
            if (!(refreshAll || resetRequested))
            {
                // Each row's node is rebuilt until one with the changed option's id is found, and
                // that index is the only row applyChanges refreshes.
                for (int i = 0; i < getLevel(); i++)
                {
                    BaseEntry item = getNode(i);
                    // Platform nodes carry property id plus 80, the same id the change arrived
                    // with, so one comparison covers both kinds of option.
                    if (item != null && item.code == optionIdSelected)
                    {
                        foundIndex = i;
                        break;
                    }
                }
                // If no row matches, -1 is stored and applyChanges then refreshes no single row.
                selectedIndex = foundIndex;
            }
            return this;
        }
        catch (Exception exception)
        {
            // The wrapped exception keeps the original as its cause and records the event and
            // input in its message.
            throw new CodedException((short) 501, event + "/" + input, exception);
        }
    }

    /**
     * Both style getters return the same helper object from settingsStore.
     */
    @Override
    public Settings2 getDefaultSettings()
    {
        return settingsStore.helper;
    }

    @Override
    public Settings2 getStyle()
    {
        return settingsStore.helper;
    }

    /**
     * Metrics and sizes both come from settingsStore.styleDefaults.
     */
    @Override
    public Metrics getMetrics()
    {
        return settingsStore.styleDefaults;
    }

    @Override
    public Sizes getSizes()
    {
        return settingsStore.styleDefaults;
    }

    /**
     * Every row gets the same padding and margin, whatever its index.
     */
    @Override
    public int getWidth(int i)
    {
        return settingsStore.helper.getItemPadding();
    }

    @Override
    public int getStep(int i)
    {
        return settingsStore.helper.getItemMargin();
    }

    @Override
    public Boolean getSessionFlag()
    {
        return Boolean.TRUE;
    }

    @Override
    public Boolean getNextSessionFlag()
    {
        return Boolean.TRUE;
    }

    @Override
    public String[] getArguments()
    {
        return new String[0];
    }

    /**
     * Label and value insets depend only on whether the row is a title (type 9) or an option (type
     * 0).
     */
    @Override
    public Insets getPadding(int i)
    {
        return ByteUtils.createLabelMetrics(settings, getItemType(i));
    }

    @Override
    public Insets getMargin(int i)
    {
        return ByteUtils.createValueMetrics(settings, getItemType(i), i);
    }
    
    /**
     * Title, OK and back button formats are built again on each call from the settings and style
     * objects.
     */
    @Override
    public Orientation getTitleStyle()
    {
        return ByteUtils.createDefaultFormat(null, null, null, settings, settingsStore, ((ServiceRegistry)context.spiFactory).settings);
    }
    
    @Override
    public Orientation getOkButtonStyle()
    {
        return ByteUtils.createSummaryFormat(null, null, null, settings, settingsStore, ((ServiceRegistry)context.spiFactory).settings);
    }
    
    @Override
    public Orientation getBackButtonStyle()
    {
        return ByteUtils.createHeaderFormat(false, null, null, null, settings, settingsStore, ((ServiceRegistry)context.spiFactory).settings);
    }

    @Override
    public Insets getStartInsets()
    {
        return ByteUtils.createStartInsets(settings);
    }
    
    @Override
    public Insets getEndInsets()
    {
        return ByteUtils.createEndInsets(settings);
    }

    @Override
    public byte getHeaderSeparatorWeight () { return settings.textSize; }
    
    @Override
    public Integer[] getTimeouts()
    {
        return null;
    }

    @Override
    public HierarchyKey[] getColumns()
    {
        return null;
    }

    /**
     * A new hierarchy is prepared from an empty path on each call.
     */
    @Override
    public PreparedMenuHierarchy getAlignment()
    {
        return context.synevelManager.prepareHierarchy(new String[0], null, false);
    }

    /**
     * The row count is the number of title keys plus option ids collected by the constructor.
     */
    @Override
    public int getLevel()
    {
        return items.size();
    }

    /**
     * True only on screen size type 2 with more than three category titles. Example: four
     * non-empty titled categories on such a screen.
     */
    @Override
    public boolean isLocked()
    {
        return ((DeviceSettings)context.screenManager).screenSizeType == 2 && categoryHeaderCount > 3;
    }
    
    /**
     * Turns the stored percentage into a scale factor. Example: 150 gives 1.5, and the largest
     * offered size, 200, gives 2.0.
     */
    @Override
	public double getProgress()
    {
        return settings.fontSizeMultiplicator / 100.0;
    }

    @Override
    public boolean clearsCache()
    {
        return false;
    }
    
    @Override
    public SessionState getNext()
    {
        return this;
    }
    
    @Override
    public SyncEventHandler getReport() { return this; }

    @Override
    public ModeValue getPendingRoute() { return null; }

    /**
     * The settings store is refreshed first. If the sync refresh command is enabled, command 52
     * from the store is returned. Otherwise this state is returned only when getChangeHandler
     * reports a pending change, and null is returned when there is none.
     */
    @Override
    public ActionRequest getFinalEvent() 
    {
    	settingsStore.refresh();
    	if (settings.syncRefreshCommandEnabled)
			return settingsStore.getCommand((short) 52);
		else
    		return getChangeHandler() != null ? this : null;
    }

    /**
     * The options screen shows this state again after a command: the command's changes are carried
     * over to it, and the message shown while the command worked (an optimisation) goes.
     */
    @Override
    public void attach(EventListener screen)
    {
        ((DeviceSettings) context.screenManager).dismissDialog();
        // The flags set by the last handleCommand call decide what is redrawn.
        applyChanges(screen);
    }

    @Override
    public int getCode()
    {
        return 7;
    }

    @Override
    public boolean isFinal()
    {
        return true;
    }

    @Override
    public byte getTitleAlignment()
    {
        return settings.displayMode;
    }
    
    /**
     * Title rows get categoryFormat and option rows get onOffFormat. Both were built once in the
     * constructor.
     */
    @Override
	public Orientation getAxis(int i)
    {
        if (items.get(i) instanceof String)
            return categoryFormat;
        else
            return onOffFormat;
    }
    
    @Override
	public Orientation getRootCell()
    {
        return offFormat;
    }

    @Override
    public String getActionText()
    {
        return strings.getText("command-back");
    }

    @Override
    public Orientation getThemeStyle()
    {
        return onOffFormat;
    }
    
    /**
     * Returns null for a key the constructor did not register.
     */
    public final Vector getCategoryItems(String key)
    {
        return ((Vector)categoryItems.get(key));
    }
    
    /**
     * Builds a new entry object for an option row on each call, filled from the current settings
     * and localized texts. Title rows and unknown ids give null. Platform rows are detected by
     * position and visibility, and their entry type follows the option store's value type. Any
     * failure is wrapped in a CodedException with code 502 and the row index.
     */
    @Override
    public BaseEntry getNode(int i)
    {
        
        BaseEntry node = null;
        try
        {
            // Title rows have no entry.
            if (getItemType(i) == 9)
            {
                return null;
            }
            else
            {
                // Platform rows all come after the other categories' titles and options, so an
                // index at or past categoryHeaderCount + categoryCount is a platform row (see the
                // constructor example). The visibility check repeats the one in the constructor.
                if (platformOptions != null && i >= categoryHeaderCount + categoryCount && settings.isPlatformOptionVisible( (Integer) items.get( i ) ) )
                {
                    //Platform options are addressed by a virtual optionId: property id plus an offset of 80
                    int propertyId = (Integer)items.get(i);
                    // The same offset of 80 that handleCommand subtracts is added here, so the
                    // change event carries this id back.
                    int id = propertyId + 80;

                    Object value = settings.getPlatformOptionValue(propertyId);
                    String text = ((OptionStore) platformOptions).getOptionLabel( propertyId );
                    // The value types match the checks in handleCommand: 0 gives a yes/no check, 2
                    // and 3 give a choice list, 4 gives an indexed choice list, 5 gives a number
                    // entry, and any other type, including 1, gives a text entry.
                    switch( ((OptionStore) platformOptions).getOptionValueType( propertyId ) )
                    {
                        case 0:
                            boolean on = ( (Boolean) value ).booleanValue();
                            String positiveText = strings.getText( "options-yes" );
                            String negativeText = strings.getText( "options-no" );
                            node = new CheckEntry( id, text, on, positiveText, negativeText );
                            break;
                        // For types 2 and 3, the option store's choices serve directly as the
                        // selection values, with no separate labels.
                        case 2:
                        case 3:
                            node = new SelectionEntry( id, text, (Object[])((OptionStore) platformOptions).getOptionChoices( propertyId ), null, value, null );
                            break;
                        // Indexed choices are split into parallel arrays: each value is the
                        // Integer index that handleCommand expects for type 4, and each key is its
                        // display text.
                        case 4:
                        {
                            IndexedValue[] indexedValues = (IndexedValue[])((OptionStore) platformOptions).getOptionChoices( propertyId );
                            Object[] values = new Object[indexedValues.length];
                            String[] keys = new String[indexedValues.length];
                            for( int j = 0; j < indexedValues.length; ++j )
                            {
                                values[j] = new Integer( indexedValues[j].getIndex() );
                                keys[j] = indexedValues[j].getText();
                            }
                            node = new SelectionEntry( id, text, values, keys, value, null );
                            break;
                        }
                        // With at least two range elements, the first two become the lower and
                        // upper bound. With fewer, the entry has no bounds.
                        case 5:
                        {
                            Object[] range = (Object[])((OptionStore) platformOptions).getOptionChoices(propertyId);
                            if ( range.length >= 2 )
                                node = new LongEntry( id, text, ByteUtils.toLong( value ), ByteUtils.toLong( range[0] ), ByteUtils.toLong( range[1] ) );
                            else
                                node = new LongEntry( id, text, ByteUtils.toLong( value ) );
                            break;
                        }
                        // The current value is converted to text, and the option label is used
                        // both as the caption and as the dialog text.
                        default:
                            node = new TextEntry( id, StringUtils2.toText( value ), text, text, strings.getText( "command-ok" ), strings.getText( "command-back" ), "" );
                            break;
                    }
                }
                else if (!(items.elementAt(i) instanceof String))
                {
                    String text;
                    // Non-platform rows hold option ids between 0 and 42, which the switch below
                    // maps to entry types and texts.
                    int optionIdSelected = ((Integer)items.elementAt(i)).intValue();
                    switch (optionIdSelected)
                    {
                        case 0:
                        {
                            //The stored period is shown in minutes; periods up to one minute are shown as one minute
                            int period = NumberUtils.unboxOrDefault(settings.getAutosyncPeriod(), 0);
                            // The stored period is in milliseconds. Example: 20,000 ms shows 1
                            // minute, where plain rounding would show 0. 90,000 ms rounds 1.5 up
                            // to 2. A period of 0 shows 0. A value that is not in
                            // autoSyncIntervals may not match any choice.
                            int minutes;
                            if (period > 0 && period <= 60000)
                                minutes = 1;
                            else
                                minutes = (int) Math.round(period / 60000.0);
                            text = strings.getText( "options-autosync");
                            node = new SelectionEntry( optionIdSelected, text, ByteUtils.toObjectArray(autoSyncIntervals), null, new Integer( minutes), strings.getText( "options-minutes-abbreviation"));
                            break;
                        }
                        case 1:
                        {
                            boolean push = settings.isPushEnabled();
                            text = strings.getText( "options-push");
                            node = new CheckEntry( optionIdSelected, text, push, strings.getText( "options-yes"), strings.getText( "options-no"));
                            break;
                        }
                        case 2:
                        {
                            boolean autosyncRingtone = settings.isRingtoneEnabled();
                            text = strings.getText( "options-ringtone");
                            node = new CheckEntry( optionIdSelected, text, autosyncRingtone, strings.getText( "options-yes"), strings.getText( "options-no"));
                            break;
                        }
                        case 3:
                        {
                            int minimize = settings.getMinimizeTimeout();
                            text = strings.getText( "options-minimize");
                            // The stored timeout is in milliseconds and is divided down to whole
                            // minutes, dropping any remainder, to match minimizeIntervals.
                            node = new SelectionEntry( optionIdSelected, text, ByteUtils.toObjectArray(minimizeIntervals), null, new Integer(minimize/60000), strings.getText( "options-minutes-abbreviation"));
                            break;
                        }
                        case 4:
                        {
                            int minsearchitems = (int)settings.getMinSearchItems();
                            text = strings.getText( "options-minsearchitems");
                            node = new SelectionEntry( optionIdSelected, text, ByteUtils.toObjectArray(minSearchIntervals), null, new Integer(minsearchitems), null);
                            break;
                        }
                        case 5:
                        case 6:
                        case 7:
                        {
                            int passwordIndex = optionIdSelected - 5;
                            // Only whether a key is set is shown, never the key itself.
                            boolean passwordSet = ByteUtils.hasContent(context.getKey(passwordIndex));
                            // The visible slot number is the key index plus one, so ids 5 to 7
                            // show as 1 to 3.
                            text = strings.getText( "options-encryption-password") + " " + (passwordIndex + 1);
                            node = new LinkEntry( optionIdSelected, text, strings.getText( "options-encryption-set-password"), strings.getText( "command-ok"), strings.getText( "command-cancel"), strings.getText( "options-active"), strings.getText( "options-no"), passwordSet, null);
                            break;
                        }
                        case 8:
                            node = new TextEntry( optionIdSelected, settings.getCodepage(), strings.getText("options-moduleconnection-codepage"), strings.getText("options-moduleconnection-dialog-text"), strings.getText("command-ok"), strings.getText("command-cancel"), strings.getText("options-moduleconnection-default"));
                            break;
                        case 9:
                        {
                            long flags;
                            try
                            {
                                // If the flags cannot be read, 7 is used, which marks every reset
                                // entry as active.
                                flags = ((ServiceRegistry) context.getEnvironment()).getEngine().readFlags(15, 7L);
                            }
                            catch (Exception exc)
                            {
                                flags = 7L;
                            }
                            text = strings.getText( "options-reset-soft");
                            // The soft reset entry is active when bit 1 of the flags is set.
                            node = new DialogEntry( optionIdSelected, text, text, strings.getText( "options-resetdialog-soft"), strings.getText( "command-ok"), strings.getText( "command-cancel"), strings.getText( "options-active"), strings.getText( "options-no"), ((flags & 1L) == 1L));
                            break;
                        }
                        case 10:
                        {
                            long flags;
                            try
                            {
                                flags = ((ServiceRegistry) context.getEnvironment()).getEngine().readFlags(15, 7L);
                            }
                            catch (Exception exc)
                            {
                                flags = 7L;
                            }
                            text = strings.getText( "options-reset-hard");
                            // The hard reset entry is active only when all three low bits (value
                            // 7) are set.
                            node = new DialogEntry( optionIdSelected, text, text, strings.getText( "options-resetdialog-hard"), strings.getText( "command-ok"), strings.getText( "command-cancel"), strings.getText( "options-active"), strings.getText( "options-no"), ((flags & 7L) == 7L));
                            break;
                        }
                        case 11:
                            text = strings.getText( "options-proxy-settings");
                            node = new ChoiceEntry( optionIdSelected, settings.getProxySettings(), text, strings.getText( "options-proxy-settings"), strings.getText( "command-ok"), strings.getText( "command-cancel"), strings.getText( "options-active"), strings.getText( "options-proxy-proxy"), strings.getText( "options-proxy-port"), strings.getText( "options-proxy-username"), strings.getText( "password-text"), strings.getText( "options-proxy-enabled"));
                            break;
                        case 12:
                        {
                            boolean showSynevelCount = settings.isSynevelCountShown();
                            text = strings.getText( "options-synevelCount");
                            node = new CheckEntry( optionIdSelected, text, showSynevelCount, strings.getText( "options-yes"), strings.getText( "options-no"));
                            break;
                        }
                        case 13:
                        {
                            boolean showSideNav = settings.isSideNavShown();
                            text = strings.getText( "options-showSideNav");
                            node = new CheckEntry( optionIdSelected, text, showSideNav, strings.getText( "options-yes"), strings.getText( "options-no"));
                            break;
                        }
                        case 14:
                        {
                            String[] mainScreenStyleLabels = new String[]
                                    { strings.getText( "options-main-category-style-variable"),
                                            strings.getText( "command-list"), strings.getText( "command-grid") };
                            // In variable mode, value 0 (the variable label) is preselected.
                            // Otherwise the fixed style 1 or 2 is preselected.
                            if (settings.isMainScreenStyleVariable())
                            {
                                int mainScreenStyleVariable = 0;
                                text = strings.getText( "options-main-screen-style");
                                node = new SelectionEntry( optionIdSelected, text, ByteUtils.toObjectArray(mainScreenStyles), mainScreenStyleLabels, new Integer(mainScreenStyleVariable), null);
                            }
                            else
                            {
                                int mainScreenStyle = settings.getMainScreenStyle();
                                text = strings.getText( "options-main-screen-style");
                                node = new SelectionEntry( optionIdSelected, text, ByteUtils.toObjectArray(mainScreenStyles), mainScreenStyleLabels,
                                        new Integer(mainScreenStyle), null);
                            }
                            break;
                        }
                        case 15:
                        {
                            String[] categoryScreenStyleLabels = new String[]
                                    { strings.getText("options-main-category-style-variable"),
                                            strings.getText("command-list"), strings.getText("command-grid") };
                            if (settings.isCategoryScreenStyleVariable())
                            {
                                int categoryScreenStyleVariable = 0;
                                text = strings.getText( "options-category-screen-style");
                                // The category style reuses the main style values and the same
                                // three labels.
                                node = new SelectionEntry( optionIdSelected, text, ByteUtils.toObjectArray(mainScreenStyles), categoryScreenStyleLabels, new Integer(categoryScreenStyleVariable), null);
                            }
                            else
                            {
                                int categoryScreenStyle = settings.getCategoryScreenStyle();
                                text = strings.getText( "options-category-screen-style");
                                node = new SelectionEntry( optionIdSelected, text, ByteUtils.toObjectArray(mainScreenStyles), categoryScreenStyleLabels,
                                        new Integer(categoryScreenStyle), null);
                            }
                            break;
                        }
                        case 16:
                            text = strings.getText("options-optimize-maindb");
                            node = new DialogEntry( optionIdSelected, text, strings.getText("options-optimize-maindb"), strings.getText("options-optimize-maindb"), strings.getText("command-ok"), strings.getText("command-cancel"), strings.getText("options-active"), strings.getText("options-no"), false);
                            break;
                        case 17:
                            text = strings.getText("options-optimize-masterdatadb");
                            node = new DialogEntry( optionIdSelected, text, strings.getText("options-optimize-masterdatadb"), strings.getText("options-optimize-masterdatadb"), strings.getText("command-ok"), strings.getText("command-cancel"), strings.getText("options-active"), strings.getText("options-no"), false);
                            break;
                        case 18:
                        {
                            // Language codes are the selection values and their display names are
                            // the labels, matched by index. The current language code is
                            // preselected.
                            Localizer currentStrings = context.getSettings();
                            String[] codes = currentStrings.getLanguages();
                            String[] codeLabels = new String[codes.length];
                            for (int i2 = 0; i2 < codes.length; i2++)
                                codeLabels[i2] = currentStrings.getLanguageName(codes [i2]);
                            text = strings.getText( "options-language");
                            String language = settings.getLanguage();
                            node = new SelectionEntry( optionIdSelected, text, codes, codeLabels, language, null);
                            break;
                        }
                        case 19:
                        {
                            boolean syncSilent = settings.isSyncSilent();
                            text = strings.getText( "options-sync-silent");
                            node = new CheckEntry( optionIdSelected, text, syncSilent, strings.getText( "options-yes"), strings.getText( "options-no"));
                            break;
                        }
                        case 20:
                        {
                            boolean syncSilentShowResult = settings.isSyncSilentShowResult();
                            text = strings.getText( "options-sync-silent-show-result");
                            node = new CheckEntry( optionIdSelected, text, syncSilentShowResult, strings.getText( "options-yes"), strings.getText( "options-no"));
                            break;
                        }
                        case 21:
                        {
                            int signatureStrokeWidth = settings.getSignatureStrokeWidth();
                            text = strings.getText( "options-signature-stroke-width");
                            node = new SelectionEntry( optionIdSelected, text, ByteUtils.toObjectArray(signatureStrokeWidths), null, new Integer(signatureStrokeWidth), "x");
                            break;
                        }
                        case 22:
                        {
                            int syncQosMinUploadrate = settings.getSyncQosMinUploadRate();
                            text = strings.getText( "options-syncqos-min-uploadrate");
                            node = new SelectionEntry( optionIdSelected, text, ByteUtils.toObjectArray(syncQosUploadRates), null, new Integer(syncQosMinUploadrate), "kB/s");
                            break;
                        }
                        case 23:
                        {
                            int syncQosMinDownloadrate = settings.getSyncQosMinDownloadRate();
                            text = strings.getText( "options-syncqos-min-downloadrate");
                            node = new SelectionEntry( optionIdSelected, text, ByteUtils.toObjectArray(syncQosDownloadRates), null, new Integer(syncQosMinDownloadrate), "kB/s");
                            break;
                        }
                        case 24:
                        {
                            byte syncQosMinUploadrateRegression = settings.getSyncQosUploadRateRegression();
                            text = strings.getText( "options-syncqos-uploadrate-regression");
                            node = new SelectionEntry( optionIdSelected, text, ByteUtils.toObjectArray(syncQosRegressionPercents), null, new Integer(syncQosMinUploadrateRegression), "%");
                            break;
                        }
                        case 25:
                        {
                            int syncQosMinSignallevel = settings.getSyncQosMinSignalLevel();
                            text = strings.getText( "options-syncqos-min-signallevel");
                            node = new SelectionEntry( optionIdSelected, text, ByteUtils.toObjectArray(syncQosSignalLevels), null, new Integer(syncQosMinSignallevel), null);
                            break;
                        }
                        case 26:
                        {
                            long flags;
                            try
                            {
                                flags = ((ServiceRegistry) context.getEnvironment()).getEngine().readFlags(15, 2L);
                            }
                            catch (Exception exc)
                            {
                                flags = 7L;
                            }
                            text = strings.getText( "options-reset-masterdata");
                            // The masterdata reset entry checks bit 2 of the flags; a failed read
                            // still falls back to 7.
                            node = new DialogEntry( optionIdSelected, text, text, strings.getText( "options-resetdialog-masterdata"), strings.getText( "command-ok"), strings.getText( "command-cancel"), strings.getText( "options-active"), strings.getText( "options-no"), ((flags & 2L) == 2L));
                            break;
                        }
                        case 27:
                        {
                            long flags;
                            try
                            {
                                flags = ((ServiceRegistry) context.getEnvironment()).getEngine().readFlags(15, 4L);
                            }
                            catch (Exception exc)
                            {
                                flags = 7L;
                            }
                            text = strings.getText( "options-reset-documents");
                            // The documents reset entry checks bit 4 of the flags, with the same
                            // fallback of 7.
                            node = new DialogEntry( optionIdSelected, text, text, strings.getText( "options-resetdialog-documents"), strings.getText( "command-ok"), strings.getText( "command-cancel"), strings.getText( "options-active"), strings.getText( "options-no"), ((flags & 4L) == 4L));
                            break;
                        }
                        case 28:
                        {
                            boolean syncCounter = settings.isSyncCounterShown();
                            text = strings.getText( "options-sync-counter");
                            node = new CheckEntry( optionIdSelected, text, syncCounter, strings.getText( "options-yes"), strings.getText( "options-no"));
                            break;
                        }
                        case 29:
                        {
                            short fontSize = settings.getFontSizeMultiplicator();
                            text = strings.getText("options-font-size-multiplicator");
                            // The stored percentage is preselected from fontSizePercents and shown
                            // with a "%" suffix.
                            node = new SelectionEntry( optionIdSelected, text, ByteUtils.toObjectArray(fontSizePercents), null, new Integer( fontSize), "%");
                            break;
                        }
                        case 30:
                        {
                            boolean showSyncCycles = settings.isSyncCounterShowSyncCycles();
                            text = strings.getText("options-sync-counter-show-synccycles");
                            node = new CheckEntry( optionIdSelected, text, showSyncCycles, strings.getText( "options-yes"), strings.getText( "options-no"));
                            break;
                        }
                        case 31:
                        {
                            boolean downloadsAccumulated = settings.isSyncCounterDownloadsAccumulated();
                            text = strings.getText("options-sync-counter-downloads-accumulated");
                            node = new CheckEntry( optionIdSelected, text, downloadsAccumulated, strings.getText( "options-yes"), strings.getText( "options-no"));
                            break;
                        }
                        case 32:
                        {
                            boolean uploadsAccumulated = settings.isSyncCounterUploadsAccumulated();
                            text = strings.getText("options-sync-counter-uploads-accumulated");
                            node = new CheckEntry( optionIdSelected, text, uploadsAccumulated, strings.getText( "options-yes"), strings.getText( "options-no"));
                            break;
                        }
                        case 33:
                        {
                            // The current font name is read before the list of families is built.
                            String currentFontName = settings.getFontType();
                            FontManager assets = (FontManager) fontOptions;
                            // build user friendly names; the first entry is the system font
                            String[] available = assets.getFontFamilies();
                            // The labels match the family list by index. The first family is shown
                            // with the localized system font text and the others under their own
                            // names.
                            String[] fontNames = new String[available.length];
                            for (int i2 = 0; i2 < available.length; i2++)
                                fontNames[i2] = ( i2 == 0 ? strings.getText( "options-font-type-systemfont") : available[i2] );

                            // The stored name "SystemFont" is shown as the localized system font
                            // text.
                            currentFontName = StringUtils2.equalsNonNull(currentFontName, "SystemFont")?strings.getText("options-font-type-systemfont"):currentFontName;
                            text = strings.getText( "options-font-type");
                            // The raw family names are the selection values, and the labels built
                            // above are what the user sees.
                            node = new SelectionEntry( optionIdSelected, text, ((FontManager) fontOptions).getFontFamilies(), fontNames, currentFontName, "");
                            break;
                        }
                        case 34:
                        {
                            boolean showSyncResult = settings.isSyncShowResult();
                            text = strings.getText( "options-sync-show-result");
                            node = new CheckEntry( optionIdSelected, text, showSyncResult, strings.getText( "options-yes"), strings.getText( "options-no"));
                            break;
                        }
                        case 35:
                        {
                            boolean showProgressAlways = settings.isOnlineSyncShowProgressAlways();
                            text = strings.getText("options-onlinesync-show-progress-always");
                            node = new CheckEntry( optionIdSelected, text, showProgressAlways, strings.getText( "options-yes"), strings.getText( "options-no"));
                            break;
                        }
                        case 36:
                        {
                            boolean showOnlineSyncResult = settings.isOnlineSyncShowResult();
                            text = strings.getText( "options-onlinesync-show-result");
                            node = new CheckEntry( optionIdSelected, text, showOnlineSyncResult, strings.getText( "options-yes"), strings.getText( "options-no"));
                            break;
                        }
                        case 37:
                        {
                            byte logOutputLevel = settings.getMelLogOutputLevel();
                            text = strings.getText( "options-mel-log-outputlevel");
                            // Levels and their names are paired through the static arrays by
                            // index.
                            node = new SelectionEntry( optionIdSelected, text, logOutputLevels, logOutputLevelNames, new Integer(logOutputLevel), "");
                            break;
                        }
                        case 38:
                        {
                            byte logDestination = settings.getMelLogDestination();
                            // Destination 0 is labelled console and 1 is labelled file. The stored
                            // byte is preselected.
                            Integer[] destinations = new Integer[]{new Integer(0), new Integer(1)};
                            String[] destinationLabels = new String[]{strings.getText( "options-mel-log-destination-console"), strings.getText( "options-mel-log-destination-file")};
                            text = strings.getText( "options-mel-log-destination-default");
                            node = new SelectionEntry( optionIdSelected, text, destinations, destinationLabels, new Integer(logDestination), "");
                            break;
                        }
                        case 39:
                        {
                            int logFileSizeMax = settings.getMelLogFileSizeMax();
                            text = strings.getText( "options-mel-log-filesize-max");
                            node = new SelectionEntry( optionIdSelected, text, ByteUtils.toObjectArray(logFileSizes), null, new Integer(logFileSizeMax), "MB");
                            break;
                        }
                        case 40:
                            text = strings.getText( "options-wipe-mel-log-files");
                            // The wipe entry passes null for both status texts and is never shown
                            // as active.
                            node = new DialogEntry( optionIdSelected, text, strings.getText( "options-wipe-mel-log-files"), strings.getText( "options-wipe-mel-log-files-dialog"), strings.getText( "command-ok"), strings.getText( "command-cancel"), null, null, false);
                            break;
                        case 41:
                        {
                            boolean scrollbarPersists = settings.isScrollbarPersists();
                            text = strings.getText( "options-scrollbar-persists");
                            node = new CheckEntry( optionIdSelected, text, scrollbarPersists, strings.getText( "options-yes"), strings.getText( "options-no"));
                            break;
                        }
                        case 42:
                        {
                            boolean staticSyncUrl = settings.isStaticSyncUrl();
                            text = strings.getText( "options-static-syncurl");
                            node = new CheckEntry( optionIdSelected, text, staticSyncUrl, strings.getText( "options-yes"), strings.getText( "options-no"));
                            break;
                        }
                        // An id with no case here leaves the entry null, so getItemText shows an
                        // empty label for it.
                        default:
                            break;
                    }
                }
            }
        }
        catch (Exception exception)
        {
            // Any failure while building an entry, such as a bad cast of a stored value, is
            // reported with code 502 and the row index.
            throw new CodedException((short) 502, i, exception);
        }
        
        // Null for title rows and for ids the switch does not handle.
        return node;
    }

    /**
     * Returns only the state name in brackets, with no field contents.
     */
    @Override
    public String toString()
    {
        StringBuffer result = new StringBuffer("ControllerStateMenuOptions=[");
        return result.append("]").toString();
    }
}
