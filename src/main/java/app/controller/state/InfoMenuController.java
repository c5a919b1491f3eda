/*
 * Builds and serves a read-only information screen as a list of label/value rows, either a main
 * page or a license page depending on the basic flag. The constructor fills the items vector once:
 * the main page draws on application properties, client settings, sync timestamps, device data and
 * memory figures, and the license page lists libraries with their license texts. The rendering
 * callbacks then index into items by row position and derive type, mode, style and text from each
 * InfoItem. handleCommand switches between the two pages and returns to the state passed in as
 * factory.
 */
package app.controller.state;

import app.camera3.PropertiesStore;
import app.connect.DeviceInfo;
import app.connect.Localizer;
import app.connect.ServiceRegistry;
import app.controller.event.SyncEventHandler;
import app.controller.event.action.ActionRequest;
import app.customization.CustomizationManager;
import app.dataaccess.model.HierarchyKey;
import app.dataaccess.model.PreparedMenuHierarchy;
import app.layout.style.Insets;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.layout.style.Sizes;
import app.layout.view.Header;
import app.layout.view.Renderer;
import app.license.License;
import app.session.SessionContext;
import app.session.engine.ModeValue;
import app.session.engine.Payload;
import app.session.engine.Resolver;
import app.session.engine.SessionState;
import app.util.ByteUtils;
import image.header.StringUtils2;
import app.session.ClientSettings;

import android.os.Build;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Acts as its own renderer, header provider and event handler, so every callback reads from the
 * fields set up in the constructor.
 */
public class InfoMenuController extends BaseState implements Renderer, Header
{
    /**
     * Row list built only in the constructor. Every per-index callback casts its elements to
     * InfoItem, so anything else stored here would break them.
     */
    public final Vector items;

    public final Orientation headerStyle;

    public final ClientSettings state;
    public final CustomizationManager session;
    public final SessionState factory;
    public final Resolver settings;

    public final Localizer resources;

    public final Orientation defaultStyle;
    public final Orientation selectedStyle;
    public final Orientation activeStyle;

    public final int currentYear;

    /**
     * False builds the main info page and true builds the license page. It also chooses the footer
     * text and what command 241 does.
     */
    public boolean basic = false;

    /**
     * Each name forms the property keys "System-<name>" and "System-<name>-Label" used to label
     * the sync system.
     */
    public static final String[] environments = {"Development", "Quality", "Demo", "Production"};

