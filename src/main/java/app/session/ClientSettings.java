package app.session;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import app.camera3.PropertiesStore;
import app.connect.Localizer;
import app.connect.OptionStore;
import app.connect.ServiceRegistry;
import app.engine.data.access.storage.records.AbstractRecordStore;
import app.error.CodedException;
import app.files.StorageUtil;
import app.io.BlobUtils;
import app.layout.style.Orientation;
import app.layout.view.CellData;
import app.session.engine.StartupDelegate;
import app.session.engine.StartupHost;
import app.storage.events.Sink;
import app.util.ByteUtils;
import app.wire.filter.Handler2;
import app.wire.stream.RouteInfo;

/**
 * The user's and the client's settings: the credentials (user id and secret), the device and
 * session ids, the language, push, autosync and sync QoS choices, the HTTP proxy and headers of
 * the sync, and the layout, label and style values that the server's customization sets.
 * <p>
 * The values that the options screen changes are kept in the Property table of the session's
 * record store (see {@link #store}, ids as the options screen writes them) and are read back by
 * {@link #loadSettings()}. The credentials, ids, language, push flag and sync times use the
 * record ids listed below. Customization values are held here while the session runs.
 */
public class ClientSettings {
    /** Property record ids of the values that this class stores itself. */
    public static final int RECORD_DEVICE_ID = 1;
    public static final int RECORD_SESSION_ID = 2;
    public static final int RECORD_USER_ID = 4;
    public static final int RECORD_SECRET = 5;
    public static final int RECORD_LANGUAGE = 9;
    public static final int RECORD_PUSH_ENABLED = 10;
    public static final int RECORD_LAST_SYNC_TIME = 12;
    public static final int RECORD_OPTIONS = 13;
    public static final int RECORD_PROXY = 22;
    /** Options that this class stores itself: the main menu's and the categories' style and toggle, the log's level and destination. */
    public static final int RECORD_MAIN_MENU_STYLE = 32;
    public static final int RECORD_MAIN_MENU_TOGGLE = 33;
    public static final int RECORD_CATEGORY_STYLE = 34;
    public static final int RECORD_CATEGORY_TOGGLE = 35;
    public static final int RECORD_MEL_LOG_LEVEL = 340;
    public static final int RECORD_MEL_LOG_DESTINATION = 342;

    /** The text style of a part that the server's customization hasn't styled: plain, medium, black. */
    public static Orientation plainStyle() {
        return new Orientation((byte) 0, (byte) 1, 0xFF000000);
    }

    /**
     * Typed writes into the Property table, under the record ids that the callers pass.
     */
    public static class Records {
        public final AbstractRecordStore records;

        public Records(AbstractRecordStore records) {
            this.records = records;
        }

        public void putBoolean(int id, boolean value) throws CodedException {
            records.writeBoolean(id, value);
        }

        public void putInt(int id, int value) throws CodedException {
            records.writeInt(id, value);
        }

        public void putLong(int id, long value) throws CodedException {
            records.writeLong(id, value);
        }

        /** null (an empty entry) clears the record, as the codec takes no null. */
        public void putString(int id, String value) throws CodedException {
            if (value == null) {
                records.writeBytes(id, null);
            } else {
                records.writeString(id, value);
            }
        }
    }

    public final SessionContext context;
    public final StartupHost host;
    public final Records store;
    public final Localizer localizer;
    public final Localizer localization;
    public final Handler2 fontAssets;

    public long userId = 0L;
    public long secret = 0L;
    public int sessionId = 0;
    public int deviceId = 0;
    public String language = null;
    public boolean pushEnabled = false;
    public long lastSyncTime = 0L;
    public long lastSyncTimestamp = -1L;
    public long autosyncInterval = 0L;
    public long autosyncPeriod = 0L;
    public boolean staticSyncUrlEnabled = false;
    public boolean supportsStaticSyncUrl = true;

    /** The proxy of the sync and other HTTP connections. */
    public RouteInfo encodingCodepageState = new RouteInfo("", -1, "", "", true, true, true, true, true, true);
    /** Extra HTTP headers (cookies) of the sync request. */
    public final Hashtable optionValues = new Hashtable();
    /** Values of the platform options (ServiceRegistry.options) by option id, e.g. option 4 the
     *  hardware keyboard type; platformOptionIds lists the visible ones. */
    public final Hashtable options = new Hashtable();
    public int[] platformOptionIds = new int[0];
    /** Named options of the customization (ids 640 and 680). */
    public final Hashtable namedOptions = new Hashtable();
    /** Entries of the sync screen's list. */
    public final Vector listEntries = new Vector();
    /** Ids of Synevels known during the running sync; cleared around each sync attempt. */
    public final Hashtable synevelIndex = new Hashtable();
    /** Derived colours by customization id, computed again after their source colour changed. */
    public final Hashtable derivedColors = new Hashtable();
    /** Main menu actions 0 sync, 1 options, 2 exit, 3 info: shown unless switched off. */
    public final boolean[] mainMenuActions = {true, true, true, true};
    /** Milliseconds after which the sync result screen syncs again (its event 230); none by default. */
    public Integer staticMenuId;

    public ClientSettings(SessionContext context, StartupHost host) {
        this.context = context;
        this.host = host;
        this.store = new Records(context.dataAccess);
        this.localizer = context.settings;
        this.localization = context.settings;
        this.fontAssets = ((ServiceRegistry) context.spiFactory).assets;
        // Labels of the sync counters, by the counter that the sync screen shows them for. The
        // customization may replace them.
        headerTextMenuLabel = text("sync-counter-attempts");
        deleteLabel = text("sync-counter-uploads");
        cancelLabel = text("sync-counter-downloads");
        uploadLabel = text("sync-counter-deleted");
        downloadLabel = text("sync-counter-conflicts");
        conflictLabel = text("sync-counter-skipped");
        errorLabel = text("sync-counter-retries");
        skippedLabel = text("sync-counter-errors");
        itemLabel = text("sync-counter-data");
        // The footer's right (OK) and left (back) button texts, until the customization sets them.
        footerButtonText = text("command-ok");
        subtitleText = text("command-back");
        totalLabel = text("sync-counter-total");
        changeLabel = text("sync-counter-changes");
        retryLabel = text("sync-counter-retries");
        // %SANDBOX% in a file reference stands for the app's own files (docdata, ...).
        placeholders.put("%SANDBOX%", ((ServiceRegistry) context.spiFactory).context.getFilesDir().getAbsolutePath());
        // %EXT_SDCARD%: the removable SD card, where one is in; %APP_PACKAGE_NAME%: this app's.
        String card = StorageUtil.findSecondaryStorage(((ServiceRegistry) context.spiFactory).context);
        if (card != null) {
            placeholders.put("%EXT_SDCARD%", card);
        }
        placeholders.put("%APP_PACKAGE_NAME%", ((ServiceRegistry) context.spiFactory).context.getPackageName());
        pushHostAddress = ((PropertiesStore) context.propProxy).getProperty("PushHostAddress", null);
        loadSettings();
    }

    private String text(String key) {
        return localizer != null ? localizer.getText(key) : key;
    }

    private AbstractRecordStore records() {
        return store.records;
    }

    /**
     * Reads the stored values back from the Property table. A value that is not stored (never, or
     * no longer after a hard reset) takes its default (a platform option's: initPlatformOptions).
     */
    public void loadSettings() {
        try {
            AbstractRecordStore r = records();
            userId = r.readLong(RECORD_USER_ID, 0L);
            secret = r.readLong(RECORD_SECRET, 0L);
            logPath = getSyncUser();
            deviceId = (int) r.readLong(RECORD_DEVICE_ID, 0L);
            sessionId = (int) r.readLong(RECORD_SESSION_ID, 0L);
            language = r.readString(RECORD_LANGUAGE, null);
            pushEnabled = r.readBoolean(RECORD_PUSH_ENABLED, false);
            lastSyncTime = r.readLong(RECORD_LAST_SYNC_TIME, 0L);
            lastSyncTimestamp = r.readLong(RECORD_LAST_SYNC_TIME, -1L);
            autosyncPeriod = r.readLong(6, 0L);
            autosyncInterval = autosyncPeriod;
            ringtoneEnabled = r.readBoolean(8, false);
            minSearchItems = r.readLong(19, 0L);
            codepage = r.readString(20, null);
            showSynevelCount = r.readBoolean(28, false);
            synevelCountVisible = showSynevelCount;
            showSideNav = r.readBoolean(31, false);
            syncSilent = r.readBoolean(67, false);
            syncSilentShowResult = r.readBoolean(68, false);
            signatureStrokeWidth = r.readInt(71, 1);
            syncQosMinUploadRate = r.readInt(73, 0);
            syncQosMinDownloadRate = r.readInt(75, 0);
            syncQosUploadRateRegression = (byte) r.readInt(77, 0);
            syncQosMinSignalLevel = (byte) r.readInt(180, 0);
            syncCounter = r.readBoolean(210, false);
            fontSizeMultiplicator = (short) r.readInt(212, 100);
            syncCounterShowSyncCycles = r.readBoolean(219, false);
            syncCounterDownloadsAccumulated = r.readBoolean(221, false);
            syncCounterUploadsAccumulated = r.readBoolean(223, false);
            fontType = r.readString(268, "SystemFont");
            syncShowResult = r.readBoolean(333, false);
            onlineSyncShowProgressAlways = r.readBoolean(335, false);
            onlineSyncShowResult = r.readBoolean(337, false);
            melLogFileSizeMax = r.readInt(344, 0);
            scrollbarPersists = r.readBoolean(363, false);
            staticSyncUrl = r.readBoolean(382, false);
            staticSyncUrlEnabled = staticSyncUrl;
            mainMenuStyle = r.readInt(RECORD_MAIN_MENU_STYLE, 0);
            mainMenuToggleEnabled = r.readBoolean(RECORD_MAIN_MENU_TOGGLE, false);
            categoryStyle = r.readInt(RECORD_CATEGORY_STYLE, 0);
            categoryToggleEnabled = r.readBoolean(RECORD_CATEGORY_TOGGLE, false);
            melLogOutputLevel = (byte) r.readInt(RECORD_MEL_LOG_LEVEL, 0);
            melLogDestination = (byte) r.readInt(RECORD_MEL_LOG_DESTINATION, 0);
            // Boolean, String and Integer values, as BlobUtils.toBytes writes them (a record
            // store Hashtable holds numbers only).
            Hashtable storedOptions = (Hashtable) BlobUtils.decode(r.readBytes(RECORD_OPTIONS));
            options.clear();
            if (storedOptions != null) {
                options.putAll(storedOptions);
            }
            byte[] proxy = r.readBytes(RECORD_PROXY);
            encodingCodepageState = proxy != null && proxy.length > 0 ? decodeProxy(proxy)
                    : new RouteInfo("", -1, "", "", true, true, true, true, true, true);
        } catch (Exception e) {
            // A store that cannot be read leaves the defaults in place.
        }
        initPlatformOptions();
    }

