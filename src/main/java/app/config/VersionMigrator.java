/*
 * Moves stored data between version numbers one step at a time: migrate recurses downward and
 * rollback upward. Each call builds the current step through createStep and calls three of its
 * getters in a fixed order. Only numbers 14 and 15 have steps; other numbers are passed over. The
 * Loader must be a StorageHandler whenever a step is built, because every path that builds one
 * casts it.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import app.connect.SplashScreenConfig;
import app.connect.StorageHandler;
import app.device.DeviceStorage;
import app.files.FileUtils;
import app.files.StorageUtil;
import app.storage.codec.Codec;
import app.engine.data.access.storage.records.AbstractRecordStore;
import app.store.RecordCache;
import app.util.ByteUtils;
import app.wire.join.Loader;
import survey.model.ItemSource;

import java.io.File;

public class VersionMigrator
{
    public static final VersionMigrator INSTANCE = new VersionMigrator();
    public short currentVersion;

    /**
     * Precondition: short0 >= short1, since each call lowers short0 by one until it equals short1.
     * The step built is for short0 - 1: migrate(16, 14) builds step 15, then step 14, and
     * migrate(14, 14) returns.
     */
    public final void migrate(short short0, short short1, Codec codec, Loader fileCache)
    {
        short previousVersion;
        if(short0 == short1)
            return;
        
        previousVersion = (short)(short0 - 1);
        ProtocolCodes protocolCodes = createStep(previousVersion, codec, fileCache);
        if(protocolCodes != null)
        {
            protocolCodes.getDescription();
            protocolCodes.getTitle();
            ((StorageHandler)fileCache).getClass();
            protocolCodes.getSubtitle();
        }
        migrate(previousVersion, short1, codec, fileCache);
    }

    /**
     * Returns null for any number other than 14 and 15; both callers skip a null step but still
     * recurse.
     */
    public final ProtocolCodes createStep(short short0, Codec codec, Loader fileCache) {
        switch (short0) {
        case 14:
                return createTableDataSkin(codec, fileCache);
        case 15:
                return createMaterialSkin(codec, fileCache);
        }
        return null;
    }

    /**
     * Step 15 is built from databases 15 and 16; the casts throw ClassCastException if
     * createDatabase returns other types.
     */
    private ProtocolCodes createMaterialSkin(Codec codec,
            Loader fileCache) {
        StorageHandler storageHandler = (StorageHandler)fileCache;
        RecordCache fileCache1 = (RecordCache) storageHandler.createDatabase((short)15);
        AbstractRecordStore databaseCache = (AbstractRecordStore) storageHandler.createDatabase((short)16);
        return new RecordMigrator(fileCache1, databaseCache, codec, storageHandler);
    }

    /**
     * Step 14 is built from databases 14 and 15, so number 15 is requested by both step builders.
     */
    private ProtocolCodes createTableDataSkin(Codec codec,
            Loader fileCache) {
        StorageHandler storageHandler = (StorageHandler)fileCache;
        ItemSource itemSource = (ItemSource) storageHandler.createDatabase((short)14);
        RecordCache fileCache1 = (RecordCache) storageHandler.createDatabase((short)15);
        return new DataMigrator(itemSource, fileCache1, codec, storageHandler);
    }

    /**
     * Precondition: short0 <= short1, as each call raises short0 by one. Unlike migrate, the step
     * built is for short0 itself, so rollback(14, 16) runs steps 14 and 15 and then stops at 16.
     * The extra work for each step runs between getFooter and getHint.
     */
    public final void rollback(short short0, short short1, Codec codec, Loader fileCache)
    {
        StorageHandler storageHandler;
        if(short0 == short1)
            return;
        ProtocolCodes protocolCodes = createStep(short0, codec, fileCache);
        if(protocolCodes != null)
        {
            protocolCodes.getActionLabel();
            protocolCodes.getFooter();
            storageHandler = (StorageHandler) fileCache;
            storageHandler.getClass();
            {
                if (short0 == 14) {
                    try {
                        // The source is the external app folder when StorageUtil reports it in
                        // use, otherwise DeviceStorage's default folder; the target is the app's
                        // internal files folder.
                        File storageDir = StorageUtil.getExternalStorageFlag(storageHandler.context)
                                ? StorageUtil.getExternalFilesDir(storageHandler.context)
                                : DeviceStorage.getDefaultStorageDir(storageHandler.context);
                        File filesDir = storageHandler.context.getFilesDir();
                        File file2 = new File(storageDir, "docdata");
                        File file3 = new File(filesDir, "docdata");
                        // Nothing moves when no docdata folder exists at the source. The source is
                        // deleted only if copyOrMove returns without throwing, and any failure is
                        // swallowed so the id swap below still runs.
                        if(file2.exists())
                        {
                            if(!file3.exists())
                                file3.mkdir();
                            FileUtils.copyOrMove(file2, file3, true);
                            FileUtils.deleteDirectory(file2);
                        }
                    }
                    catch(Exception exception6) {}
                    
                    try
                    {
                        int i;
                        SharedPreferences prefs = storageHandler.context.getSharedPreferences("pushPreferences", Context.MODE_PRIVATE);
                        // Missing keys read as 0, so a missing id ends up stored as 0 under the
                        // other key.
                        i = prefs.getInt("installId", 0);
                        int j = prefs.getInt("deviceId", 0);
                        android.content.SharedPreferences.Editor editor = prefs.edit();
                        
                        // swap the stored ids
                        editor.putInt("deviceId", i);
                        editor.putInt("installId", j);
                        // commit writes synchronously, before the next step begins.
                        editor.commit();
                    }
                    catch(Exception exception2) {}
                } else {
                    if (short0 == 15) {
                        try
                        {
                            SplashScreenConfig splashConfig = (SplashScreenConfig) storageHandler.fileCache;
                            // The splash is restyled only when an image was loaded; a failed cast
                            // or setter is ignored.
                            if(splashConfig.imageLoaded)
                            {
                                ((SplashScreenConfig) storageHandler.fileCache).setBackgroundColor("#000000");
                                ((SplashScreenConfig) storageHandler.fileCache).setImageFit((byte)1);
                                ((SplashScreenConfig) storageHandler.fileCache).setProgressColor(ByteUtils.formatColor(splashConfig.defaultColor));
                            }
                        } catch (Exception cache) {}
                    }
                }
            }
            protocolCodes.getHint();
        }
        rollback((short)(short0 + 1), short1, codec, fileCache);
    }
}