    public InfoMenuController(SessionContext manager, SessionState factory, boolean basic)
    {
        super(manager);

        this.state = manager.pushProxy;
        this.session = manager.stateManager;
        DeviceInfo device = (DeviceInfo)((ServiceRegistry)manager.spiFactory).deviceInfo;
        this.factory = factory;
        this.settings = manager.propProxy;
        this.resources = manager.settings;

        Calendar cal = Calendar.getInstance();
        // Calendar field 1 is Calendar.YEAR.
        currentYear = cal.get(1);

        items = new Vector();

        this.basic = basic;
        if(!basic)
        {
            // Styles in the main page differ from the basic branch only in the second byte of the
            // selected and active styles.
            defaultStyle = new Orientation((byte)1, (byte)1, session.styleDefaults.getDefaultStyleValue());
            selectedStyle = new Orientation((byte)0, (byte)1, session.styleDefaults.getSelectedStyleValue());
            activeStyle = new Orientation((byte)0, (byte)1, session.styleDefaults.getActiveStyleValue());
            String version = null;
            DeviceInfo deviceInfo = (DeviceInfo)((ServiceRegistry)context.spiFactory).deviceInfo;
            // The sync URL may be null when the property is absent. It is reused below for both
            // the System label and the protocol check.
            version = ((PropertiesStore)settings).getProperty("SyncURL", null);
            items.addElement(new InfoItem("General", "General", false, false, false, true));
            items.addElement(new InfoItem("Vendor",    ((PropertiesStore)settings).getProperty("Vendor",""),   false, false, false, false));
            items.addElement(new InfoItem("Info-URL",  ((PropertiesStore)settings).getProperty("Info-URL",""),   false, false, false, false));
            items.addElement(new InfoItem("Version",  ((PropertiesStore)settings).getProperty("Version",""),  false, false, false, false));
            items.addElement(new InfoItem("Build",    ((PropertiesStore)settings).getProperty("Build",""),   false, false, false, false));
            items.addElement(new InfoItem("Core",    CORE_VERSION,   false, false, false, false));
            items.addElement(new InfoItem("Language",    state.language,   false, false, false, false));
            // Starts as the raw sync URL, so the row still shows the URL when no environment
            // matches.
            String system = version;
            items.addElement(new InfoItem("Synchronization", "Synchronization", false, false, false, true));
            try
            {
                // use the label of the configured system whose URL matches the sync URL
                for(int i = 0; i < environments.length; ++i)
                {
                    String url = ((PropertiesStore)settings).getProperty("System-"+environments[i],"");
                    // The loop does not stop on a match, so when several environment URLs are
                    // contained in the sync URL, the label of the last one in environments wins.
                    if (version.contains(url)){
                        system = ((PropertiesStore)settings).getProperty("System-"+environments[i]+"-Label",version);
                    }
                }
            } catch(Exception e) {
                // Any exception in the loop, for example contains() on a null sync URL, makes the
                // row show the raw sync URL value.
                system = version;
            }
            items.addElement(new InfoItem("System", system, false, false, false, false));
            String protocol = null;
            // Lowercased so the scheme check ignores case.
            version = StringUtils2.valueOrEmpty(version).toLowerCase();
            if (version.contains("https://") != version.contains("http://"))
                protocol = version.contains("https://") ? "HTTPS" : "HTTP";
            else
                protocol = "potentially HTTP";
            items.addElement(new InfoItem("Sync Protocol", protocol, false, false, false, false));

            items.addElement(new InfoItem("Push host address",  StringUtils2.valueOrEmpty(state.getMainScreenItemMarginRight()), false, false, false, false));
            // version is reused from here on as a scratch string for each row's value.
            version = null;
            long nNow = System.currentTimeMillis();
            try
            {
                // Age of the last sync in whole seconds.
                long diffSeconds = (nNow-state.lastSyncTime)/1000;
                version = "-";
                // Ages of a year (31,536,000 s) or more show "-". A timestamp of 0 gives an age of
                // decades, so it shows "-". An age of 3725 s shows the formatted date followed by
                // the duration 1, 2 and 5 for hours, minutes and seconds.
                if (diffSeconds < SECOND_TO_YEAR){
                    version = resources.formatDateTime(state.lastSyncTime, (byte)0) + "  (" + formatDuration(diffSeconds) + ")";
                }

                // The add is inside the try, so if formatting throws, the "Last sync" row is left
                // out entirely rather than shown with "-".
                items.addElement(new InfoItem("Last sync",  version, false, false, false, false));
            } catch (Exception e){ }

            version = null;
            try
            {
                // Same age rule as the last-sync row, applied to the last full sync timestamp.
                // This row is also omitted if anything throws.
                long diffSeconds = (nNow-state.lastSyncTimestamp)/1000;
                version = "-";
                if (diffSeconds < SECOND_TO_YEAR){
                    version = resources.formatDateTime(state.lastSyncTimestamp, (byte)0) + "  (" + formatDuration(diffSeconds) + ")";
                }
                items.addElement(new InfoItem("Last full sync",  version, false, false, false, false));
            } catch (Exception e){ }

            items.addElement(new InfoItem("Participant", "Participant", false, false, false, true));

            items.addElement(new InfoItem("Participant ID", Long.toString(state.userId),   false, false, false, false));
            items.addElement(new InfoItem("Install ID", Integer.toString(state.sessionId),   false, false, false, false));
            items.addElement(new InfoItem("Device ID", Integer.toString(state.deviceId),   false, false, false, false));
            items.addElement(new InfoItem("Sync ID", Integer.toString(state.signatureMinPixels),   false, false, false, false));

            items.addElement(new InfoItem("Device address",  StringUtils2.valueOrEmpty(state.logPath), false, false, false, false));

            items.addElement(new InfoItem("Device", "Device", false, false, false, true));

            version = null;
            version = StringUtils2.valueOrEmpty(Build.VERSION.RELEASE);
            items.addElement(new InfoItem("OS",  StringUtils2.valueOrEmpty("Android") + " "+ version, false, false, false, false));
            items.addElement(new InfoItem("OS Build",  StringUtils2.valueOrEmpty(Build.DISPLAY), false, false, false, false));
            items.addElement(new InfoItem("OS Architecture",  StringUtils2.valueOrEmpty(deviceInfo.getArchitecture()), false, false, false, false));

            items.addElement(new InfoItem("Device model",  StringUtils2.valueOrEmpty(deviceInfo.getDeviceName()), false, false, false, false));

            items.addElement(new InfoItem("System language",  StringUtils2.valueOrEmpty(Locale.getDefault().getLanguage()), false, false, false, false));
            items.addElement(new InfoItem("Memory", "Memory", false, false, false, true));
            version = null;
            try
            {
                // Bytes are converted to whole kilobytes by integer division, so 1536 bytes shows
                // "1k". A failure shows the exception text as the value instead of dropping the
                // row.
                version = Integer.toString(context.dataAccess.getMinAvailableMemory()/1024) + "k";
            } catch (Exception e){
                version = e.toString();
            }


            items.addElement(new InfoItem("Min available",  version , false, false, false, false));

            version = null;
            try
            {
                // Same conversion and exception fallback as the minimum-memory row.
                version = Integer.toString(context.dataAccess.getMaxAvailableMemory()/1024) + "k";
            } catch (Exception e){
                version = e.toString();
            }
            items.addElement(new InfoItem("Max available",  version , false, false, false, false));

            items.addElement(new InfoItem("Legal", "Legal", false, false, false, true));
            // This is the row whose selection opens the license page through command 215 in
            // handleCommand.
            items.addElement(new InfoItem("Open source software", "Licenses", true, true, false, false));
            version = "PrivacyPolicy";
            version = ((PropertiesStore)settings).getProperty(version, null);
            // The privacy policy row is added only when the property holds non-blank text.
            if (!StringUtils2.isBlank(version))
                items.addElement(new InfoItem("PrivacyPolicy", version, true, false, true, false));
            // The range ends at currentYear, so the text updates each year without a code change.
            items.addElement(new InfoItem("Copyright", "Fieldwork App (c) 2007 - " + currentYear + "\n", true, false, false, false));
        }
        else
        {
            // In the basic page, the second byte is 0 for the selected and active styles, where
            // the main page uses 1.
            defaultStyle = new Orientation((byte)1, (byte)1, session.styleDefaults.getDefaultStyleValue());
            selectedStyle = new Orientation((byte)0, (byte)0, session.styleDefaults.getSelectedStyleValue());
            activeStyle = new Orientation((byte)0, (byte)0, session.styleDefaults.getActiveStyleValue());

            // Open Source Software
            items.addElement(new InfoItem("Used libraries", "Used libraries", false, false, false, true));
            // Collects License objects: three built in here, followed by the device-specific list,
            // before sorting.
            Vector menuItems = new Vector();
            menuItems.addElement(new License("The Legion Of The Bouncy Castle", "", "http://www.bouncycastle.org", (byte)2));
            menuItems.addElement(new License("freeSFX", "", "http://www.freesfx.co.uk", (byte)0));
            menuItems.addElement(new License("Commons Validator", "", "https://commons.apache.org/proper/commons-validator/", (byte)1));
            DeviceInfo deviceInfo = (DeviceInfo)((ServiceRegistry)context.spiFactory).deviceInfo;
            License[] libraries = deviceInfo.OPEN_SOURCE_LIBRARIES;
            for (int i = 0; i < libraries.length; i++)
                menuItems.addElement(libraries[i]);
            // Sorts the whole vector, since the index range 0..size-1 is inclusive. An empty
            // vector is impossible here because three entries are always added first.
            ByteUtils.sort(menuItems, 0, menuItems.size()-1);
            // Maps each license id to its data array, keeping one entry per id for the license
            // section below.
            Hashtable keys = new Hashtable();
            for (int i = 0; i < menuItems.size(); i++)
            {
                License license = (License)menuItems.elementAt(i);
                StringBuffer label = new StringBuffer();
                label.append(license.name);
                if (!StringUtils2.isBlank(license.fullName))
                {
                    label.append(" ");
                    label.append(license.fullName);
                }
                // License.licenses is keyed by the Byte id. The short name is used only when the
                // entry exists and has exactly three strings. Otherwise the label is just the name
                // and full name.
                String[] licenseData = (String[])License.licenses.get(license.id);
                String licenseName;
                if (licenseData != null && licenseData.length == 3)
                    licenseName = licenseData[0];
                else
                    licenseName = "";
                // The parenthesised license name is appended only when it is non-blank. So a
                // library "X" with full name "Y" and license "Z" gets the label "X Y (Z)".
                if (!StringUtils2.isBlank(licenseName))
                {
                    label.append(" (");
                    label.append(licenseName);
                    label.append(")");
                }
                // Each library row shows the library URL as its value.
                items.addElement(new InfoItem(label.toString(),  license.url, true, false, false, false));
                Byte licenseKey = license.id;
                // Only ids present in License.licenses are collected, and a repeated id is stored
                // once, so each license text row appears once even when several libraries share
                // it.
                if (!keys.containsKey(licenseKey) && License.licenses.containsKey(licenseKey))
                    keys.put(licenseKey, License.licenses.get(licenseKey));
            }
            // The "Licenses" section is added only if at least one library has known license data.
            if (keys.size() > 0)
            {
                items.addElement(new InfoItem("Licenses", "Licenses", false, false, false, true));
                // Hashtable enumeration order is unspecified, so these rows do not follow the
                // sorted library order above.
                Enumeration e = keys.keys();
                while (e.hasMoreElements())
                {
                    Byte idx = (Byte)e.nextElement();
                    String[] data =	(String[])keys.get(idx);
                    // The label is element 1 followed by element 0 in parentheses, and the value
                    // is element 2 of the license data array.
                    items.addElement(new InfoItem(data[1] + " (" + data[0] + ")",  data[2], true, true, false, false));
                }
            }
        }

        // Assigned after the branch because both pages use the same header row style.
        headerStyle = new Orientation((byte)1, (byte)1, session.styleDefaults.getHeaderStyleValue());

    }

