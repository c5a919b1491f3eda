/*
 * Runs the session's four resets (hard, soft, documents and masterdata) and the shared clearFlags
 * helper that closes flagged connections. Each reset first posts a localized dialog through
 * SessionContext.postReset; that call only queues the dialog, so the reset work goes on at once.
 * It then clears the matching in-memory and stored state. At the end each reset records itself in
 * long slot 15 of the engine store: soft ORs in 1, masterdata 2 and documents 4, while hard
 * overwrites the slot with 7, the union of all three bits. resetHard is the broadest reset and
 * reports whether it deleted the stored properties file.
 */
package app.session;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import app.camera3.PropertiesStore;
import app.camera3.SplashActivity;
import app.connect.ConnectModule;
import app.connect.DeviceInfo;
import app.connect.LogFileProvider;
import app.connect.OptionStore;
import app.connect.ServiceRegistry;
import app.connect.SplashScreenConfig;
import app.customization.CustomizationManager;
import app.customization.IconLayoutSettings;
import app.customization.ImageStateHelper;
import app.dataaccess.DataAccessManager;
import app.error.CodedException;
import app.files.FileUtils;
import app.synevel.screen.DeviceSettings;
import app.engine.data.access.storage.records.RecordView;
import app.util.ByteUtils;
import app.variables.ShortKeyMap;
import app.wire.index.Writer2;
import app.wire.key.ConnectionApi;
import image.header.NumberUtils;
import image.header.StringUtils2;

import java.io.File;

public class ResetHelper {
    /**
     * Closes every connection whose flag is set and removes the flag.
     */
    public static void clearFlags(SessionContext context) {
        ConnectionApi sessionTracker = ((ServiceRegistry)context.spiFactory)
                .sessionTracker;

        ShortKeyMap flags = context.bitFlags;

        // Only keys 0 to 3 are checked, the four entries the ShortKeyMap was sized for in
        // SessionContext; each key doubles as the connection index passed to close2, and its entry
        // is removed so a second call closes nothing.
        for (short i = 0; i < 4; i++) {
            if (flags.containsEntry(i)) {
                ((ConnectModule)sessionTracker).close2(i);
                flags.removeEntry(i);
            }
        }
    }

