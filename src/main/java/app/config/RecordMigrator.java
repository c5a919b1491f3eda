package app.config;

import app.connect.StorageHandler;
import app.data.sqlite.StorageDatabase;
import app.dns.reply.ErrorRecord;
import app.engine.data.access.storage.records.AbstractRecordStore;
import app.files.FileUtils;
import app.storage.SqliteDataStore;
import app.storage.codec.Codec;
import app.store.RecordCache;
import app.wire.join.Loader;

import java.io.File;

/**
 * The step between the version-15 store and the version-16 store. Both keep the same tables and
 * columns in their MD.db and TS.db, so upgrading copies the two database files and then marks the
 * target for a full sync (key 15), as the step from version 14 does, and logs the migration in the
 * target's error log. Migrating down deletes the version-16 files.
 */
public class RecordMigrator extends ProtocolCodes
{
    public final RecordCache sourceStore;
    public final AbstractRecordStore targetStore;

    public RecordMigrator(RecordCache sourceStore, AbstractRecordStore targetStore, Codec primaryCodec, Loader fallbackCodec)
    {
        super(primaryCodec, fallbackCodec);
        this.sourceStore = sourceStore;
        this.targetStore = targetStore;
    }

    /**
     * Clears the cached records of both stores.
     */
    @Override
    public String getTitle() {
        this.sourceStore.clear();
        this.targetStore.cache.clear();
        return null;
    }

    /**
     * Deletes the target's MD.db and TS.db files. A failure is only printed.
     */
    @Override
    public String getSubtitle() {
        try
        {
            ((StorageHandler) this.secondary).deleteFile(((StorageDatabase) targetStore).getDatabaseFile("MD.db"));
            ((StorageHandler) this.secondary).deleteFile(((StorageDatabase) targetStore).getDatabaseFile("TS.db"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes the source's MD.db and TS.db files. A failure is only printed.
     */
    @Override
    public String getHint() {
        try
        {
            ((StorageHandler) this.secondary).deleteFile(((SqliteDataStore) sourceStore).getDatabasePath("MD.db"));
            ((StorageHandler) this.secondary).deleteFile(((SqliteDataStore) sourceStore).getDatabasePath("TS.db"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the source MD.db file over the target's. A failure is only printed.
     */
    @Override
    public String getActionLabel() {
        try
        {
            copyDatabase("MD.db");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the source TS.db over the target's, then opens the target, marks it for a full sync
     * and logs the migration. A failure is only printed; the caches are cleared in any case.
     */
    @Override
    public String getFooter() {
        try
        {
            copyDatabase("TS.db");
            StorageDatabase target = (StorageDatabase) this.targetStore;
            target.openDatabases();
            try
            {
                target.dataContainerStore.insertError(buildSuccessLog((short) 15, (short) 16));
                target.writeLong(15, 1L);
            }
            finally
            {
                target.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            this.sourceStore.clear();
            this.targetStore.cache.clear();
        }
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * Copies one database file of the source over the target's; a source without it copies
     * nothing.
     */
    public final void copyDatabase(String name) throws Exception
    {
        File sourceFile = (File) ((SqliteDataStore) this.sourceStore).getDatabasePath(name);
        File targetFile = (File) ((StorageDatabase) this.targetStore).getDatabaseFile(name);
        if (sourceFile.exists())
        {
            FileUtils.copyFile(sourceFile, targetFile);
        }
    }

    /**
     * The entry logged after the migration: code 705, severity 1, as the step from version 14
     * logs it.
     */
    public final ErrorRecord buildSuccessLog(short sourceVersion, short targetVersion)
    {
        ErrorRecord error = new ErrorRecord();
        error.time = System.currentTimeMillis();
        error.code = 705;
        error.errorMessage = "Successful Client data migration from V" + sourceVersion + " to V" + targetVersion;
        error.severity = 1;
        return error;
    }
}