    /**
     * 365·24·3600 = 31,536,000 seconds. The product fits in an int before it is widened to long.
     */
    private static final long SECOND_TO_YEAR = 365 * 24 * 3600;

    /**
     * Hours are not wrapped at 24, so 90000 s gives 25 hours. For 3725 s the parts are 3725/3600 =
     * 1 h, 3725/60 % 60 = 2 min and 3725 % 60 = 5 s, each passed through StringUtils2.padLeft with
     * width 2.
     */
    public final String formatDuration(long diffSeconds) {
        return "" +
            (StringUtils2.padLeft(2, Long.toString(diffSeconds / 3600))) +
            ":" + (StringUtils2.padLeft(2, StringUtils2.padLeft(2, Long.toString(diffSeconds / 60 % 60)))) +
            ":" + (StringUtils2.padLeft(2, Long.toString(diffSeconds % 60)));
    }

    @Override
    public double getProgress()
    {
        // Turns the stored percentage into a factor, so a setting of 120 returns 1.2.
        return state.fontSizeMultiplicator / 100.0;
    }

    @Override
    public int getCode()
    {
        return 6;
    }

    /**
     * Field initializers run before the constructor body, so this value is already set when the
     * "Core" row reads it, even though it is declared further down.
     */
    private String CORE_VERSION = "2.6.127";