    /**
     * Wipes session data, log files, key slots, properties, splash and icon customization, and
     * custom options, and rebuilds client settings. Returns true only when compactDb is false and
     * the push or pull data has changed; in that case the properties file is deleted and the
     * session id is reset. Throws CodedException 410 or 411 when the splash preferences or the
     * push icon cannot be cleared.
     */
    public static boolean resetHard(SessionContext context, DataAccessManager dbManager, boolean compactDb) throws Exception {
        context.postReset(context.settings.getText("options-reset-hard"));
        DeviceSettings device = (DeviceSettings)context.screenManager;
        device.notificationManager.cancelAll();
        device.notificationIds.clear();
        SplashActivity activity = device.activity;

        // A failing badge update is swallowed so it cannot stop the reset.
        try {
        	DeviceSettings.updateBadgeCount(activity, 0);
        }
        catch (Exception e) {
        }
        
        // The session view is reset and flushed before the flags are cleared, so the connections
        // are closed only after the view has been emptied.
        RecordView sessionView = context.dataAccess.getSessionView();
        sessionView.reset();
        sessionView.flush();
        clearFlags(context);
        
        Writer2 files = ((ServiceRegistry)context.spiFactory).files;
        
        // The files provider may be absent; when present, only the contents of its log directory
        // are deleted.
        if (files != null) {
			FileUtils.deleteContents(((LogFileProvider)files).logDir);
		}

        // Pending state is cleared here. resetDocuments and resetMasterdata also clear their own
        // flags when they run on their own.
        context.dirty = false;
        context.documentsReset = false;
        context.masterdataReset = false;
        context.needsSync = false;
        // All three key slots become null until setKey stores new keys. The array
        // itself stays, since the session hands it out as its cipher configuration.
        java.util.Arrays.fill(context.keys, null);

        // A second flush runs after the key slots are nulled; its failures are ignored, since the
        // view was already flushed once above.
        try {
        	context.dataAccess.getSessionView().flush();
        }
        catch (Exception e) {
        }

        context.dataAccess.resetStore();

        // The in-memory property map is emptied first, so loadProperties starts from nothing
        // rather than merging with stale entries.
        PropertiesStore propProxy = (PropertiesStore)context.propProxy;
        propProxy.properties.clear();
        propProxy.loadProperties();

        boolean deletedDb = false;
        
        if (!compactDb) {
            ClientSettings push = context.pushProxy;
            boolean dbBytePushChange = ByteUtils.pushDataChanged(context,
                    push.getEnvironmentPaths());
            boolean dbBytePullChange = ByteUtils.pullDataChanged(context,
                    push.getEnvironmentPaths());

            // The stored database is dropped only when push or pull data differs from what the
            // environment paths describe.
            if ((dbBytePushChange) || (dbBytePullChange)) {
                // Long.MIN_VALUE marks a missing or unparsable value; a stored value equal to
                // Long.MIN_VALUE is therefore treated as missing.
                long userId = Long.MIN_VALUE;

                // Credentials are carried over only when the push data is unchanged. They are read
                // from the properties before the file is deleted below.
                if (!dbBytePushChange) {
                    String userIdStr = ((PropertiesStore)context.propProxy)
                            .getProperty("UserID", null);

                    try {
						if (!StringUtils2.isBlank(userIdStr)) {
							userId = Long.parseLong(userIdStr);
						}
					}
                    catch (NumberFormatException e) {
					}
                    
                    String secretStr = ((PropertiesStore)context.propProxy)
                            .getProperty("Secret", null);
                    
                	String secretAlphanumStr = ((PropertiesStore)context.propProxy)
                            .getProperty("SecretAlphanumerical", null);
                	
                    long secret = Long.MIN_VALUE;

                    if (!StringUtils2.isBlank(secretStr)) {
						try {
							secret = Long.parseLong(secretStr);
						}
						catch (NumberFormatException e) {
						}
					}
                    
                    // A non-blank SecretAlphanumerical overrides Secret. For example, with UserID
                    // "42" and Secret "7" and no alphanumeric secret, setUserCredentials(42, 7) is
                    // called.
                    if (!StringUtils2.isBlank(secretAlphanumStr)) {
						secret = NumberUtils.decodeBase34(secretAlphanumStr);
					}
                    
                    // Both values must be present; if either is missing, no credentials are set.
                    if ((userId != Long.MIN_VALUE) && (secret != Long.MIN_VALUE)) {
						push.setUserCredentials(userId, secret);
					}
                }

                // propertiesPath is static and may be null, in which case no file is deleted.
                if (PropertiesStore.propertiesPath != null) {
					FileUtils.deleteFile(new File(PropertiesStore.propertiesPath));
				}

                push.resetSessionId();
                deletedDb = true;
            }
        }
        
        CustomizationManager customMan = context.stateManager;
        // getClass() throws NullPointerException when stateManager is null, so the reset stops
        // before any customization is touched.
        customMan.getClass();

        try {
            SplashScreenConfig config = (SplashScreenConfig)customMan.platform;

            // A missing splash image is not an error; only failures while clearing the splash
            // preferences reach the outer catch.
            try {
                config.activity.deleteFile(SplashScreenConfig.splashImageName);
            }
            catch (Exception e) {
            }

            SharedPreferences sharedPrefs = config.activity
                    .getSharedPreferences("SHARED_PREFS_SPLASH_SCREEN", 0);
            
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.clear();
            editor.commit();
        }
        catch (Exception e) {
            throw new CodedException((short)410, "Setting splash image failed - "
                    + e.toString(), e);
        }

        try {
        	((SplashScreenConfig)customMan.platform).activity
                    .deleteFile(SplashScreenConfig.pushIconName);
        }
        catch (Exception e) {
            throw new CodedException((short)411, "Setting push icon failed - "
                    + e.toString(), e);
        }

        // The icon caches and layouts are dropped, and a fresh ImageStateHelper replaces the old
        // one.
        customMan.iconCache.clear();
        IconLayoutSettings prelay = customMan.iconLayout;
        prelay.setIconSettings(null);
        prelay.setLayoutSettings(null);
        customMan.platform.getClass();
        customMan.helper = new ImageStateHelper(customMan, true);

        OptionStore options = (OptionStore)((ServiceRegistry)context.spiFactory).options;

        // For each option, a value stored in the properties wins over the option's default. It is
        // pushed to the client settings only when it differs from the current value, and a failing
        // set is reported as error 501 without ending the loop.
        if (options != null) {
            int[] optionIds = options.getOptionIds();

            for (int i = 0; i < optionIds.length; i++) {
                int optionId = optionIds[i];
                int optionType = options.getOptionValueType(optionId);
                String optionKey = options.getOptionKey(optionId);
                String optionValueStr = ((PropertiesStore)context.propProxy)
                        .getProperty(optionKey, null);
                Object optionValue;

                if (optionValueStr != null) {
					optionValue = ByteUtils.parseOptionValue(optionType, optionValueStr);
				}
                else {
					optionValue = options.getOptionValue(optionId);
				}

                if (ByteUtils.optionValueChanged(optionType, context.pushProxy
                        .getOptionValue(optionId), optionValue)) {
                    try {
                        context.pushProxy.setOptionValue(optionId, optionValue);
                    }
                    catch (Exception e) {
                        CodedException ce = new CodedException((short)501,
                                "Failed to reset custom option " + optionKey, null, (byte)2);
                        
                        context.errorDelegate.reportException(ce);
                    }
                }
            }
        }

        // needsSync is cleared again after the option updates.
        context.syncManager.syncState = null;
        context.needsSync = false;

        // Compaction and sync are best-effort; their failures do not fail the reset.
        if (compactDb) {
            try {
                dbManager.storage.compact();
            }
            catch (Exception e) {
            }
            
            try {
                dbManager.storage.sync();
            }
            catch (Exception e) {
            }
        }

        ClientSettings clientSettings = context.pushProxy;
        
        ((ServiceRegistry)context.spiFactory).getEngine().writeLong(15, 7L);
        clientSettings.loadSettings();
        clientSettings.setLanguage(clientSettings.language);
        context.synevelManager.reset();
        context.synevelManager.setFlag(true);
        clientSettings.resetSessionId();
        // Masking with 0x7FFFFFFF clears the sign bit, so the session id is never negative; for
        // example, a device id of -1 gives 2147483647.
        clientSettings.setSessionId(((DeviceInfo)((ServiceRegistry)context.spiFactory).deviceInfo)
                .getDeviceId() & 0x7FFFFFFF);
        
        ((ServiceRegistry)context.spiFactory).ringerState.getClass();

        return deletedDb;
    }