    /**
     * Stores new credentials. The session id is renewed so that the next sync starts a new
     * session for this user.
     */
    public void setUserCredentials(long userId, long secret) {
        this.userId = userId;
        this.secret = secret;
        this.logPath = getSyncUser();
        records().writeLong(RECORD_USER_ID, userId);
        records().writeLong(RECORD_SECRET, secret);
        resetSessionId();
    }

    /**
     * Stores the device id (the hash of the device's identity that the sync sends).
     */
    public void setSessionId(int deviceId) {
        this.deviceId = deviceId;
        records().writeLong(RECORD_DEVICE_ID, deviceId);
    }

    /**
     * Starts a new session: a new random non-negative session id is stored.
     */
    public void resetSessionId() {
        sessionId = new Random().nextInt() & Integer.MAX_VALUE;
        records().writeLong(RECORD_SESSION_ID, sessionId);
    }

    public String getLanguage() {
        // none stored (a hard reset's empty store): the language whose texts show
        return language != null || localizer == null ? language : localizer.currentLanguage;
    }

    public String getLanguageCode() {
        return language;
    }

    /**
     * Stores the language and switches the texts to it.
     */
    public void setLanguage(String language) {
        this.language = language;
        // no language (a hard reset's empty store) clears the record; the next sync asks for one
        if (language == null) {
            records().writeBytes(RECORD_LANGUAGE, null);
        } else {
            records().writeString(RECORD_LANGUAGE, language);
        }
        if (localizer != null && language != null) {
            try {
                localizer.setLanguage(language);
            } catch (Exception e) {
                throw new CodedException((short) 414, "Unable to set language " + language, e, (byte) 2);
            }
        }
    }

    public void setLanguageCode(String language) {
        setLanguage(language);
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
        records().writeBoolean(RECORD_PUSH_ENABLED, pushEnabled);
    }

    /**
     * The user name of the sync URL (?u=): the user id, 0 before the first registration.
     */
    public String getSyncUser() {
        return String.valueOf(userId);
    }

    public RouteInfo getHttpConfig() {
        return encodingCodepageState;
    }

    public Hashtable getHttpHeaders() {
        return optionValues;
    }

    public RouteInfo getProxySettings() {
        return encodingCodepageState;
    }

    public void setProxySettings(RouteInfo proxy) {
        encodingCodepageState = proxy;
        records().writeBytes(RECORD_PROXY, encodeProxy(proxy));
    }

    public boolean isProxyDisabled() {
        return encodingCodepageState.disabled;
    }

    public void setProxyDisabled(boolean disabled) {
        RouteInfo p = encodingCodepageState;
        setProxySettings(new RouteInfo(p.host, p.port, p.label, p.path, disabled, p.secure, p.verified, p.cached, p.logged, p.temporary));
    }