    @Override
    public final String getTitle()
    {
        // The localized title is uppercased only when the client setting asks for it.
        return StringUtils2.toUpperCaseIf(resources.getText("info-title"), state.headerTextUppercase);
    }

    @Override
    public int getDepth()
    {
        // Row count equals the size of items, which is fixed after construction.
        return items.size();
    }

    @Override
    public boolean isCollapsed()
    {
        return context.synevelManager.isCollapsed();
    }

    @Override
    public Object getScreenTypeIcon()
    {
        // The result of isAvailable is ignored. The icon is returned only when screen type icons
        // are enabled, and null otherwise.
        session.isAvailable();
        return state.screentypeIconsVisible?session.getCustomIcon((short)53):null;
    }

    @Override
    public Object getItem(int index)
    {
        // Delegates to the client settings object rather than to items. Row data is read through
        // getFlag, getHeader and getSourceName.
        return state.getItemObject(index);
    }

    @Override
    public String getStatusText()
    {
        String text;
        // The main page uses the configured footer button text. The license page uses the
        // localized "command-back" text, matching command 241 returning to the main page.
        if (basic == false)
            text = state.footerButtonText;
        else
            text = resources.getText("command-back");
        return StringUtils2.toUpperCaseIf(text, state.footerButtonTextUppercase);
    }