    /**
     * A lighter reset that keeps keys, properties, customization and options. It resets the
     * session view without flushing it, runs recover on the data access, and ORs bit 1 into slot
     * 15.
     */
    public static void resetSoft(SessionContext context, DataAccessManager dbManager, boolean compactDb) throws Exception {
        context.postReset(context.settings.getText("options-reset-soft"));
        DeviceSettings device = (DeviceSettings)context.screenManager;
        device.notificationManager.cancelAll();
        device.notificationIds.clear();
        SplashActivity activity = device.activity;

        try {
        	DeviceSettings.updateBadgeCount(activity, 0);
        }
        catch (Exception e) {
        }

        context.dataAccess.getSessionView().reset();
        clearFlags(context);
        context.needsSync = false;
        context.dataAccess.recover();
        context.syncManager.syncState = null;

        if (compactDb) {
            try {
                dbManager.storage.compact();
            }
            catch (Exception e) {
            }
            
            try {
                dbManager.storage.sync();
            }
            catch (Exception e) {
            }
        }

        // This is a read-modify-write of slot 15; a slot holding 4 becomes 5, so bits set by
        // earlier resets are kept.
        ClientSettings clientSettings = context.pushProxy;
        ((ServiceRegistry)context.spiFactory).getEngine()
        .writeLong(15,
                1L | ((ServiceRegistry)context.spiFactory).getEngine()
                        .readLong(15, 0L));
        clientSettings.loadSettings();
        clientSettings.setLanguage(clientSettings.language);
        context.synevelManager.reset();
        context.synevelManager.setFlag(true);
        clientSettings.setSessionId(((DeviceInfo)((ServiceRegistry)context.spiFactory).deviceInfo)
                .getDeviceId() & 0x7FFFFFFF);
    }

    /**
     * The flag is cleared before the dialog is posted. The document state is re-initialized, the
     * sync state is dropped and bit 4 is ORed into slot 15; for example, 1 becomes 5.
     */
    public static void resetDocuments(SessionContext context) throws Exception {
        context.documentsReset = false;
        context.postReset(context.settings.getText("options-reset-documents"));
        context.dataAccess.getState().initialize();
        context.syncManager.syncState = null;

        ((ServiceRegistry)context.spiFactory).getEngine().writeLong(
                15,
                ((ServiceRegistry)context.spiFactory).getEngine().readLong(15,
                        0L)
                        | 0x4L);
    }
    
    /**
     * Empties the three masterdata tables through the database of the data-access locks, then ORs
     * bit 2 into slot 15; for example, 4 becomes 6. No transaction wraps the deletes, so a failure
     * partway leaves the earlier tables empty.
     */
    public static void resetMasterdata(SessionContext context) throws Exception {
        context.masterdataReset = false;
        context.postReset(context.settings.getText("options-reset-masterdata"));
        SQLiteDatabase db = context.dataAccess.getLocks().database;
        db.execSQL("DELETE FROM Masterdata");
        db.execSQL("DELETE FROM MasterdataAck");
        db.execSQL("DELETE FROM MasterdataInfo");

        ((ServiceRegistry)context.spiFactory).getEngine().writeLong(
                15,
                ((ServiceRegistry)context.spiFactory).getEngine().readLong(15,
                        0L)
                        | 0x2L);
    }
}