    private static byte[] encodeProxy(RouteInfo p) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        try {
            out.writeUTF(p.host == null ? "" : p.host);
            out.writeInt(p.port);
            out.writeUTF(p.label == null ? "" : p.label);
            out.writeUTF(p.path == null ? "" : p.path);
            out.writeBoolean(p.disabled);
            out.writeBoolean(p.secure);
            out.writeBoolean(p.verified);
            out.writeBoolean(p.cached);
            out.writeBoolean(p.logged);
            out.writeBoolean(p.temporary);
        } catch (java.io.IOException e) {
            // A byte array stream does not fail.
        }
        return bytes.toByteArray();
    }

    private static RouteInfo decodeProxy(byte[] data) throws java.io.IOException {
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(data));
        return new RouteInfo(in.readUTF(), in.readInt(), in.readUTF(), in.readUTF(), in.readBoolean(), in.readBoolean(),
                in.readBoolean(), in.readBoolean(), in.readBoolean(), in.readBoolean());
    }

    /** Minimum upload rate of the sync in kB/s, 0 for none. */
    public float getQoSMinSpeed() {
        return syncQosMinUploadRate;
    }

    /** Minimum download rate of the sync in kB/s, 0 for none. */
    public float getQoSTimeout() {
        return syncQosMinDownloadRate;
    }

    /** Tolerance of the upload rate in percent. */
    public byte getQoSMode() {
        return syncQosUploadRateRegression;
    }

    /**
     * Default colours of a value label (a ValueSpec) whose stored value gives none: the label's
     * background and its text.
     */
    public int labelBackgroundColor = 0xFFE0E0E0;
    public int labelTextColor = 0xFF000000;

    /** The default first value of a ValueSpec: the label's background colour. */
    public int getTimeout() {
        return labelBackgroundColor;
    }

    /** The default second value of a ValueSpec: the label's text colour. */
    public int getLimit() {
        return labelTextColor;
    }

    /**
     * Marks a completed full sync now; the autosync interval counts from here.
     */
    public void touchLastUpvSyncTime() {
        lastSyncTime = System.currentTimeMillis();
        lastSyncTimestamp = lastSyncTime;
        records().writeLong(RECORD_LAST_SYNC_TIME, lastSyncTime);
    }

    public void clearSynevelIndex() {
        synevelIndex.clear();
    }

    public Integer getAutosyncPeriod() {
        return autosyncPeriod > 0L ? new Integer((int) autosyncPeriod) : null;
    }

    public Object getOptionValue(int optionId) {
        return options.get(new Integer(optionId));
    }

    /**
     * Sets and stores a platform option's value (ids of ServiceRegistry.options); null removes
     * the option. The stores that registered for the option (StartupDelegate.rememberIndexes)
     * apply it first: one that can't (e.g. documents to a missing SD card) throws, and the value
     * stays as it was.
     */
    public void setOptionValue(int optionId, Object value) throws Exception {
        if (value != null) {
            Sink[] sinks = optionSinks(optionId);
            for (int i = 0; i < sinks.length; i++) {
                sinks[i].write(optionId, value);
            }
        }
        if (value == null) {
            options.remove(new Integer(optionId));
        } else {
            options.put(new Integer(optionId), value);
        }
        records().writeBytes(RECORD_OPTIONS, BlobUtils.toBytes(options));
    }

    /** The stores registered for the platform option. */
    Sink[] optionSinks(int optionId) {
        Vector found = new Vector();
        if (host instanceof StartupDelegate) {
            Hashtable registered = ((StartupDelegate) host).categoryIndexes;
            for (Enumeration sinks = registered.keys(); sinks.hasMoreElements();) {
                Object sink = sinks.nextElement();
                if (java.util.Arrays.asList((Integer[]) registered.get(sink)).contains(new Integer(optionId))) {
                    found.addElement(sink);
                }
            }
        }
        Sink[] sinks = new Sink[found.size()];
        found.copyInto(sinks);
        return sinks;
    }

    /**
     * Each platform option's value at start: the stored one, else the properties' value under the
     * option's key, else its default; the stores registered for it are told it. The options that
     * the OptionStore marks as shown (isOptionEnabled) become platformOptionIds, the Options' rows.
     */
    void initPlatformOptions() {
        OptionStore optionStore = (OptionStore) ((ServiceRegistry) context.spiFactory).options;
        int[] ids = optionStore.getOptionIds();
        int[] shown = new int[ids.length];
        int count = 0;
        for (int i = 0; i < ids.length; i++) {
            if (optionStore.isOptionEnabled(ids[i])) {
                shown[count++] = ids[i];
            }
            Object value = options.get(new Integer(ids[i]));
            if (value == null) {
                String text = ((PropertiesStore) context.propProxy).getProperty(optionStore.getOptionKey(ids[i]), null);
                value = text != null ? ByteUtils.parseOptionValue(optionStore.getOptionValueType(ids[i]), text) : optionStore.getOptionValue(ids[i]);
                options.put(new Integer(ids[i]), value);
            }
            Sink[] sinks = optionSinks(ids[i]);
            for (int j = 0; j < sinks.length; j++) {
                sinks[j].accept(ids[i], value);
            }
        }
        platformOptionIds = Arrays.copyOf(shown, count);
    }

    public Object getPlatformOptionValue(int optionId) {
        return getOptionValue(optionId);
    }

    /** The info screen's name for getPlatformOptionValue. */
    public Object getItemObject(int optionId) {
        return getPlatformOptionValue(optionId);
    }

    public void setPlatformOptionValue(int optionId, Object value) throws Exception {
        setOptionValue(optionId, value);
    }

    public boolean isPlatformOptionVisible(int optionId) {
        for (int i = 0; i < platformOptionIds.length; i++) {
            if (platformOptionIds[i] == optionId) {
                return true;
            }
        }
        return false;
    }

    public boolean isPlatformOptionVisible(Integer optionId) {
        return optionId != null && isPlatformOptionVisible(optionId.intValue());
    }

    public Object getOptionByName(String name) {
        return namedOptions.get(name);
    }

    public void customizeOption(String name, Object value) {
        if (value == null) {
            namedOptions.remove(name);
        } else {
            namedOptions.put(name, value);
        }
    }

    public boolean isOptionEnabledByName(String name) {
        Object value = namedOptions.get(name);
        return (value instanceof Boolean) && ((Boolean) value).booleanValue();
    }

    public void setOptionEnabledByName(String name, boolean enabled) {
        namedOptions.put(name, Boolean.valueOf(enabled));
    }

    /**
     * Whether main menu action i (0 sync, 1 options, 2 exit, 3 info) is shown.
     */
    public boolean isSignatureWidthValid(int action) {
        return action >= 0 && action < mainMenuActions.length && mainMenuActions[action];
    }

    public Integer getStaticMenuId() {
        return staticMenuId;
    }

    public Object getListEntry(int index) {
        return (index >= 0 && index < listEntries.size()) ? listEntries.elementAt(index) : null;
    }

    /**
     * Where the client's configuration comes from: the external properties file, if one was read.
     */
    public String[] getEnvironmentPaths() {
        return PropertiesStore.propertiesPath != null ? new String[] {PropertiesStore.propertiesPath} : new String[0];
    }

    /** The frame of a screen: no frame unless the customization gives a frame orientation. */
    public CellData buildSyncRequest() {
        return new CellData((byte) 0, primaryOrientation, new int[0], 0);
    }

    /** The panel of a screen: no panel unless the customization gives a panel orientation. */
    public CellData buildSearchRequest() {
        return new CellData((byte) 0, secondaryOrientation, new int[0], 0);
    }

    private void refreshColor(int id) {
        derivedColors.remove(new Integer(id));
    }

    // Customization, layout and option values.

    public int accessibilityMomentTyping;
    public byte alignment1055;
    public byte alignment541;
    public byte alignment544;
    public byte autoStartMode;
    public boolean autosyncOptionVisible = true;
    public boolean autosyncVisible;
    public byte backgroundColor0;
    public byte backgroundColorSel;
    public boolean barcodeAssumeGs1;
    public byte bc0;
    public byte bcSel;
    public byte borderWidth;
    public byte bottomBorderLinestyle;
    public byte buttonStyle1004;
    public boolean cachePasswordVisible;
    public boolean calendarScreenDayViewEnabled;
    public boolean calendarScreenMonthViewEnabled;
    public boolean calendarScreenMonthViewNoAppointmentsMode;
    public boolean calendarScreenRetainState;
    public boolean calendarScreenTimelineAnchoring;
    public boolean calendarScreenToggleButton;
    public boolean calendarScreenWeekViewEnabled;
    public boolean calendarVisible;
    public String cancelLabel;
    public boolean captureRequired;
    public byte captureSignatureScreenMinPixels;
    public String captureSignatureWatermarkSize;
    public String captureSignatureWatermarkStyle;
    public String categoryJumpLabel;
    public boolean categoryJumpVisible;
    public boolean categoryScreenStyleOptionVisible = true;
    public int categoryStyle;
    public boolean categoryToggleEnabled;
    public String changeLabel;
    public int cipher;
    public String codepage;
    public boolean codepageOptionVisible = true;
    public String color1018;
    public String commandBackLabel;
    public boolean commandBackTextValue;
    public boolean commandCancelLabel;
    public boolean commandOkLabel;
    public String conflictLabel;
    public byte cornerRadius;
    public String defaultCaption;
    public byte defaultFontStyle;
    public byte defaultHorizontal;
    public byte defaultMode;
    public byte defaultNarrowHorizontal;
    public byte defaultNarrowVertical;
    public byte defaultRotation;
    public byte defaultShadow;
    public byte defaultTextAlign;
    public byte defaultTracking;
    public byte defaultUnderline;
    public byte defaultValue;
    public byte defaultVertical;
    public byte defaultVerticalAlign;
    public byte defaultWideHorizontal;
    public byte defaultWideVertical;
    public int defaultWidth;
    public String deleteLabel;
    public byte dialogBorderMode;
    public Orientation dialogOrientation = plainStyle();
    public boolean dialogPopupButtonFontSize;
    public boolean dialogPopupButtonTextUppercase;
    public byte dialogPopupFontStyle;
    public byte dialogPopupItemSecondaryTextFontStyle;
    public byte dialogPopupItemTextFontStyle;
    public boolean dialogPopupTitleTextUppercase;
    public boolean dialogPopupTitleVisible;
    public byte dimensionHeight;
    public byte dimensionWidth;
    public byte displayMode;
    public byte displayType;
    public String doneText;
    public String downloadLabel;
    public boolean downloadsAccumulatedOptionVisible = true;
    public boolean enabled1042;
    public boolean enabled1100;
    public boolean enabled1244;
    public boolean enabled1245;
    public boolean enabled1249;
    public boolean enabled613;
    public boolean enabled618;
    public boolean enabled619;
    public boolean enabled631;
    public boolean enabled633;
    public boolean enabled642;
    public boolean enabled643;
    public boolean enabled644;
    public boolean enabled646;
    public boolean enabled647;
    public boolean enabled648;
    public boolean enabled649;
    public boolean enabled650;
    public boolean enabled651;
    public boolean enabled652;
    public boolean enabled653;
    public boolean enabled654;
    public boolean enabled658;
    public boolean enabled659;
    public boolean enabled660;
    public boolean enabled663;
    public boolean enabled664;
    public boolean enabled665;
    public boolean enabled669;
    public boolean enabled672;
    public boolean enabled674;
    public boolean enabled675;
    public boolean enabled676;
    public boolean enabled681;
    public boolean enabled682;
    public boolean enabled683;
    public boolean enabled684;
    public boolean enabled686;
    public String encodingCodepageValue;
    public boolean encryptionEnabled;
    public boolean encryptionKeyAlertActive;
    public boolean encryptionPassword1OptionVisible = true;
    public boolean encryptionPassword2OptionVisible = true;
    public boolean encryptionPassword3OptionVisible = true;
    public byte endInsets;
    public byte endOrientation;
    public byte endX0;
    public byte endX1;
    public byte endY0;
    public byte endY1;
    public String errorLabel;
    public byte fc0;
    public byte fcSel;
    public byte fontColor0;
    public byte fontColorSel;
    public String fontName;
    public byte fontSize1036;
    public byte fontSize1056;
    public byte fontSize1214;
    public byte fontSize1216;
    public byte fontSize1218;
    public byte fontSize1220;
    public byte fontSize1222;
    public byte fontSize543;
    public byte fontSize546;
    public byte fontSize548;
    public byte fontSize550;
    public short fontSizeMultiplicator = 100;
    public short fontSizeMultiplicatorValue;
    public boolean fontSizeOptionVisible = true;
    public byte fontStyle1030;
    public byte fontStyle1035;
    public byte fontStyle1057;
    public byte fontStyle1213;
    public byte fontStyle1215;
    public byte fontStyle1217;
    public byte fontStyle1219;
    public byte fontStyle1221;
    public byte fontStyle542;
    public byte fontStyle545;
    public byte fontStyle547;
    public byte fontStyle549;
    public byte fontStyle594;
    public String fontType = "SystemFont";
    public boolean fontTypeOptionVisible = true;
    public Orientation footer = plainStyle();
    public String footerActionMenuDirectButtonsAlt;
    public String footerButtonText;
    public boolean footerButtonTextUppercase;
    public byte footerMenuAltStyle;
    public Orientation footerOrientation = plainStyle();
    public byte footerSeparatorLinestyle;
    public byte footerSeparatorLineweight;
    public byte footerStyle;
    public Orientation gridOrientation = plainStyle();
    public boolean hardResetOptionVisible = true;
    public String headerActionMenuDirectButtonsAlt;
    public byte headerBorderLinestyle;
    public byte headerBorderLineweight;
    public byte headerBorderMode;
    public byte headerMenuAltStyle;
    public Orientation headerOrientation = plainStyle();
    public byte headerSeparatorLinestyle;
    public byte headerSeparatorLineweight;
    public int headerSeparatorWidth;
    public byte headerStyle;
    public String headerSubtitle;
    public boolean headerSubtitleUppercase;
    public String headerTextMenuLabel;
    public boolean headerTextUppercase;
    public byte imageSelectScreenSelectionIndicatorLineweight;
    public byte imageSelectScreenSelectionIndicatorLineweightValue;
    public byte imageSelectScreenSelectionIndicatorStyle;
    public boolean imageSelectScreenSelectionInfo;
    public boolean infoOptionsSpacerTextUppercase;
    public String itemLabel;
    public byte itemMargin1115;
    public byte itemMargin1116;
    public byte itemMargin1117;
    public byte itemMargin1118;
    public byte itemPadding1120;
    public byte itemPadding1121;
    public byte itemPadding1122;
    public byte itemPadding1123;
    public boolean languageOptionVisible = true;
    public byte lineWeight563;
    public Orientation listOrientation = plainStyle();
    /** The user's address, as the upload and directions requests send it with the secret: the user id. */
    public String logPath;
    public int mainMenuItemPadding;
    public int mainMenuStyle;
    public String mainMenuTitle;
    public boolean mainMenuToggleEnabled;
    public boolean mainScreenItemPaddingBottom;
    public int mainScreenItemPaddingRight;
    public byte mainScreenMarginBottom;
    public byte mainScreenMarginRight;
    public byte mainScreenPaddingLeft;
    public byte mainScreenPaddingRight;
    public byte mainScreenPaddingTop;
    public boolean mainScreenStyleOptionVisible = true;
    public byte margin1084;
    public byte margin1105;
    public byte margin1106;
    public byte margin1107;
    public byte margin1108;
    public byte markerStyle;
    public byte maxButtons1020;
    public byte maxButtons1021;
    public int maxUploadSize;
    public byte melLogDestination;
    public boolean melLogDestinationOptionVisible = true;
    public int melLogFileSizeMax;
    public boolean melLogFileSizeOptionVisible = true;
    public byte melLogFilesizeMaxValue;
    public byte melLogOutputLevel;
    public boolean melLogOutputLevelOptionVisible = true;
    public byte melLogOutputLevelValue;
    public boolean minDownloadRateOptionVisible = true;
    public long minimumAnswers;
    public long minimumCount;
    public long minSearchItems;
    public boolean minSearchItemsOptionVisible = true;
    public boolean minSignalLevelOptionVisible = true;
    public boolean minUploadRateOptionVisible = true;
    public int minimizeTimeout;
    public int minWidth;
    public byte monthviewStyle1032;
    public int number610;
    public boolean onlineSyncShowProgress;
    public boolean onlineSyncShowProgressAlways;
    public boolean onlineSyncShowProgressOptionVisible = true;
    public boolean onlineSyncShowResult;
    public boolean onlineSyncShowResultOptionVisible = true;
    public byte opacity;
    public boolean optimizeMainDbOptionVisible = true;
    public boolean optimizeMasterdataDbOptionVisible = true;
    public byte padding1110;
    public byte padding1111;
    public byte padding1112;
    public byte padding1113;
    /** Path placeholders (such as %SANDBOX%) and the paths that they stand for. */
    public final Hashtable placeholders = new Hashtable();
    public Orientation popupOrientation = plainStyle();
    public Orientation primary = plainStyle();
    public Orientation primaryOrientation = plainStyle();
    public byte priority;
    public boolean proxyOptionVisible = true;
    public boolean pushOptionVisible = true;
    public boolean questionTextMarginTopValue;
    public boolean questionTextPaddingLeftValue;
    public boolean questionTextPaddingRightValue;
    public boolean resetOptionsVisible = true;
    public boolean resizable;
    public String retryLabel;
    public boolean ringtoneEnabled;
    public boolean ringtoneOptionVisible = true;
    public byte screenState;
    public byte screenTableMaxRowsEnabled;
    public byte screenTablePreloadedRowsValue;
    public boolean screentypeIconsVisible;
    public boolean scrollbarPersistent;
    public boolean scrollbarPersists;
    public boolean scrollbarPersistsOptionVisible = true;
    public int searchLimitCount;
    public int searchLimitOffset;
    public Orientation secondary = plainStyle();
    public Orientation secondaryOrientation = plainStyle();
    public byte selectionIndicatorStyle562;
    public byte shadow;
    public boolean showSideNav;
    public boolean showSynevelCount;
    public boolean sideNavOptionVisible = true;
    public boolean sideNavShown;
    public byte signatureLineWidth;
    public int signatureMinPixels;
    public int signatureStrokeWidth = 1;
    public boolean signatureStrokeWidthOptionVisible = true;
    public boolean skipAllowed;
    public String skippedLabel;
    public byte spacerStyle1003;
    public byte startInsets;
    public byte startOrientation;
    public boolean staticSyncUrl;
    public boolean staticSyncUrlOptionVisible = true;
    public String subtitle;
    public String subtitleText;
    public boolean syncCounter;
    public boolean syncCounterDownloadsAccumulated;
    public boolean syncCounterOptionVisible = true;
    public boolean syncCounterShowSyncCycles;
    public boolean syncCounterShown;
    public boolean syncCounterSyncCycles;
    public boolean syncCounterTextVisible;
    public boolean syncCounterUploadsAccumulated;
    public boolean syncCounterVisible;
    public boolean syncCounterVisibleAlt;
    public boolean syncCyclesOptionVisible = true;
    public int syncQosMinDownloadRate;
    public byte syncQosMinSignalLevel;
    public int syncQosMinUploadRate;
    public byte syncQosUploadRateRegression;
    public boolean syncRefreshCommandEnabled;
    public boolean syncShowResult;
    public boolean syncShowResultOptionVisible = true;
    public boolean syncSilent;
    public boolean syncSilentOptionVisible = true;
    public boolean syncSilentShowResult;
    public boolean syncSilentVisible;
    public boolean syncViaChannel;
    public String syncingText;
    public boolean synevelCategoryNameFontSize;
    public boolean synevelCategoryNameFontStyle;
    public byte synevelCategorySubTextFontSize;
    public boolean synevelCategorySubTextFontStyle;
    public boolean synevelCategorySubTextStyle;
    public byte synevelComplexGridScreenMarginRightValue;
    public byte synevelComplexLinearScreenMarginBottom;
    public byte synevelComplexLinearScreenMarginBottomValue;
    public byte synevelComplexLinearScreenMarginLeftValue;
    public byte synevelComplexLinearScreenMarginRightValue;
    public byte synevelComplexLinearScreenMarginTop;
    public byte synevelComplexLinearScreenMarginTopValue;
    public boolean synevelCountOptionVisible = true;
    public boolean synevelCountShown;
    public boolean synevelCountVisible;
    public boolean synevelScreenAnswerMarginBottomAlt;
    public byte synevelScreenAnswerMarginBottomValue;
    public byte synevelScreenAnswerMarginLeftValue;
    public boolean synevelScreenAnswerMarginRightAlt;
    public byte synevelScreenAnswerMarginRightValue;
    public byte synevelScreenAnswerMarginTop;
    public byte synevelScreenAnswerPaddingRight;
    public byte synevelScreenAnswerPaddingTop;
    public boolean synevelScreenAnswerPaddingTopAlt;
    public String synevelScreenButtonStyleValue;
    public byte synevelScreenColumnSizeTypeValue;
    public byte synevelScreenDateFormat;
    public boolean synevelScreenDateFormatAlt;
    public byte synevelScreenDateFormatValue;
    public int synevelScreenHorGroupRowAlignmentVertical;
    public byte synevelScreenIconButtonStyle;
    public String synevelScreenIconButtonStyleAlt;
    public String synevelScreenLabelAlignmentAlt;
    public byte synevelScreenLabelAlignmentValue;
    public byte synevelScreenLabelFontSize;
    public String synevelScreenLabelFontSizeAlt;
    public byte synevelScreenLabelFontSizeValue;
    public byte synevelScreenLabelFontStyleAlt;
    public byte synevelScreenLabelFontStyleValue;
    public byte synevelScreenMarginSize;
    public byte synevelScreenQuestionPaddingRight;
    public byte synevelScreenQuestionPaddingTop;
    public byte synevelScreenRowGap;
    public byte synevelScreenSpacerStyle;
    public String synevelScreenSpacerStyleValue;
    public byte synevelScreenSubLabelAlignmentValue;
    public byte synevelScreenSubLabelFontSize;
    public byte synevelScreenSubLabelFontStyleValue;
    public byte synevelScreenValueAlignmentValue;
    public byte synevelScreenValueFontSizeAlt;
    public byte synevelScreenValueFontSizeValue;
    public boolean synevelScreenValueFontStyleAlt;
    public byte synevelScreenValueFontStyleValue;
    public byte synevelScreenValueHintFontSize;
    public boolean synevelScreenValueHintFontSizeAlt;
    public boolean synevelScreenValueHintFontStyleAlt;
    public byte synevelScreenValueHintFontStyleValue;
    public byte synevelScreenValueInfoAlignmentValue;
    public boolean synevelScreenValueInfoFontSizeAlt2;
    public byte synevelScreenValueInfoFontSizeValue;
    public boolean synevelScreenValueInfoFontStyleAlt2;
    public byte synevelScreenValueInfoFontStyleValue;
    public byte synevelScreenValueInfoPadding;
    public boolean synevelTableZebraStriping;
    public short tableMaxRows1043;
    public byte tableRowPaddingVertical;
    public String tableScreenCellAlignmentAlt;
    public Orientation tertiary = plainStyle();
    public Orientation tertiaryOrientation = plainStyle();
    public String text1010;
    public String text1256;
    public String text1257;
    public String text535;
    public String text536;
    public String text567;
    public String text568;
    public String text569;
    public String text570;
    public String text571;
    public String text609;
    public String text611;
    public String text612;
    public byte textSize;
    public byte textStyle;
    public byte timeout;
    public byte title;
    public byte titleStyle;
    public String totalLabel;
    public boolean uiMockupEnabled;
    public String uploadLabel;
    public boolean uploadRateRegressionOptionVisible = true;
    public boolean uploadsAccumulatedOptionVisible = true;
    public boolean wipeMelLogOptionVisible = true;
    public byte x0;
    public byte x1;
    public byte y0;
    public byte y1;

    public byte getAlignment1055() {
        return alignment1055;
    }

    public byte getButtonStyle1004() {
        return buttonStyle1004;
    }

    public byte getCaptureSignatureScreenMinPixels() {
        return captureSignatureScreenMinPixels;
    }

    public String getCaptureSignatureWatermarkSize() {
        return captureSignatureWatermarkSize;
    }

    public String getCaptureSignatureWatermarkStyle() {
        return captureSignatureWatermarkStyle;
    }

    public String getCategoryJumpLabel() {
        return categoryJumpLabel;
    }

    public boolean getCategoryJumpVisible() {
        return categoryJumpVisible;
    }

    public int getCategoryScreenStyle() {
        return categoryStyle;
    }

    public String getCodepage() {
        return codepage;
    }

    public String getColor1018() {
        return color1018;
    }

    public String getCommandBackLabel() {
        return commandBackLabel;
    }

    public boolean getCommandBackTextValue() {
        return commandBackTextValue;
    }

    public boolean getCommandCancelLabel() {
        return commandCancelLabel;
    }

    public boolean getCommandOkLabel() {
        return commandOkLabel;
    }

    public boolean getDialogPopupButtonFontSize() {
        return dialogPopupButtonFontSize;
    }

    public byte getDialogPopupFontStyle() {
        return dialogPopupFontStyle;
    }

    public byte getDialogPopupItemSecondaryTextFontStyle() {
        return dialogPopupItemSecondaryTextFontStyle;
    }

    public byte getDialogPopupItemTextFontStyle() {
        return dialogPopupItemTextFontStyle;
    }

    public String getEncodingCodepageValue() {
        return encodingCodepageValue;
    }

    public String getFontName() {
        return fontName;
    }

    public byte getFontSize1036() {
        return fontSize1036;
    }

    public byte getFontSize1056() {
        return fontSize1056;
    }

    public byte getFontSize1214() {
        return fontSize1214;
    }

    public byte getFontSize1216() {
        return fontSize1216;
    }

    public byte getFontSize1218() {
        return fontSize1218;
    }

    public byte getFontSize1220() {
        return fontSize1220;
    }

    public byte getFontSize1222() {
        return fontSize1222;
    }

    public short getFontSizeMultiplicator() {
        return fontSizeMultiplicator;
    }

    public short getFontSizeMultiplicatorValue() {
        return fontSizeMultiplicatorValue;
    }

    public byte getFontStyle1030() {
        return fontStyle1030;
    }

    public byte getFontStyle1035() {
        return fontStyle1035;
    }

    public byte getFontStyle1057() {
        return fontStyle1057;
    }

    public byte getFontStyle1213() {
        return fontStyle1213;
    }

    public byte getFontStyle1215() {
        return fontStyle1215;
    }

    public byte getFontStyle1217() {
        return fontStyle1217;
    }

    public byte getFontStyle1219() {
        return fontStyle1219;
    }

    public byte getFontStyle1221() {
        return fontStyle1221;
    }

    public byte getFontStyle594() {
        return fontStyle594;
    }

    public String getFontType() {
        return fontType;
    }

    public String getFooterActionMenuDirectButtonsAlt() {
        return footerActionMenuDirectButtonsAlt;
    }

    public String getHeaderActionMenuDirectButtonsAlt() {
        return headerActionMenuDirectButtonsAlt;
    }

    public int getHeaderSeparatorWidth() {
        return headerSeparatorWidth;
    }

    public byte getImageSelectScreenSelectionIndicatorLineweight() {
        return imageSelectScreenSelectionIndicatorLineweight;
    }

    public byte getImageSelectScreenSelectionIndicatorLineweightValue() {
        return imageSelectScreenSelectionIndicatorLineweightValue;
    }

    public byte getImageSelectScreenSelectionIndicatorStyle() {
        return imageSelectScreenSelectionIndicatorStyle;
    }

    public byte getItemMargin1115() {
        return itemMargin1115;
    }

    public byte getItemMargin1116() {
        return itemMargin1116;
    }

    public byte getItemMargin1117() {
        return itemMargin1117;
    }

    public byte getItemMargin1118() {
        return itemMargin1118;
    }

    public byte getItemPadding1120() {
        return itemPadding1120;
    }

    public byte getItemPadding1121() {
        return itemPadding1121;
    }

    public byte getItemPadding1122() {
        return itemPadding1122;
    }

    public byte getItemPadding1123() {
        return itemPadding1123;
    }

    public int getMainMenuItemPadding() {
        return mainMenuItemPadding;
    }

    public int getMainMenuStyle() {
        return mainMenuStyle;
    }

    /** The address of the push host (the settings file's PushHostAddress), as the info menu shows it; null while none is known. */
    public String pushHostAddress;

    public String getMainScreenItemMarginRight() {
        return pushHostAddress;
    }

    /**
     * The group of values 609 to 613, which this object holds itself.
     */
    public ClientSettings getMainScreenItemMarginBottom() {
        return this;
    }

    public long getMinimumAnswers() {
        return minimumAnswers;
    }

    public long getMinimumCount() {
        return minimumCount;
    }

    public Hashtable getPlaceholders() {
        return placeholders;
    }

    public String getText609() {
        return text609;
    }

    public int getNumber610() {
        return number610;
    }

    public String getText611() {
        return text611;
    }

    public String getText612() {
        return text612;
    }

    public boolean isEnabled613() {
        return enabled613;
    }

    public boolean getMainScreenItemPaddingBottom() {
        return mainScreenItemPaddingBottom;
    }

    /** The main menu's caption (the root entry of the category jump list): mainMenuTitle, else the text main-title. */
    public String getMainScreenItemPaddingLeft() {
        return mainMenuTitle != null ? mainMenuTitle : text("main-title");
    }

    public int getMainScreenItemPaddingRight() {
        return mainScreenItemPaddingRight;
    }

    public byte getMainScreenMarginBottom() {
        return mainScreenMarginBottom;
    }

    public byte getMainScreenMarginRight() {
        return mainScreenMarginRight;
    }

    public byte getMainScreenPaddingLeft() {
        return mainScreenPaddingLeft;
    }

    public byte getMainScreenPaddingRight() {
        return mainScreenPaddingRight;
    }

    public byte getMainScreenPaddingTop() {
        return mainScreenPaddingTop;
    }

    public int getMainScreenStyle() {
        return mainMenuStyle;
    }

    public byte getMargin1084() {
        return margin1084;
    }

    public byte getMargin1105() {
        return margin1105;
    }

    public byte getMargin1106() {
        return margin1106;
    }

    public byte getMargin1107() {
        return margin1107;
    }

    public byte getMargin1108() {
        return margin1108;
    }

    public byte getMaxButtons1020() {
        return maxButtons1020;
    }

    public byte getMaxButtons1021() {
        return maxButtons1021;
    }

    public int getMaxUploadSize() {
        return maxUploadSize;
    }

    public byte getMelLogDestination() {
        return melLogDestination;
    }

    public int getMelLogFileSizeMax() {
        return melLogFileSizeMax;
    }

    public byte getMelLogFilesizeMaxValue() {
        return melLogFilesizeMaxValue;
    }

    public byte getMelLogOutputLevel() {
        return melLogOutputLevel;
    }

    public byte getMelLogOutputLevelValue() {
        return melLogOutputLevelValue;
    }

    public long getMinSearchItems() {
        return minSearchItems;
    }

    public int getMinimizeTimeout() {
        return minimizeTimeout;
    }

    public byte getMonthviewStyle1032() {
        return monthviewStyle1032;
    }

    public byte getPadding1110() {
        return padding1110;
    }

    public byte getPadding1111() {
        return padding1111;
    }

    public byte getPadding1112() {
        return padding1112;
    }

    public byte getPadding1113() {
        return padding1113;
    }

    public boolean getQuestionTextMarginTopValue() {
        return questionTextMarginTopValue;
    }

    public boolean getQuestionTextPaddingLeftValue() {
        return questionTextPaddingLeftValue;
    }

    public boolean getQuestionTextPaddingRightValue() {
        return questionTextPaddingRightValue;
    }

    public byte getScreenTableMaxRowsEnabled() {
        return screenTableMaxRowsEnabled;
    }

    public byte getScreenTablePreloadedRowsValue() {
        return screenTablePreloadedRowsValue;
    }

    public int getSearchLimitCount() {
        return searchLimitCount;
    }

    public int getSearchLimitOffset() {
        return searchLimitOffset;
    }

    public byte getSignatureLineWidth() {
        return signatureLineWidth;
    }

    public int getSignatureMinPixels() {
        return signatureMinPixels;
    }

    public int getSignatureStrokeWidth() {
        return signatureStrokeWidth;
    }

    public byte getSpacerStyle1003() {
        return spacerStyle1003;
    }

    public int getSyncQosMinDownloadRate() {
        return syncQosMinDownloadRate;
    }

    public byte getSyncQosMinSignalLevel() {
        return syncQosMinSignalLevel;
    }

    public int getSyncQosMinUploadRate() {
        return syncQosMinUploadRate;
    }

    public byte getSyncQosUploadRateRegression() {
        return syncQosUploadRateRegression;
    }

    public boolean getSynevelCategoryNameFontSize() {
        return synevelCategoryNameFontSize;
    }

    public boolean getSynevelCategoryNameFontStyle() {
        return synevelCategoryNameFontStyle;
    }

    /** Customizing 616: the categories' style (1 list, 2 grid), which the main menu reads as categoryStyle. */
    public int getSynevelCategoryStyle() {
        return categoryStyle;
    }

    public byte getSynevelCategorySubTextFontSize() {
        return synevelCategorySubTextFontSize;
    }

    public boolean getSynevelCategorySubTextFontStyle() {
        return synevelCategorySubTextFontStyle;
    }

    public boolean getSynevelCategorySubTextStyle() {
        return synevelCategorySubTextStyle;
    }

    public byte getSynevelComplexGridScreenMarginRightValue() {
        return synevelComplexGridScreenMarginRightValue;
    }

    public byte getSynevelComplexLinearScreenMarginBottom() {
        return synevelComplexLinearScreenMarginBottom;
    }

    public byte getSynevelComplexLinearScreenMarginBottomValue() {
        return synevelComplexLinearScreenMarginBottomValue;
    }

    public byte getSynevelComplexLinearScreenMarginLeftValue() {
        return synevelComplexLinearScreenMarginLeftValue;
    }

    public byte getSynevelComplexLinearScreenMarginRightValue() {
        return synevelComplexLinearScreenMarginRightValue;
    }

    public byte getSynevelComplexLinearScreenMarginTop() {
        return synevelComplexLinearScreenMarginTop;
    }

    public byte getSynevelComplexLinearScreenMarginTopValue() {
        return synevelComplexLinearScreenMarginTopValue;
    }

    public boolean getSynevelScreenAnswerMarginBottomAlt() {
        return synevelScreenAnswerMarginBottomAlt;
    }

    public byte getSynevelScreenAnswerMarginBottomValue() {
        return synevelScreenAnswerMarginBottomValue;
    }

    /** Customizing 616's 0: the user may switch the categories' style (categoryToggleEnabled). */
    public boolean getSynevelScreenAnswerMarginLeftAlt() {
        return categoryToggleEnabled;
    }

    public byte getSynevelScreenAnswerMarginLeftValue() {
        return synevelScreenAnswerMarginLeftValue;
    }

    public boolean getSynevelScreenAnswerMarginRightAlt() {
        return synevelScreenAnswerMarginRightAlt;
    }

    public byte getSynevelScreenAnswerMarginRightValue() {
        return synevelScreenAnswerMarginRightValue;
    }

    public byte getSynevelScreenAnswerMarginTop() {
        return synevelScreenAnswerMarginTop;
    }

    public byte getSynevelScreenAnswerPaddingRight() {
        return synevelScreenAnswerPaddingRight;
    }

    public byte getSynevelScreenAnswerPaddingTop() {
        return synevelScreenAnswerPaddingTop;
    }

    public boolean getSynevelScreenAnswerPaddingTopAlt() {
        return synevelScreenAnswerPaddingTopAlt;
    }

    public String getSynevelScreenButtonStyleValue() {
        return synevelScreenButtonStyleValue;
    }

    public byte getSynevelScreenColumnSizeTypeValue() {
        return synevelScreenColumnSizeTypeValue;
    }

    public byte getSynevelScreenDateFormat() {
        return synevelScreenDateFormat;
    }

    public boolean getSynevelScreenDateFormatAlt() {
        return synevelScreenDateFormatAlt;
    }

    public byte getSynevelScreenDateFormatValue() {
        return synevelScreenDateFormatValue;
    }

    public int getSynevelScreenHorGroupRowAlignmentVertical() {
        return synevelScreenHorGroupRowAlignmentVertical;
    }

    public byte getSynevelScreenIconButtonStyle() {
        return synevelScreenIconButtonStyle;
    }

    public String getSynevelScreenIconButtonStyleAlt() {
        return synevelScreenIconButtonStyleAlt;
    }

    public String getSynevelScreenLabelAlignmentAlt() {
        return synevelScreenLabelAlignmentAlt;
    }

    public byte getSynevelScreenLabelAlignmentValue() {
        return synevelScreenLabelAlignmentValue;
    }

    public byte getSynevelScreenLabelFontSize() {
        return synevelScreenLabelFontSize;
    }

    public String getSynevelScreenLabelFontSizeAlt() {
        return synevelScreenLabelFontSizeAlt;
    }

    public byte getSynevelScreenLabelFontSizeValue() {
        return synevelScreenLabelFontSizeValue;
    }

    public byte getSynevelScreenLabelFontStyleAlt() {
        return synevelScreenLabelFontStyleAlt;
    }

    public byte getSynevelScreenLabelFontStyleValue() {
        return synevelScreenLabelFontStyleValue;
    }

    public byte getSynevelScreenMarginSize() {
        return synevelScreenMarginSize;
    }

    public byte getSynevelScreenQuestionPaddingRight() {
        return synevelScreenQuestionPaddingRight;
    }

    public byte getSynevelScreenQuestionPaddingTop() {
        return synevelScreenQuestionPaddingTop;
    }

    public byte getSynevelScreenSpacerStyle() {
        return synevelScreenSpacerStyle;
    }

    public String getSynevelScreenSpacerStyleValue() {
        return synevelScreenSpacerStyleValue;
    }

    public byte getSynevelScreenSubLabelAlignmentValue() {
        return synevelScreenSubLabelAlignmentValue;
    }

    public byte getSynevelScreenSubLabelFontSize() {
        return synevelScreenSubLabelFontSize;
    }

    public byte getSynevelScreenSubLabelFontStyleValue() {
        return synevelScreenSubLabelFontStyleValue;
    }

    public byte getSynevelScreenValueAlignmentValue() {
        return synevelScreenValueAlignmentValue;
    }

    public byte getSynevelScreenValueFontSizeAlt() {
        return synevelScreenValueFontSizeAlt;
    }

    public byte getSynevelScreenValueFontSizeValue() {
        return synevelScreenValueFontSizeValue;
    }

    public boolean getSynevelScreenValueFontStyleAlt() {
        return synevelScreenValueFontStyleAlt;
    }

    public byte getSynevelScreenValueFontStyleValue() {
        return synevelScreenValueFontStyleValue;
    }

    public byte getSynevelScreenValueHintFontSize() {
        return synevelScreenValueHintFontSize;
    }

    public boolean getSynevelScreenValueHintFontSizeAlt() {
        return synevelScreenValueHintFontSizeAlt;
    }

    public boolean getSynevelScreenValueHintFontStyleAlt() {
        return synevelScreenValueHintFontStyleAlt;
    }

    public byte getSynevelScreenValueHintFontStyleValue() {
        return synevelScreenValueHintFontStyleValue;
    }

    public byte getSynevelScreenValueInfoAlignmentValue() {
        return synevelScreenValueInfoAlignmentValue;
    }

    public boolean getSynevelScreenValueInfoFontSizeAlt2() {
        return synevelScreenValueInfoFontSizeAlt2;
    }

    public byte getSynevelScreenValueInfoFontSizeValue() {
        return synevelScreenValueInfoFontSizeValue;
    }

    public boolean getSynevelScreenValueInfoFontStyleAlt2() {
        return synevelScreenValueInfoFontStyleAlt2;
    }

    public byte getSynevelScreenValueInfoFontStyleValue() {
        return synevelScreenValueInfoFontStyleValue;
    }

    public byte getSynevelScreenValueInfoPadding() {
        return synevelScreenValueInfoPadding;
    }

    public short getTableMaxRows1043() {
        return tableMaxRows1043;
    }

    public byte getTableRowPaddingVertical() {
        return tableRowPaddingVertical;
    }

    public String getTableScreenCellAlignmentAlt() {
        return tableScreenCellAlignmentAlt;
    }

    public String getText1010() {
        return text1010;
    }

    public String getText1256() {
        return text1256;
    }

    public String getText1257() {
        return text1257;
    }

    public boolean isAutosyncVisible() {
        return autosyncVisible;
    }

    public boolean isCalendarDayVisible() {
        return calendarScreenDayViewEnabled;
    }

    public boolean isCalendarMonthVisible() {
        return calendarScreenMonthViewEnabled;
    }

    public boolean isCalendarVisible() {
        return calendarVisible;
    }

    public boolean isCategoryScreenStyleVariable() {
        return categoryToggleEnabled;
    }

    public boolean isDialogPopupTitleVisible() {
        return dialogPopupTitleVisible;
    }

    public boolean isEnabled1042() {
        return enabled1042;
    }

    public boolean isEnabled1100() {
        return enabled1100;
    }

    public boolean isEnabled1244() {
        return enabled1244;
    }

    public boolean isEnabled1245() {
        return enabled1245;
    }

    public boolean isEnabled1249() {
        return enabled1249;
    }

    public boolean isEnabled618() {
        return enabled618;
    }

    public boolean isEnabled619() {
        return enabled619;
    }

    public boolean isEnabled631() {
        return enabled631;
    }

    public boolean isEnabled633() {
        return enabled633;
    }

    public boolean isEnabled642() {
        return enabled642;
    }

    public boolean isEnabled643() {
        return enabled643;
    }

    public boolean isEnabled644() {
        return enabled644;
    }

    public boolean isEnabled646() {
        return enabled646;
    }

    public boolean isEnabled647() {
        return enabled647;
    }

    public boolean isEnabled648() {
        return enabled648;
    }

    public boolean isEnabled649() {
        return enabled649;
    }

    public boolean isEnabled650() {
        return enabled650;
    }

    public boolean isEnabled651() {
        return enabled651;
    }

    public boolean isEnabled652() {
        return enabled652;
    }

    public boolean isEnabled653() {
        return enabled653;
    }

    public boolean isEnabled654() {
        return enabled654;
    }

    public boolean isEnabled658() {
        return enabled658;
    }

    public boolean isEnabled659() {
        return enabled659;
    }

    public boolean isEnabled660() {
        return enabled660;
    }

    public boolean isEnabled663() {
        return enabled663;
    }

    public boolean isEnabled664() {
        return enabled664;
    }

    public boolean isEnabled665() {
        return enabled665;
    }

    public boolean isEnabled669() {
        return enabled669;
    }

    public boolean isEnabled672() {
        return enabled672;
    }

    public boolean isEnabled674() {
        return enabled674;
    }

    public boolean isEnabled675() {
        return enabled675;
    }

    public boolean isEnabled676() {
        return enabled676;
    }

    public boolean isEnabled681() {
        return enabled681;
    }

    public boolean isEnabled682() {
        return enabled682;
    }

    public boolean isEnabled683() {
        return enabled683;
    }

    public boolean isEnabled684() {
        return enabled684;
    }

    public boolean isEnabled686() {
        return enabled686;
    }

    public boolean isEncryptionEnabled() {
        return encryptionEnabled;
    }

    public boolean isEncryptionKeyAlertActive() {
        return encryptionKeyAlertActive;
    }

    public boolean isMainScreenStyleVariable() {
        return mainMenuToggleEnabled;
    }

    public boolean isOnlineSyncShowProgress() {
        return onlineSyncShowProgress;
    }

    public boolean isOnlineSyncShowProgressAlways() {
        return onlineSyncShowProgressAlways;
    }

    public boolean isOnlineSyncShowResult() {
        return onlineSyncShowResult;
    }

    public boolean isProxyOptionVisible() {
        return proxyOptionVisible;
    }

    public boolean isPushOptionVisible() {
        return pushOptionVisible;
    }

    public boolean isRingtoneEnabled() {
        return ringtoneEnabled;
    }

    public boolean isScrollbarPersistent() {
        return scrollbarPersistent;
    }

    public boolean isScrollbarPersists() {
        return scrollbarPersists;
    }

    public boolean isSideNavShown() {
        return showSideNav;
    }

    public boolean isStaticSyncUrl() {
        return staticSyncUrl;
    }

    public boolean isSyncCounterDownloadsAccumulated() {
        return syncCounterDownloadsAccumulated;
    }

    public boolean isSyncCounterShowSyncCycles() {
        return syncCounterShowSyncCycles;
    }

    public boolean isSyncCounterShown() {
        return syncCounter;
    }

    public boolean isSyncCounterTextVisible() {
        return syncCounterTextVisible;
    }

    public boolean isSyncCounterUploadsAccumulated() {
        return syncCounterUploadsAccumulated;
    }

    public boolean isSyncCounterVisible() {
        return syncCounterVisible;
    }

    public boolean isSyncCounterVisibleAlt() {
        return syncCounterVisibleAlt;
    }

    public boolean isSyncShowResult() {
        return syncShowResult;
    }

    public boolean isSyncSilent() {
        return syncSilent;
    }

    public boolean isSyncSilentShowResult() {
        return syncSilentShowResult;
    }

    public boolean isSyncSilentVisible() {
        return syncSilentVisible;
    }

    public boolean isSynevelCountShown() {
        return showSynevelCount;
    }

    public void setAlignment1055(byte value) {
        alignment1055 = value;
    }

    public void setAlignment541(byte value) {
        alignment541 = value;
    }

    public void setAlignment544(byte value) {
        alignment544 = value;
    }

    public void setAutosyncVisible(boolean value) {
        autosyncVisible = value;
    }

    public void setBarcodeAssumeGs1(boolean value) {
        barcodeAssumeGs1 = value;
    }

    public void setButtonStyle1004(byte value) {
        buttonStyle1004 = value;
    }

    public void setCalendarDayVisible(boolean value) {
        calendarScreenDayViewEnabled = value;
    }

    public void setCalendarMonthVisible(boolean value) {
        calendarScreenMonthViewEnabled = value;
    }

    public void setCalendarScreenMonthViewNoAppointmentsMode(boolean value) {
        calendarScreenMonthViewNoAppointmentsMode = value;
    }

    public void setCalendarScreenToggleButton(boolean value) {
        calendarScreenToggleButton = value;
    }

    public void setCalendarVisible(boolean value) {
        calendarVisible = value;
    }

    public void setCaptureSignatureScreenMinPixels(byte value) {
        captureSignatureScreenMinPixels = value;
    }

    public void setCaptureSignatureWatermarkSize(String value) {
        captureSignatureWatermarkSize = value;
    }

    public void setCaptureSignatureWatermarkStyle(String value) {
        captureSignatureWatermarkStyle = value;
    }

    public void setCategoryJumpLabel(String value) {
        categoryJumpLabel = value;
    }

    public void setCategoryJumpVisible(boolean value) {
        categoryJumpVisible = value;
    }

    public void setCategoryScreenStyle(int value) {
        categoryStyle = value;
        records().writeInt(RECORD_CATEGORY_STYLE, value);
    }

    public void setCategoryScreenStyleVariable(boolean value) {
        categoryToggleEnabled = value;
        records().writeBoolean(RECORD_CATEGORY_TOGGLE, value);
    }

    public void setCategoryStyle(int value) {
        categoryStyle = value;
    }

    public void setColor1018(String value) {
        color1018 = value;
    }

    public void setCommandBackLabel(String value) {
        commandBackLabel = value;
    }

    public void setCommandBackTextValue(boolean value) {
        commandBackTextValue = value;
    }

    public void setCommandCancelLabel(boolean value) {
        commandCancelLabel = value;
    }

    public void setCommandOkLabel(boolean value) {
        commandOkLabel = value;
    }

    public void setDialogPopupButtonFontSize(boolean value) {
        dialogPopupButtonFontSize = value;
    }

    public void setDialogPopupFontStyle(byte value) {
        dialogPopupFontStyle = value;
    }

    public void setDialogPopupItemSecondaryTextFontStyle(byte value) {
        dialogPopupItemSecondaryTextFontStyle = value;
    }

    public void setDialogPopupItemTextFontStyle(byte value) {
        dialogPopupItemTextFontStyle = value;
    }

    public void setDialogPopupTitleVisible(boolean value) {
        dialogPopupTitleVisible = value;
    }

    public void setEnabled1042(boolean value) {
        enabled1042 = value;
    }

    public void setEnabled1100(boolean value) {
        enabled1100 = value;
    }

    public void setEnabled1244(boolean value) {
        enabled1244 = value;
    }

    public void setEnabled1245(boolean value) {
        enabled1245 = value;
    }

    public void setEnabled1249(boolean value) {
        enabled1249 = value;
    }

    public void setEnabled613(boolean value) {
        enabled613 = value;
    }

    public void setEnabled618(boolean value) {
        enabled618 = value;
    }

    public void setEnabled619(boolean value) {
        enabled619 = value;
    }

    public void setEnabled631(boolean value) {
        enabled631 = value;
    }

    public void setEnabled633(boolean value) {
        enabled633 = value;
    }

    public void setEnabled642(boolean value) {
        enabled642 = value;
    }

    public void setEnabled643(boolean value) {
        enabled643 = value;
    }

    public void setEnabled644(boolean value) {
        enabled644 = value;
    }

    public void setEnabled646(boolean value) {
        enabled646 = value;
    }

    public void setEnabled647(boolean value) {
        enabled647 = value;
    }

    public void setEnabled648(boolean value) {
        enabled648 = value;
    }

    public void setEnabled649(boolean value) {
        enabled649 = value;
    }

    public void setEnabled650(boolean value) {
        enabled650 = value;
    }

    public void setEnabled651(boolean value) {
        enabled651 = value;
    }

    public void setEnabled652(boolean value) {
        enabled652 = value;
    }

    public void setEnabled653(boolean value) {
        enabled653 = value;
    }

    public void setEnabled654(boolean value) {
        enabled654 = value;
    }

    public void setEnabled658(boolean value) {
        enabled658 = value;
    }

    public void setEnabled659(boolean value) {
        enabled659 = value;
    }

    public void setEnabled660(boolean value) {
        enabled660 = value;
    }

    public void setEnabled663(boolean value) {
        enabled663 = value;
    }

    public void setEnabled664(boolean value) {
        enabled664 = value;
    }

    public void setEnabled665(boolean value) {
        enabled665 = value;
    }

    public void setEnabled669(boolean value) {
        enabled669 = value;
    }

    public void setEnabled672(boolean value) {
        enabled672 = value;
    }

    public void setEnabled674(boolean value) {
        enabled674 = value;
    }

    public void setEnabled675(boolean value) {
        enabled675 = value;
    }

    public void setEnabled676(boolean value) {
        enabled676 = value;
    }

    public void setEnabled681(boolean value) {
        enabled681 = value;
    }

    public void setEnabled682(boolean value) {
        enabled682 = value;
    }

    public void setEnabled683(boolean value) {
        enabled683 = value;
    }

    public void setEnabled684(boolean value) {
        enabled684 = value;
    }

    public void setEnabled686(boolean value) {
        enabled686 = value;
    }

    public void setEncodingCodepageValue(String value) {
        encodingCodepageValue = value;
    }

    public void setEncryptionEnabled(boolean value) {
        encryptionEnabled = value;
    }

    public void setEncryptionKeyAlertActive(boolean value) {
        encryptionKeyAlertActive = value;
    }

    public void setFontName(String value) {
        fontName = value;
    }

    public void setFontSize1036(byte value) {
        fontSize1036 = value;
    }

    public void setFontSize1056(byte value) {
        fontSize1056 = value;
    }

    public void setFontSize1214(byte value) {
        fontSize1214 = value;
    }

    public void setFontSize1216(byte value) {
        fontSize1216 = value;
    }

    public void setFontSize1218(byte value) {
        fontSize1218 = value;
    }

    public void setFontSize1220(byte value) {
        fontSize1220 = value;
    }

    public void setFontSize1222(byte value) {
        fontSize1222 = value;
    }

    public void setFontSize543(byte value) {
        fontSize543 = value;
    }

    public void setFontSize546(byte value) {
        fontSize546 = value;
    }

    public void setFontSize548(byte value) {
        fontSize548 = value;
    }

    public void setFontSize550(byte value) {
        fontSize550 = value;
    }

    public void setFontSizeMultiplicatorValue(short value) {
        fontSizeMultiplicatorValue = value;
    }

    public void setFontStyle1030(byte value) {
        fontStyle1030 = value;
    }

    public void setFontStyle1035(byte value) {
        fontStyle1035 = value;
    }

    public void setFontStyle1057(byte value) {
        fontStyle1057 = value;
    }

    public void setFontStyle1213(byte value) {
        fontStyle1213 = value;
    }

    public void setFontStyle1215(byte value) {
        fontStyle1215 = value;
    }

    public void setFontStyle1217(byte value) {
        fontStyle1217 = value;
    }

    public void setFontStyle1219(byte value) {
        fontStyle1219 = value;
    }

    public void setFontStyle1221(byte value) {
        fontStyle1221 = value;
    }

    public void setFontStyle542(byte value) {
        fontStyle542 = value;
    }

    public void setFontStyle545(byte value) {
        fontStyle545 = value;
    }

    public void setFontStyle547(byte value) {
        fontStyle547 = value;
    }

    public void setFontStyle549(byte value) {
        fontStyle549 = value;
    }

    public void setFontStyle594(byte value) {
        fontStyle594 = value;
    }

    public void setFooterActionMenuDirectButtonsAlt(String value) {
        footerActionMenuDirectButtonsAlt = value;
    }

    public void setFooterSeparatorLinestyle(byte value) {
        footerSeparatorLinestyle = value;
    }

    public void setFooterSeparatorLineweight(byte value) {
        footerSeparatorLineweight = value;
    }

    public void setHeaderActionMenuDirectButtonsAlt(String value) {
        headerActionMenuDirectButtonsAlt = value;
    }

    public void setHeaderSeparatorLinestyle(byte value) {
        headerSeparatorLinestyle = value;
    }

    public void setHeaderSeparatorLineweight(byte value) {
        headerSeparatorLineweight = value;
    }

    public void setHeaderSeparatorWidth(int value) {
        headerSeparatorWidth = value;
    }

    public void setImageSelectScreenSelectionIndicatorLineweight(byte value) {
        imageSelectScreenSelectionIndicatorLineweight = value;
    }

    public void setImageSelectScreenSelectionIndicatorLineweightValue(byte value) {
        imageSelectScreenSelectionIndicatorLineweightValue = value;
    }

    public void setImageSelectScreenSelectionIndicatorStyle(byte value) {
        imageSelectScreenSelectionIndicatorStyle = value;
    }

    public void setImageSelectScreenSelectionInfo(boolean value) {
        imageSelectScreenSelectionInfo = value;
    }

    public void setItemMargin1115(byte value) {
        itemMargin1115 = value;
    }

    public void setItemMargin1116(byte value) {
        itemMargin1116 = value;
    }

    public void setItemMargin1117(byte value) {
        itemMargin1117 = value;
    }

    public void setItemMargin1118(byte value) {
        itemMargin1118 = value;
    }

    public void setItemPadding1120(byte value) {
        itemPadding1120 = value;
    }

    public void setItemPadding1121(byte value) {
        itemPadding1121 = value;
    }

    public void setItemPadding1122(byte value) {
        itemPadding1122 = value;
    }

    public void setItemPadding1123(byte value) {
        itemPadding1123 = value;
    }

    public void setLineWeight563(byte value) {
        lineWeight563 = value;
    }

    public void setMainMenuItemPadding(int value) {
        mainMenuItemPadding = value;
    }

    public void setMainMenuStyle(int value) {
        mainMenuStyle = value;
    }

    public void setMainMenuTitle(String value) {
        mainMenuTitle = value;
    }

    public void setMainScreenItemPaddingBottom(boolean value) {
        mainScreenItemPaddingBottom = value;
    }

    public void setMainScreenItemPaddingRight(int value) {
        mainScreenItemPaddingRight = value;
    }

    public void setMainScreenMarginBottom(byte value) {
        mainScreenMarginBottom = value;
    }

    public void setMainScreenMarginRight(byte value) {
        mainScreenMarginRight = value;
    }

    public void setMainScreenPaddingLeft(byte value) {
        mainScreenPaddingLeft = value;
    }

    public void setMainScreenPaddingRight(byte value) {
        mainScreenPaddingRight = value;
    }

    public void setMainScreenPaddingTop(byte value) {
        mainScreenPaddingTop = value;
    }

    public void setMainScreenStyle(int value) {
        mainMenuStyle = value;
        records().writeInt(RECORD_MAIN_MENU_STYLE, value);
    }

    public void setMainScreenStyleVariable(boolean value) {
        mainMenuToggleEnabled = value;
        records().writeBoolean(RECORD_MAIN_MENU_TOGGLE, value);
    }

    public void setMargin1084(byte value) {
        margin1084 = value;
    }

    public void setMargin1105(byte value) {
        margin1105 = value;
    }

    public void setMargin1106(byte value) {
        margin1106 = value;
    }

    public void setMargin1107(byte value) {
        margin1107 = value;
    }

    public void setMargin1108(byte value) {
        margin1108 = value;
    }

    public void setMaxButtons1020(byte value) {
        maxButtons1020 = value;
    }

    public void setMaxButtons1021(byte value) {
        maxButtons1021 = value;
    }

    public void setMaxUploadSize(int value) {
        maxUploadSize = value;
    }

    public void setMelLogFilesizeMaxValue(byte value) {
        melLogFilesizeMaxValue = value;
    }

    /** The log level that the options choose. */
    public void setMelLogOption(byte value) {
        melLogOutputLevel = value;
        records().writeInt(RECORD_MEL_LOG_LEVEL, value);
    }

    public void setMelLogDestination(byte value) {
        melLogDestination = value;
        records().writeInt(RECORD_MEL_LOG_DESTINATION, value);
    }

    public void setMelLogOutputLevelValue(byte value) {
        melLogOutputLevelValue = value;
    }

    public void setMonthviewStyle1032(byte value) {
        monthviewStyle1032 = value;
    }

    public void setNumber610(int value) {
        number610 = value;
    }

    public void setOnlineSyncShowProgress(boolean value) {
        onlineSyncShowProgress = value;
    }

    public void setPadding1110(byte value) {
        padding1110 = value;
    }

    public void setPadding1111(byte value) {
        padding1111 = value;
    }

    public void setPadding1112(byte value) {
        padding1112 = value;
    }

    public void setPadding1113(byte value) {
        padding1113 = value;
    }

    public void setPushOptionVisible(boolean value) {
        pushOptionVisible = value;
    }

    public void setQuestionTextMarginTopValue(boolean value) {
        questionTextMarginTopValue = value;
    }

    public void setQuestionTextPaddingLeftValue(boolean value) {
        questionTextPaddingLeftValue = value;
    }

    public void setQuestionTextPaddingRightValue(boolean value) {
        questionTextPaddingRightValue = value;
    }

    public void setScreenTableMaxRowsEnabled(byte value) {
        screenTableMaxRowsEnabled = value;
    }

    public void setScreenTablePreloadedRowsValue(byte value) {
        screenTablePreloadedRowsValue = value;
    }

    public void setScrollbarPersists(boolean value) {
        scrollbarPersists = value;
    }

    public void setSearchLimitCount(int value) {
        searchLimitCount = value;
    }

    public void setSearchLimitOffset(int value) {
        searchLimitOffset = value;
    }

    public void setSelectionIndicatorStyle562(byte value) {
        selectionIndicatorStyle562 = value;
    }

    public void setSignatureLineWidth(byte value) {
        signatureLineWidth = value;
    }

    public void setSignatureMinPixels(int value) {
        signatureMinPixels = value;
    }

    public void setSpacerStyle1003(byte value) {
        spacerStyle1003 = value;
    }

    public void setSyncCounterTextVisible(boolean value) {
        syncCounterTextVisible = value;
    }

    public void setSyncCounterVisible(boolean value) {
        syncCounterVisible = value;
    }

    public void setSyncCounterVisibleAlt(boolean value) {
        syncCounterVisibleAlt = value;
    }

    public void setSyncSilentVisible(boolean value) {
        syncSilentVisible = value;
    }

    public void setSynevelCategoryNameFontSize(boolean value) {
        synevelCategoryNameFontSize = value;
    }

    public void setSynevelCategoryNameFontStyle(boolean value) {
        synevelCategoryNameFontStyle = value;
    }

    public void setSynevelCategoryStyle(int value) {
        categoryStyle = value;
    }

    public void setSynevelCategorySubTextFontSize(byte value) {
        synevelCategorySubTextFontSize = value;
    }

    public void setSynevelCategorySubTextFontStyle(boolean value) {
        synevelCategorySubTextFontStyle = value;
    }

    public void setSynevelCategorySubTextStyle(boolean value) {
        synevelCategorySubTextStyle = value;
    }

    public void setSynevelComplexGridScreenMarginRightValue(byte value) {
        synevelComplexGridScreenMarginRightValue = value;
    }

    public void setSynevelComplexLinearScreenMarginBottom(byte value) {
        synevelComplexLinearScreenMarginBottom = value;
    }

    public void setSynevelComplexLinearScreenMarginBottomValue(byte value) {
        synevelComplexLinearScreenMarginBottomValue = value;
    }

    public void setSynevelComplexLinearScreenMarginLeftValue(byte value) {
        synevelComplexLinearScreenMarginLeftValue = value;
    }

    public void setSynevelComplexLinearScreenMarginRightValue(byte value) {
        synevelComplexLinearScreenMarginRightValue = value;
    }

    public void setSynevelComplexLinearScreenMarginTop(byte value) {
        synevelComplexLinearScreenMarginTop = value;
    }

    public void setSynevelComplexLinearScreenMarginTopValue(byte value) {
        synevelComplexLinearScreenMarginTopValue = value;
    }

    public void setSynevelScreenAnswerMarginBottomAlt(boolean value) {
        synevelScreenAnswerMarginBottomAlt = value;
    }

    public void setSynevelScreenAnswerMarginBottomValue(byte value) {
        synevelScreenAnswerMarginBottomValue = value;
    }

    public void setSynevelScreenAnswerMarginLeftAlt(boolean value) {
        categoryToggleEnabled = value;
    }

    public void setSynevelScreenAnswerMarginLeftValue(byte value) {
        synevelScreenAnswerMarginLeftValue = value;
    }

    public void setSynevelScreenAnswerMarginRightAlt(boolean value) {
        synevelScreenAnswerMarginRightAlt = value;
    }

    public void setSynevelScreenAnswerMarginRightValue(byte value) {
        synevelScreenAnswerMarginRightValue = value;
    }

    public void setSynevelScreenAnswerMarginTop(byte value) {
        synevelScreenAnswerMarginTop = value;
    }

    public void setSynevelScreenAnswerPaddingRight(byte value) {
        synevelScreenAnswerPaddingRight = value;
    }

    public void setSynevelScreenAnswerPaddingTop(byte value) {
        synevelScreenAnswerPaddingTop = value;
    }

    public void setSynevelScreenAnswerPaddingTopAlt(boolean value) {
        synevelScreenAnswerPaddingTopAlt = value;
    }

    public void setSynevelScreenButtonStyleValue(String value) {
        synevelScreenButtonStyleValue = value;
    }

    public void setSynevelScreenColumnSizeTypeValue(byte value) {
        synevelScreenColumnSizeTypeValue = value;
    }

    public void setSynevelScreenDateFormat(byte value) {
        synevelScreenDateFormat = value;
    }

    public void setSynevelScreenDateFormatAlt(boolean value) {
        synevelScreenDateFormatAlt = value;
    }

    public void setSynevelScreenDateFormatValue(byte value) {
        synevelScreenDateFormatValue = value;
    }

    public void setSynevelScreenHorGroupRowAlignmentVertical(int value) {
        synevelScreenHorGroupRowAlignmentVertical = value;
    }

    public void setSynevelScreenIconButtonStyle(byte value) {
        synevelScreenIconButtonStyle = value;
    }

    public void setSynevelScreenIconButtonStyleAlt(String value) {
        synevelScreenIconButtonStyleAlt = value;
    }

    public void setSynevelScreenLabelAlignmentAlt(String value) {
        synevelScreenLabelAlignmentAlt = value;
    }

    public void setSynevelScreenLabelAlignmentValue(byte value) {
        synevelScreenLabelAlignmentValue = value;
    }

    public void setSynevelScreenLabelFontSize(byte value) {
        synevelScreenLabelFontSize = value;
    }

    public void setSynevelScreenLabelFontSizeAlt(String value) {
        synevelScreenLabelFontSizeAlt = value;
    }

    public void setSynevelScreenLabelFontSizeValue(byte value) {
        synevelScreenLabelFontSizeValue = value;
    }

    public void setSynevelScreenLabelFontStyleAlt(byte value) {
        synevelScreenLabelFontStyleAlt = value;
    }

    public void setSynevelScreenLabelFontStyleValue(byte value) {
        synevelScreenLabelFontStyleValue = value;
    }

    public void setSynevelScreenMarginSize(byte value) {
        synevelScreenMarginSize = value;
    }

    public void setSynevelScreenQuestionPaddingRight(byte value) {
        synevelScreenQuestionPaddingRight = value;
    }

    public void setSynevelScreenQuestionPaddingTop(byte value) {
        synevelScreenQuestionPaddingTop = value;
    }

    public void setSynevelScreenSpacerStyle(byte value) {
        synevelScreenSpacerStyle = value;
    }

    public void setSynevelScreenSpacerStyleValue(String value) {
        synevelScreenSpacerStyleValue = value;
    }

    public void setSynevelScreenSubLabelAlignmentValue(byte value) {
        synevelScreenSubLabelAlignmentValue = value;
    }

    public void setSynevelScreenSubLabelFontSize(byte value) {
        synevelScreenSubLabelFontSize = value;
    }

    public void setSynevelScreenSubLabelFontStyleValue(byte value) {
        synevelScreenSubLabelFontStyleValue = value;
    }

    public void setSynevelScreenValueAlignmentValue(byte value) {
        synevelScreenValueAlignmentValue = value;
    }

    public void setSynevelScreenValueFontSizeAlt(byte value) {
        synevelScreenValueFontSizeAlt = value;
    }

    public void setSynevelScreenValueFontSizeValue(byte value) {
        synevelScreenValueFontSizeValue = value;
    }

    public void setSynevelScreenValueFontStyleAlt(boolean value) {
        synevelScreenValueFontStyleAlt = value;
    }

    public void setSynevelScreenValueFontStyleValue(byte value) {
        synevelScreenValueFontStyleValue = value;
    }

    public void setSynevelScreenValueHintFontSize(byte value) {
        synevelScreenValueHintFontSize = value;
    }

    public void setSynevelScreenValueHintFontSizeAlt(boolean value) {
        synevelScreenValueHintFontSizeAlt = value;
    }

    public void setSynevelScreenValueHintFontStyleAlt(boolean value) {
        synevelScreenValueHintFontStyleAlt = value;
    }

    public void setSynevelScreenValueHintFontStyleValue(byte value) {
        synevelScreenValueHintFontStyleValue = value;
    }

    public void setSynevelScreenValueInfoAlignmentValue(byte value) {
        synevelScreenValueInfoAlignmentValue = value;
    }

    public void setSynevelScreenValueInfoFontSizeAlt2(boolean value) {
        synevelScreenValueInfoFontSizeAlt2 = value;
    }

    public void setSynevelScreenValueInfoFontSizeValue(byte value) {
        synevelScreenValueInfoFontSizeValue = value;
    }

    public void setSynevelScreenValueInfoFontStyleAlt2(boolean value) {
        synevelScreenValueInfoFontStyleAlt2 = value;
    }

    public void setSynevelScreenValueInfoFontStyleValue(byte value) {
        synevelScreenValueInfoFontStyleValue = value;
    }

    public void setSynevelScreenValueInfoPadding(byte value) {
        synevelScreenValueInfoPadding = value;
    }

    public void setSynevelTableZebraStriping(boolean value) {
        synevelTableZebraStriping = value;
    }

    public void setTableMaxRows1043(short value) {
        tableMaxRows1043 = value;
    }

    public void setTableRowPaddingVertical(byte value) {
        tableRowPaddingVertical = value;
    }

    public void setTableScreenCellAlignmentAlt(String value) {
        tableScreenCellAlignmentAlt = value;
    }

    public void setText1010(String value) {
        text1010 = value;
    }

    public void setText1256(String value) {
        text1256 = value;
    }

    public void setText1257(String value) {
        text1257 = value;
    }

    public void setText535(String value) {
        text535 = value;
    }

    public void setText536(String value) {
        text536 = value;
    }

    public void setText567(String value) {
        text567 = value;
    }

    public void setText568(String value) {
        text568 = value;
    }

    public void setText569(String value) {
        text569 = value;
    }

    public void setText570(String value) {
        text570 = value;
    }

    public void setText571(String value) {
        text571 = value;
    }

    public void setText609(String value) {
        text609 = value;
    }

    public void setText611(String value) {
        text611 = value;
    }

    public void setText612(String value) {
        text612 = value;
    }

    public void refreshColor1224() {
        refreshColor(1224);
    }

    public void refreshColor1226() {
        refreshColor(1226);
    }

    public void refreshColor1227() {
        refreshColor(1227);
    }

    public void refreshColor1228() {
        refreshColor(1228);
    }

    public void refreshColor1234() {
        refreshColor(1234);
    }

    public void refreshColor1240() {
        refreshColor(1240);
    }

    public void refreshColor1246() {
        refreshColor(1246);
    }
}