    @Override
    public byte getHeaderSeparatorWeight()
    {
        return state.headerSeparatorLineweight;
    }

    @Override
    public byte getHeaderSeparatorStyle()
    {
        return state.headerSeparatorLinestyle;
    }

    @Override
    public boolean isHeaderSeparatorVisible()
    {
        // A line style of 0 hides the separator, so the weight is irrelevant then.
        return state.headerSeparatorLinestyle != 0;
    }

    @Override
    public byte getFooterSeparatorStyle()
    {
        return state.footerSeparatorLinestyle;
    }

    @Override
    public boolean isFooterSeparatorVisible()
    {
        // Same rule as the header separator: style 0 means hidden.
        return state.footerSeparatorLinestyle != 0;
    }

    @Override
    public byte getFooterSeparatorWeight()
    {
        return state.footerSeparatorLineweight;
    }

    @Override
    public boolean isResizable()
    {
        return state.showSideNav;
    }

    @Override
    public Boolean getSessionFlag()
    {
        return null;
    }

    @Override
    public byte getTitleAlignment()
    {
        return state.timeout;
    }

    @Override
    public byte getMode(int index)
    {
        // Header rows (type 9) get mode 3. Other rows get 2 when their link flag is set and 1
        // otherwise. The default of 1 covers a null element.
        byte kind = 1;

        if (getType(index) == 9)
            kind = 3;
        else if (getType(index) == 8)
        {
            InfoItem info = (InfoItem)items.elementAt(index);
            if (info != null)
                kind = (info.link) ? (byte)2 : (byte)1;
        }
        return kind;
    }

    @Override
    public byte getType(int index)
    {
        // A row is type 9 only when its InfoItem has the header flag. Every other row, including a
        // null element, is type 8. An index outside the vector throws from elementAt.
        byte type = 8;
        InfoItem info = (InfoItem)items.elementAt(index);
        if (info != null && info.header)
            type = 9;
        return type;
    }

    @Override
    public boolean isVisibleAt(int index)
    {
        boolean visible = false;
        // A null element counts as not visible, which also selects the inactive style in getAxis.
        InfoItem info = (InfoItem)items.elementAt(index);
        if (info != null)
            visible = info.visible;
        return visible;
    }

    @Override
    public boolean isEnabledAt(int index)
    {
        boolean enabled = false;
        // A null element counts as disabled.
        InfoItem info = (InfoItem)items.elementAt(index);
        if (info != null)
            enabled = info.enabled;
        return enabled;
    }

    @Override
    public boolean isSticky()
    {
        return state.showSynevelCount;
    }

    @Override
    public byte getStyle(int index)
    {
        return 1;
    }

    @Override
    public Insets getMargin(int index)
    {
        // Margins depend only on the row type, so all header rows share one margin and all value
        // rows share another.
        return ByteUtils.createItemInsets(state, getType(index));
    }

    @Override
    public Insets getPadding(int index)
    {
        // Padding also receives the index, so it can differ between rows of the same type.
        return ByteUtils.createItemInsetsAt(state, getType(index), index);
    }

    @Override
    public Insets getEndInsets()
    {
        return ByteUtils.createEndInsets(state);
    }

    @Override
    public Insets getStartInsets()
    {
        return ByteUtils.createStartInsets(state);
    }

    @Override
    public Orientation getLayout(int index)
    {
        InfoItem item = (InfoItem)items.elementAt(index);
        // Header rows use headerStyle and every other row, including null, uses defaultStyle.
        return (item != null && item.header) ? headerStyle : defaultStyle;
    }

    @Override
    public Orientation getOkButtonStyle()
    {
        return ByteUtils.createStaticLayout(null, null, null, state, session, ((ServiceRegistry)context.spiFactory).settings);
    }

    @Override
    public Orientation getBackButtonStyle()
    {
        return ByteUtils.createPreviewLayout(false, null, null, null, state, session, ((ServiceRegistry)context.spiFactory).settings);
    }

    @Override
    public Orientation getTitleStyle()
    {
        return ByteUtils.createDefaultLayout(null, null, null, state, session, ((ServiceRegistry)context.spiFactory).settings);
    }

    @Override
    public Orientation getAxis(int index)
    {
        InfoItem item = (InfoItem)items.elementAt(index);
        // Rows that are visible or enabled get activeStyle, and the rest get selectedStyle.
        return item != null && (item.visible || item.enabled) ? this.activeStyle : this.selectedStyle;
    }

    @Override
    public String getSourceName(int index)
    {
        InfoItem item = (InfoItem)items.elementAt(index);
        // The value shown for a row is the InfoItem value, such as a URL, version or formatted
        // date.
        return (item != null) ? item.value : null;
    }

    @Override
    public String getHeader(int index)
    {
        InfoItem item = (InfoItem)items.elementAt(index);
        // Uppercasing applies only to header rows, and only when the spacer-text setting is on.
        boolean uppercase = getType(index) == 9 && state.infoOptionsSpacerTextUppercase;
        return StringUtils2.toUpperCaseIf((item != null) ? item.label : null, uppercase);
    }

    @Override
    public boolean canSync()
    {
        // The info screen never offers sync.
        return false;
    }

    @Override
    public Sizes getSizes()
    {
        return session.styleDefaults;
    }

    @Override
    public boolean canSkip()
    {
        return false;
    }

    @Override
    public byte getPrecision(int index)
    {
        return 0;
    }

    @Override
    public byte getAccent(int index)
    {
        return 0;
    }

    @Override
    public Object getFlag(int index)
    {
        // Returns the InfoItem itself, so callers can read all of its flags, not just one field.
        return items.elementAt(index);
    }

    @Override
    public byte getSourceKind(int index)
    {
        // Source kind mirrors getType, 8 or 9.
        return getType(index);
    }

    @Override
    public int getWidth(int index)
    {
        return session.styleDefaults.getItemSpacing();
    }

    @Override
    public Object getRaw(int index)
    {
        return null;
    }

    @Override
    public int getStep(int index)
    {
        return session.styleDefaults.getMaxLines();
    }

    @Override
    public SyncEventHandler getReport()
    {
        // The controller handles its own events through handleCommand.
        return this;
    }

    @Override
    public String[] getArguments()
    {
        return new String[] {};
    }

    @Override
    public SessionState handleCommand(int command, Payload data) throws Exception
    {
        // Every command returns the next state. The default returns this controller, so unknown
        // commands leave the screen unchanged.
        switch (command)
        {
            case 215:
            {
                // Opens the license page. It reuses factory as its back target.
                return new InfoMenuController(context, factory, true);
            }

            case 241:
            {
                if (basic)
                {
                    return new InfoMenuController(context, factory, false);
                }
            }
            // from the main info screen, 241 returns to the previous state like 240
            case 240:
            {
                // factory is the state given at construction. Both pages carry the same factory,
                // so 240 from either page leaves the info screen altogether.
                return factory;
            }

            default:
            {
                return this;
            }
        }
    }

    @Override
    public ModeValue getPendingRoute()
    {
        return null;
    }

    @Override
    public Settings2 getStyle()
    {
        return this.session.helper;
    }

    @Override
    public Metrics getMetrics()
    {
        return session.styleDefaults;
    }

    @Override
    public PreparedMenuHierarchy getAlignment()
    {
        // Prepares the hierarchy for an empty path with no extra arguments.
        return context.synevelManager.prepareHierarchy(new String[0], null, false);
    }

    @Override
    public Boolean getNextSessionFlag()
    {
        // Always TRUE, in contrast to getSessionFlag, which is always null.
        return Boolean.TRUE;
    }

    @Override
    public ActionRequest getFinalEvent()
    {
        return null;
    }

    @Override
    public boolean clearsCache()
    {
        return false;
    }

    @Override
    public HierarchyKey[] getColumns()
    {
        return null;
    }

    @Override
    public Integer[] getTimeouts()
    {
        return null;
    }

    @Override
    public void release()
    {
    }

    @Override
    public Settings2 getDefaultSettings()
    {
        return this.session.helper;
    }

    @Override
    public boolean isFinal()
    {
        return false;
    }

    @Override
    public SessionState getNext()
    {
        // Returns this controller, so the screen stays active until handleCommand returns a
        // different state.
        return this;
    }

    @Override
    public String toString()
    {
        // Includes only the session context, not the rows.
        return "ControllerStateMenuInfo=[_managerFactory=" + context + "]";
    }
}
