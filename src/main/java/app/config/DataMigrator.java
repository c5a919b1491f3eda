/*
 * Copies a legacy store into a new store one kind of data at a time and records the outcome in the
 * target's error log. getFooter drives the run. It initializes both stores and reads three key
 * blobs from the source. It then calls the migrate methods for settings, styles, errors, icons,
 * containers, global and local variables, synevels and reply sets in that order, copies the entry
 * index and writes a success record. findDecryptor and generateKeyStream turn the key blobs into a
 * cipher for each synevel, and synevels or reply sets whose key check fails are logged as error
 * 702 and left out. The other overridden getters reset the stores or delete or copy the MD.db and
 * TS.db database files, and all of them return null.
 */
package app.config;

import android.content.ContentValues;
import android.database.Cursor;

import app.error.CodedException;
import app.layout.style.ColorPair;
import app.storage.codec.Codec;
import app.cache.store.index.ByteCodec;
import app.cache.store.index.EntryIndex;
import survey.model.ItemSource;
import survey.model.item.Answer;
import survey.model.item.MelVariable;
import survey.model.item.QuestionRestriction;
import survey.model.item.ReplyItem;
import survey.model.item.Validation;
import app.protocol.message.ExtendedVariable;
import app.core.client.data.store.db.source.model.record.Movelet;
import app.core.client.data.store.db.source.model.record.QuestionRecord;
import app.protocol.message.Reply;
import app.protocol.message.ReplySet;
import app.protocol.message.Variable;
import app.store.KeyedRecord;
import app.store.RecordCache;
import app.store.RecordInfo;
import app.synevel.data.ErrorRecord;
import app.core.client.data.store.db.target.entry.MoveletEntry;
import app.core.client.data.store.db.target.entry.QuestionEntry;
import app.wire.join.Loader;
import app.crypto.algorithm.BlockAlgorithm;
import app.core.crypto.algorithm.BlockAlgorithmA;
import app.core.crypto.algorithm.BlockAlgorithmB;
import app.core.crypto.algorithm.BlockAlgorithmC;
import app.core.crypto.algorithm.BlockAlgorithmD;
import app.core.crypto.algorithm.BlockAlgorithmE;
import app.crypto.engine.BlockCipher;
import app.crypto.engine.CipherEngine;
import app.crypto.engine.NonceSource;
import app.crypto.mode.CipherMode;
import app.crypto.mode.NullCipherMode;
import app.crypto.mode.OutputFeedbackMode;
import app.core.format.ByteBlock;
import image.header.view.ViewFactory;
import app.io.BlobUtils;
import app.util.ByteUtils;
import image.header.StringUtils2;
import app.files.FileUtils;
import app.connect.StorageHandler;
import app.storage.document.CustomIconStore;
import app.storage.document.DatabaseAccess;
import app.storage.document.NamedRecordStore;
import app.storage.document.ReplyStore;
import app.storage.document.VariableQuery;
import app.storage.document.VariableStorage;
import app.storage.DatabaseHandle;
import app.storage.ErrorStore;
import app.storage.DataStoreAdapter;
import app.storage.ReplySynevelReader;
import app.storage.SqliteDataStore;
import app.storage.VariableDao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;

/**
 * Migrates the data held in the legacy persistent store into the representation used by the current app.
 * <p>
 * The original data is parsed from the source store and written again into the target store.
 * <p>
 * After a successful run an {@link ErrorRecord} recording the migration is added to the target store.
 */

public class DataMigrator extends ProtocolCodes
{

    /**
     * Holds three key blobs read from source keys 16, 17 and 18 by getFooter, and is null until
     * then. findDecryptor tries them in order, so getFooter must fill this before migrateMovelets
     * and migrateReplySets run.
     */
    public byte[][] keyBlobs;
    /**
     * Store read from during migration. getTitle and getFooter call init on it in their finally
     * blocks whatever happened before.
     */
    public final ItemSource sourceStore;
    /**
     * Store written to. The file methods cast it to SqliteDataStore, and getTitle and getFooter
     * clear it in their finally blocks.
     */
    public final RecordCache targetStore;

    /**
     * Only keeps the two stores and passes the codecs to ProtocolCodes. The inherited primary
     * codec later decodes question data, reply headers and reply trailers. Nothing is opened or
     * read here, so getFooter does all the work later.
     */
    public DataMigrator(ItemSource sourceStoreInterface, RecordCache tssi, Codec primaryCodec, Loader fallbackCodec)
    {
        super(primaryCodec, fallbackCodec);
        this.sourceStore = sourceStoreInterface;
        this.targetStore = tssi;
    }

    /**
     * Prepares the target's key, counter and status parts in that order and ignores any failure
     * among them, so a failure in initialize also skips open and flush. The finally block still
     * runs init on the source and clear on the target.
     */
    @Override
    public String getTitle() {
        try
        {
            this.targetStore.getKeys().initialize();
            this.targetStore.getCounters().open();
            this.targetStore.getStatus().flush();
        }
        catch (Exception e)
        {
        }
        finally
        {
            this.sourceStore.init();
            this.targetStore.clear();
        }
        return null;
    }

    /**
     * Deletes the target's MD.db and TS.db files through the inherited secondary object, which
     * must be a StorageHandler, while the target must be a SqliteDataStore. A failed cast or
     * delete is printed, and if the first delete throws, the second file is left in place.
     */
    @Override
    public String getSubtitle() {
        try
        {
            ((StorageHandler) this.secondary).deleteFile(((SqliteDataStore) targetStore).getDatabasePath("MD.db"));
            ((StorageHandler) this.secondary).deleteFile(((SqliteDataStore) targetStore).getDatabasePath("TS.db"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like getSubtitle but on the source store's two files, casting the source to the
     * document-package SqliteDataStore instead of the target's class.
     */
    @Override
    public String getHint() {
        try
        {
            ((StorageHandler) this.secondary).deleteFile(((app.storage.document.SqliteDataStore) sourceStore).getDatabasePath("MD.db"));
            ((StorageHandler) this.secondary).deleteFile(((app.storage.document.SqliteDataStore) sourceStore).getDatabasePath("TS.db"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the source MD.db file onto the target's MD.db path. TS.db is not copied here.
     */
    @Override
    public String getActionLabel() {

        try
        {
            Object sourcePath = ((app.storage.document.SqliteDataStore) this.sourceStore).getDatabasePath("MD.db");
            Object targetPath = ((SqliteDataStore) this.targetStore).getDatabasePath("MD.db");
            File sourceFile = (File) sourcePath;
            File targetFile = (File) targetPath;
            try
            {
                FileUtils.copyFile(sourceFile, targetFile);
            }
            catch (Exception e)
            {
                // Wraps the copy failure only so that the outer catch prints it, so the caller
                // still gets null and no exception.
                throw new RuntimeException(e);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getFooter() {
        try
        {
            ((app.storage.document.SqliteDataStore) this.sourceStore).initialize();
            ((SqliteDataStore) this.targetStore).initialize();
            // Both stores are initialized before the acknowledgement is written. The target is
            // then closed and only reopened by open at the end of a run that got that far.
            this.targetStore.getHeader().migrateMasterdataAck();

            this.targetStore.close();
            // Key blobs must be read before migrateMovelets and migrateReplySets, because
            // findDecryptor uses them. An empty blob becomes a skipped candidate in
            // generateKeyStream.
            byte[][] blobs = new byte[3][];
            for (int i = 0; i < 3; i++)
            {
                blobs[i] = this.sourceStore.getBytes(16 + i);
            }
            keyBlobs = blobs;
            // The steps run in this fixed order, and settings get fromCurrentVersion true, so key
            // 3 is copied as well. If any step throws, control jumps to the catch. The later
            // steps, the index copy and the success record are then not done, while the writes of
            // earlier steps stay in the target.
            migrateSettings(this.sourceStore, this.targetStore, true);
            migrateStyles(this.sourceStore, this.targetStore);
            migrateErrors(this.sourceStore, this.targetStore);
            migrateCustomIcons(this.sourceStore, this.targetStore);
            migrateContainers(this.sourceStore, this.targetStore);
            migrateGlobalVariables(this.sourceStore, this.targetStore);
            migrateLocalVariables(this.sourceStore, this.targetStore);
            migrateMovelets(this.sourceStore, this.targetStore);
            migrateReplySets(this.sourceStore, this.targetStore);
            // The index is taken from the source header, its stamps are reset, and it is saved
            // through the target's keys. A null index skips this step.
            EntryIndex targetIndex = this.sourceStore.getHeader().loadIndex();
            if (targetIndex != null)
            {
                targetIndex.resetStamps();
                targetStore.getKeys().saveIndex(targetIndex);
            }

            // record the successful migration in the error log
            KeyedRecord errorLog = this.targetStore.readNext();
            // Passes 14 and 15 as the from and to versions printed in the success message.
            ErrorRecord successLog = buildSuccessLog((short) 14, (short) 15);
            ((ErrorStore) errorLog).insertError(successLog);
            // migrateMovelets sets the same key to 1 when it skips a synevel, so after any
            // completed run the key holds 1.
            this.targetStore.putLong(15, 1L);
            this.targetStore.open();
        }
        catch (Exception e)
        {
            // Any failure during the run is only printed. The method returns null either way, so
            // the caller can tell success only by the success record in the error log.
            e.printStackTrace();
        }
        finally
        {
            // Runs after success and failure alike and resets both stores once the run ends.
            this.sourceStore.init();
            this.targetStore.clear();
        }
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * Rewrites source key 39 as five color entries and key 41 as 52 style ints, using the same
     * DataInputStream and DataOutputStream layout for reading and writing. Colors are handled
     * first because style entries 35 and 48 fall back to colors[1]. A blob that ByteUtils.isEmpty
     * reports as empty leaves that target key untouched.
     */
    public final void migrateStyles(ItemSource source, RecordCache target)
    {
        try
        {

            byte[] wStylingInt = source.getBytes(41);
            // Entries that fail to read stay 0 unless the switch below sets another value.
            int[] styles = new int[52];
            //=========================
            byte[] wStylingColor = source.getBytes(39);
            ColorPair[] colors = new ColorPair[5];
            // Each color entry is two ints and one byte, 9 bytes, so a full blob is 45 bytes. A
            // shorter blob makes DataInputStream throw EOFException, which the outer catch turns
            // into a RuntimeException, and neither key is written.
            if (!ByteUtils.isEmpty(wStylingColor))
            {
                ByteArrayInputStream byteInputS = new ByteArrayInputStream(wStylingColor);
                DataInputStream dataInputS = new DataInputStream(byteInputS);
                ByteArrayOutputStream byteOutS = new ByteArrayOutputStream();
                DataOutputStream dataOutputS = new DataOutputStream(byteOutS);
                // Entries are written back unchanged, so the target blob equals the first 45 bytes
                // of the source blob and any trailing bytes are dropped.
                for (int i = 0; i < 5; i++)
                {
                    int red = dataInputS.readInt();
                    int green = dataInputS.readInt();
                    byte blue = dataInputS.readByte();
                    colors[i] = new ColorPair(red, green, blue, false);
                    dataOutputS.writeInt(red);
                    dataOutputS.writeInt(green);
                    dataOutputS.writeByte(blue);
                }
                target.putBytesQuiet(39, byteOutS.toByteArray());
            }
            //=========================
            if (!ByteUtils.isEmpty(wStylingInt))
            {
                ByteArrayInputStream byteInputS = new ByteArrayInputStream(wStylingInt);
                DataInputStream dataInputS = new DataInputStream(byteInputS);
                ByteArrayOutputStream byteOutS = new ByteArrayOutputStream();
                DataOutputStream dataOutputS = new DataOutputStream(byteOutS);
                // Once the stream runs out, every later read throws too, so each remaining index
                // takes its fallback. Example: a 104-byte blob holds 26 ints, so indices 0 to 25
                // keep their stored values, index 26 copies styles[6] and index 27 copies
                // styles[4]. Indices below 22 have no case, so a blob of fewer than 22 ints leaves
                // those entries at 0. A trailing 1 to 3 bytes also throw and are dropped.
                for (int i = 0; i < 52; i++)
                {
                    try
                    {
                        styles[i] = dataInputS.readInt();
                    }
                    catch (Exception e2)
                    {
                        // entries missing from older data fall back to default values
                        switch (i)
                        {
                            case 22:
                                styles[i] = 0;
                                break;
                            case 23:
                                styles[i] = 0xFFAA00;
                                break;
                            case 24:
                                styles[i] = 0xD4D4D4;
                                break;
                            case 25:
                                styles[i] = 0xFFAA00;
                                break;
                            case 26:
                                // Every fallback that copies another entry copies index 3, 4, 5, 6
                                // or 15. Those come before the first fallback index of 22, so they
                                // are filled by the time they are read.
                                styles[i] = styles[6];
                                break;
                            case 27:
                                styles[i] = styles[4];
                                break;
                            case 28:
                                styles[i] = 0xD4D4D4;
                                break;
                            case 29:
                                styles[i] = styles[4];
                                break;
                            case 30:
                                styles[i] = styles[5];
                                break;
                            case 31:
                                styles[i] = styles[5];
                                break;
                            case 32:
                                styles[i] = 0xC7C7C7;
                                break;
                            case 33:
                                styles[i] = styles[6];
                                break;
                            case 34:
                                styles[i] = styles[4];
                                break;
                            case 35:
                                // Uses the second decoded color when key 39 held data, and
                                // 0xffffff otherwise.
                                if (colors[1] != null)
                                {
                                    styles[i] = colors[1].getBlendedValue();
                                }
                                else
                                {
                                    styles[i] = 0xffffff;
                                }
                                break;
                            case 36:
                                styles[i] = styles[6];
                                break;
                            case 37:
                                styles[i] = 0xADADAD;
                                break;
                            case 38:
                                styles[i] = 0xADADAD;
                                break;
                            case 39:
                                styles[i] = styles[3];
                                break;
                            case 40:
                                styles[i] = 0x858585;
                                break;
                            case 41:
                                styles[i] = 0xBFBFBF;
                                break;
                            case 42:
                                styles[i] = 0xE6E6E6;
                                break;
                            case 43:
                                styles[i] = 0xCCCCCC;
                                break;
                            case 44:
                                styles[i] = 0xCCCCCC;
                                break;
                            case 45:
                                styles[i] = 0xCCCCCC;
                                break;
                            case 46:
                                styles[i] = styles[5];
                                break;
                            case 47:
                                styles[i] = styles[15];
                                break;
                            case 48:
                                if (colors[1] != null)
                                {
                                    styles[i] = colors[1].getBlendedValue();
                                }
                                else
                                {
                                    styles[i] = 0xffffff;
                                }
                                break;
                            case 49:
                                styles[i] = styles[3];
                                break;
                            case 50:
                                styles[i] = styles[4];
                                break;
                            case 51:
                                styles[i] = styles[4];
                                break;
                            default:
                                break;
                        }
                    }
                }
                // All 52 values are written, so the target blob is always 208 bytes. Source ints
                // beyond 52 are ignored, and missing ones are replaced by fallbacks.
                for (int i = 0; i < 52; i++)
                {
                    dataOutputS.writeInt(styles[i]);
                }
                target.putBytesQuiet(41, byteOutS.toByteArray());
            }
        }
        catch (Exception e)
        {
            // Any failure, including a short color blob, is rethrown with no cause or message, and
            // getFooter's catch then skips all later steps.
            throw new RuntimeException();
        }
    }

    /**
     * Reads every row of the source Error table and decodes the blob in column 6 into a protocol
     * ErrorRecord. Once the cursor is closed, each one is inserted as a new app ErrorRecord. All
     * rows are decoded before any insert, so a decoding failure throws out of the method with
     * nothing from this table written.
     */
    public final void migrateErrors(ItemSource src, RecordCache dest)
            throws Exception
    {
        app.protocol.message.ErrorRecord[] errors;
        DatabaseAccess errorIndex = (DatabaseAccess) src.getIndex();
        {
            // SELECT * means column 6 is taken by position, so the blob must stay in that column
            // of the Error table.
            Cursor errorsC = errorIndex.database.rawQuery("SELECT * FROM Error", null);
            try
            {
                int count = errorsC.getCount();
                // The array is sized from getCount and index advances once per row, so every slot
                // is filled when the loop ends.
                errors = new app.protocol.message.ErrorRecord[count];
                int index = 0;

                while (errorsC.moveToNext())
                {
                    byte[] errorB = errorsC.getBlob(6);
                    ByteArrayInputStream errorIS = new ByteArrayInputStream(errorB);
                    DataInputStream errorDIS = new DataInputStream(errorIS);
                    app.protocol.message.ErrorRecord e = new app.protocol.message.ErrorRecord();
                    e.read(errorDIS);
                    errors[index] = e;
                    index++;
                    try
                    {
                        errorDIS.close();
                    }
                    catch (Exception e2)
                    {
                    }
                }
            }
            finally
            {
                errorsC.close();
            }
        }
        for (int i = 0; i < errors.length; i++)
        {
            // readNext is called once per record and its result is cast to ErrorStore. An empty
            // Error table inserts nothing.
            KeyedRecord es = dest.readNext();
            ErrorRecord errorRecord = new ErrorRecord(errors[i]);
            ((ErrorStore) es).insertError(errorRecord);
        }
    }

    /**
     * Copies settings key by key using the key lists inherited from ProtocolCodes, each list
     * holding one kind of value. Strings and int arrays are decoded with the source reader codec
     * and re-encoded with the target codec. Ints, longs, booleans and raw blobs are read without
     * the reader codec. A key absent in the source is skipped, so the target keeps whatever it
     * already held. Read failures raise CodedException 10. Write failures raise 10 for strings and
     * 11 for ints and int arrays.
     */
    public final void migrateSettings(ItemSource src, RecordCache dest, boolean fromCurrentVersion)
    {
        for (int key : thirdCodes)
        {
            String value = null;
            try
            {
                byte[] raw = src.readBytes(key);
                // An empty string blob is treated like a missing one and is not written.
                if (raw != null && raw.length >= 1)
                {
                    value = BlobUtils.decodeString(src.reader.decode(raw));
                }
            }
            catch (Exception e)
            {
                throw new CodedException((short) 10, key, e, (byte) 3);
            }
            if (value != null)
            {
                try
                {
                    dest.putBytes(key, dest.source.encode(BlobUtils.encodeString(value)));
                }
                catch (Exception e)
                {
                    throw new CodedException((short) 10, key, e, (byte) 3);
                }
            }
        }
        for (int key : secondCodes)
        {
            Boolean value = src.readBoolean(key);
            if (value != null)
            {
                dest.putBoolean(key, value);
            }
        }
        for (int key : fifthCodes)
        {
            Integer value;
            try
            {
                byte[] raw = src.readBytes(key);
                if (raw == null)
                {
                    value = null;
                }
                else
                {
                    // Only the int at offset 0 is taken, and the target gets that int re-encoded
                    // rather than the source blob itself.
                    value = new Integer(BlobUtils.getInt(raw, 0));
                }
            }
            catch (Exception e)
            {
                throw new CodedException((short) 10, key, e, (byte) 3);
            }
            if (value != null)
            {
                int intValue = value;
                try
                {
                    dest.putBytes(key, BlobUtils.encodeInt(intValue));
                }
                catch (Exception e)
                {
                    throw new CodedException((short) 11, key, e, (byte) 3);
                }
            }
        }
        for (int key : sixthCodes)
        {
            int[] value;
            try
            {
                byte[] raw = src.readBytes(key);
                if (raw == null)
                {
                    value = null;
                }
                else
                {
                    value = BlobUtils.decodeIntArray(src.reader.decode(raw));
                }
            }
            catch (Exception e)
            {
                throw new CodedException((short) 10, key, e, (byte) 3);
            }
            if (value != null)
            {
                try
                {
                    dest.putBytes(key, dest.source.encode(BlobUtils.encodeIntArray(value)));
                }
                catch (Exception e)
                {
                    throw new CodedException((short) 11, key, e, (byte) 3);
                }
            }
        }
        for (int key : firstCodes)
        {
            // key 3 is only copied when migrating from the current version
            if (fromCurrentVersion || (key != 3))
            {
                Long value;
                try
                {
                    byte[] raw = src.readBytes(key);
                    if (raw == null)
                    {
                        value = null;
                    }
                    else
                    {
                        value = new Long(BlobUtils.decodeLong(raw));
                    }
                }
                catch (Exception e)
                {
                    throw new CodedException((short) 10, key, e, (byte) 3);
                }
                if (value != null)
                {
                    dest.putLong(key, value);
                }
            }
        }
        // These blobs go across byte for byte with no decoding, as do keys 80 to 129 below.
        for (int key : fourthCodes)
        {
            byte[] value = src.getBytes(key);
            if (value != null)
            {
                dest.putBytesQuiet(key, value);
            }
        }
        // Handles two fixed ranges of 50 keys each: blobs for keys 80 to 129 and booleans for keys
        // 130 to 179. Each key is copied only when present in the source.
        for (int key = 80; key <= 129; key++)
        {
            byte[] value = src.getBytes(key);
            if (value != null)
            {
                dest.putBytesQuiet(key, value);
            }
        }
        for (int key = 130; key <= 179; key++)
        {
            Boolean value = src.readBoolean(key);
            if (value != null)
            {
                dest.putBoolean(key, value);
            }
        }
    }

    /**
     * Copies each custom icon by id, reading the value column for that id from the source
     * CustomIcons table. An id with no row is still passed on, with a null icon. Any exception
     * ends the loop without a trace, and getFooter goes on with the next step.
     */
    public final void migrateCustomIcons(ItemSource src, RecordCache dest)
    {
        try
        {
            short[] iconIds = src.getStats().getIconIds();
            for (int i = 0; i < iconIds.length; i++)
            {
                // getStats is fetched again for each id, and the id is bound to the query as text.
                CustomIconStore iconStore = src.getStats();
                short iconId = iconIds[i];
                Cursor iconCursor = iconStore.database.rawQuery("SELECT value FROM CustomIcons WHERE customIconID = ?",
                        new String[]{String.valueOf(iconId)});
                byte[] icon;
                try
                {
                    if (!iconCursor.moveToFirst())
                    {
                        icon = null;
                    }
                    else
                    {
                        icon = iconCursor.getBlob(0);
                    }
                }
                finally
                {
                    iconCursor.close();
                }
                dest.getStats().setCustomIcon(icon, iconIds[i]);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * For each named source store, lists the distinct container names in its namespace and joins
     * each container's chunks in chunk order into one blob. It then replaces that container in the
     * target namespace: old rows are deleted, and the blob is split again and inserted as rows
     * numbered from 0.
     */
    public final void migrateContainers(ItemSource src, RecordCache dest)
            throws Exception
    {
        String[] containerIds = src.listNames();
        for (int i = 0; i < containerIds.length; i++)
        {
            String containerId = containerIds[i];
            NamedRecordStore ds = src.lookupFile(containerId);
            DatabaseHandle para = dest.openNamed(containerId);

            String containerName = null;
            Cursor nameCursor = null;
            String table_name = "DataContainer";
            String[] selectionArgs = null;
            // containerName is null at this point. The LIKE branch would narrow the list to names
            // starting with it.
            if (StringUtils2.isBlank(containerName))
            {
                String where = "namespace = ?";
                String sql = "SELECT DISTINCT(containerName) FROM " + table_name + " WHERE " + where;
                selectionArgs = new String[]{ds.movieName};
                nameCursor = ds.database.rawQuery(sql, selectionArgs);
            }
            else
            {
                String where = "containerName LIKE ? AND namespace= ?";
                String sql = "SELECT DISTINCT(containerName) FROM " + table_name + " WHERE " + where;
                selectionArgs = new String[]{containerName + "%", ds.movieName};
                nameCursor = ds.database.rawQuery(sql, selectionArgs);
            }
            ArrayList<String> containerNames = new ArrayList<String>();
            String[] containerNamea = null;
            try
            {
                while (nameCursor.moveToNext())
                {
                    containerNames.add(nameCursor.getString(0));
                }
                containerNamea = containerNames.toArray(new String[]{});
            }
            finally
            {
                nameCursor.close();
            }
            // Each name came from the same table and namespace, so the query below finds at least
            // one row for it and dc gets set.
            for (int j = 0; j < containerNamea.length; j++)
            {
                String containerName_c = containerNamea[j];
                Cursor c = null;
                MelVariable dc = null;
                containerName = containerName_c;
                String table_name_c = "DataContainer";

                String where = "containerName = ? AND namespace = ?";
                String orderby = "compressedDataChunkNum";
                String sql = "SELECT * FROM " + table_name_c + " WHERE " + where + " ORDER BY " + orderby;
                selectionArgs = new String[]{containerName, ds.movieName};
                c = ds.database.rawQuery(sql, selectionArgs);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try
                {
                    if (c.moveToFirst())
                    {
                        // Upload priority (column 2) and timestamp (column 3) come from the
                        // lowest-numbered chunk row. Column 4 of every row is appended, so the
                        // blob follows compressedDataChunkNum order.
                        short prio = c.getShort(2);
                        long mTimeStamp = c.getLong(3);
                        int index_data_o = 4;
                        while (!c.isAfterLast())
                        {
                            byte[] data = c.getBlob(index_data_o);
                            out.write(data);
                            c.moveToNext();
                        }
                        byte[] data = out.toByteArray();

                        dc = new ExtendedVariable(containerName, prio, mTimeStamp, data);
                    }
                }
                finally
                {
                    c.close();
                    out.close();
                }
                String containerName_cdc = dc.name;
                short prio_cdc = dc.type;
                long mTimeStamp_cdc = dc.sequence;
                byte[] data_cdc = dc.data;
                {
                    // Deleting first means a second run replaces the container instead of adding
                    // another copy of its rows.
                    String[] deleteArgs = {containerName_cdc, para.namespace};
                    para.database.delete("DataContainer", "containerName = ? AND namespace = ?", deleteArgs);
                    // One ContentValues is reused for every chunk. Name, namespace, priority and
                    // timestamp stay set, and each insert overwrites only compressedData and
                    // compressedDataChunkNum. Example: if split returns three chunks, rows 0, 1
                    // and 2 all carry the same four header columns.
                    ContentValues cv = new ContentValues();
                    try
                    {
                        cv.put("containerName", containerName_cdc);
                        cv.put("namespace", para.namespace);
                        cv.put("uploadPrio", prio_cdc);
                        cv.put("creationTimestamp", mTimeStamp_cdc);
                        if (!ByteUtils.isEmpty(data_cdc))
                        {
                            byte[][] dataB = ViewFactory.split(data_cdc);
                            for (int i_chunk = 0; i_chunk < dataB.length; i_chunk++)
                            {
                                byte[] chunk = dataB[i_chunk];
                                cv.put("compressedData", chunk);
                                cv.put("compressedDataChunkNum", (short) i_chunk);
                                para.database.insertOrThrow("DataContainer", null, cv);
                            }
                        }
                        else
                        {
                            // An empty blob still gets one row with chunk number 0, so the
                            // container exists in the target.
                            cv.put("compressedData", data_cdc);
                            cv.put("compressedDataChunkNum", (short) 0);
                            para.database.insertOrThrow("DataContainer", null, cv);
                        }
                    }
                    finally
                    {
                        cv.clear();
                    }
                }
            }
        }
    }

    /**
     * For each source key name, reads every variable from that source store and inserts it into
     * the target store found under the same name. The target table depends on the target namespace
     * type, not on this method: an Integer picks LocalVariable and anything else picks
     * GlobalVariable.
     */
    public final void migrateGlobalVariables(ItemSource src, RecordCache dest)
            throws Exception
    {
        String[] variableNames = src.listKeys();
        for (int i = 0; i < variableNames.length; i++)
        {
            VariableQuery pst2 = src.getFileInfo(variableNames[i]);
            VariableDao para2 = dest.findNamed(variableNames[i]);
            String[] gvKeys = pst2.listVariableNames();
            for (int i2 = 0; i2 < gvKeys.length; i2++)
            {
                Variable targetGlobalVariable = pst2.getVariable(gvKeys[i2]);

                String varName = targetGlobalVariable.name;
                byte[] varData = targetGlobalVariable.value;
                ContentValues cv = new ContentValues();
                try
                {
                    cv.put("variableName", varName);
                    Object id = para2.namespace;
                    String table;
                    if (id instanceof Integer)
                    {
                        table = "LocalVariable";
                        cv.put("namespace", (Integer) id);
                    }
                    else
                    {
                        table = "GlobalVariable";
                        // A namespace that is neither an Integer nor a String makes this cast
                        // throw ClassCastException, which ends the whole run through getFooter's
                        // catch.
                        cv.put("namespace", (String) id);
                    }
                    if (!ByteUtils.isEmpty(varData))
                    {
                        byte[][] dataB = ViewFactory.split(varData);
                        for (int i_chunk = 0; i_chunk < dataB.length; i_chunk++)
                        {
                            byte[] chunk = dataB[i_chunk];
                            cv.put("data", chunk);
                            cv.put("dataChunkNum", (short) i_chunk);
                            para2.database.insertOrThrow(table, null, cv);
                        }
                    }
                    else
                    {
                        // An empty value gets a single row with chunk 0, so the variable still
                        // exists in the target.
                        cv.put("data", varData);
                        cv.put("dataChunkNum", (short) 0);
                        para2.database.insertOrThrow(table, null, cv);
                    }
                }
                finally
                {
                    cv.clear();
                }
            }
        }
    }

    /**
     * Does the same copy as migrateGlobalVariables, except that source stores are listed by
     * integer id and the target store is looked up by that id instead of by name. The table is
     * still chosen from the target namespace type.
     */
    public final void migrateLocalVariables(ItemSource src, RecordCache dest)
            throws Exception
    {
        int[] variableIds = src.listIDs();
        for (int i = 0; i < variableIds.length; i++)
        {
            VariableQuery pst2 = src.getRecordInfo(variableIds[i]);
            VariableDao para2 = dest.getFileById(variableIds[i]);
            String[] lvKeys = pst2.listVariableNames();
            for (int i2 = 0; i2 < lvKeys.length; i2++)
            {
                Variable targetLocalVariable = pst2.getVariable(lvKeys[i2]);
                String varName = targetLocalVariable.name;
                byte[] varData = targetLocalVariable.value;
                ContentValues cv = new ContentValues();
                try
                {
                    cv.put("variableName", varName);
                    Object id = para2.namespace;
                    String table;
                    if (id instanceof Integer)
                    {
                        table = "LocalVariable";
                        cv.put("namespace", (Integer) id);
                    }
                    else
                    {
                        table = "GlobalVariable";
                        cv.put("namespace", (String) id);
                    }
                    // Each chunk row repeats variableName and namespace, and only data and
                    // dataChunkNum change between inserts. Example: a value split into two chunks
                    // gives rows numbered 0 and 1 for the same variable.
                    if (!ByteUtils.isEmpty(varData))
                    {
                        byte[][] dataB = ViewFactory.split(varData);
                        for (int i_chunk = 0; i_chunk < dataB.length; i_chunk++)
                        {
                            byte[] chunk = dataB[i_chunk];
                            cv.put("data", chunk);
                            cv.put("dataChunkNum", (short) i_chunk);
                            para2.database.insertOrThrow(table, null, cv);
                        }
                    }
                    else
                    {
                        cv.put("data", varData);
                        cv.put("dataChunkNum", (short) 0);
                        para2.database.insertOrThrow(table, null, cv);
                    }
                }
                finally
                {
                    cv.clear();
                }
            }
        }
    }

    /**
     * Copies every synevel together with its questions. A synevel whose cipher cannot be found is
     * logged as error 702 with severity 2 and sets key 15 to 1. It is then skipped with none of
     * its questions written. parse must run before findDecryptor.
     */
    public final void migrateMovelets(ItemSource src, RecordCache dest)
            throws Exception
    {
        // Synevel ids come from decIntArray applied to an empty array. Each id is then opened as a
        // VariableStorage, so every listed record must be one, or the cast fails.
        int[] ids = src.decIntArray(new byte[]{});
        for (int i = 0; i < ids.length; i++)
        {
            VariableStorage ds = (VariableStorage) src.getRecord(ids[i]);
            Movelet allComponents = ds.variableData;
            allComponents.parse(primary);
            CipherMode decryptor = findDecryptor(allComponents);
            if (decryptor == null)
            {
                ErrorRecord error = new ErrorRecord();
                error.time = System.currentTimeMillis();
                error.code = 702;
                error.message = StringUtils2.finish(StringUtils2.builder("Could not migrate Movelet (synevelUID="), allComponents.messageId, ") due to missing encryption password.");
                error.className = "MigrationManager";
                error.moduleId = allComponents.messageId;
                error.severity = 2;
                ((ErrorStore) dest.readNext()).insertError(error);
                dest.putLong(15, 1L);
                continue;
            }
            // The target synevel entry is created before its questions, because every question row
            // takes the muid and database of this entry through the DataStoreAdapter cast further
            // down.
            RecordInfo targetLocalVariableI = dest.getInfo(new MoveletEntry(allComponents, primary));

            // Only chunk-0 rows are selected, so each question number is listed once however many
            // chunks it has.
            Cursor qC = ds.database.rawQuery("SELECT questionNum FROM Question where synevelUID = ? and dataChunkNum=0", new String[]{String.valueOf(ds.variableData.messageId)});
            ArrayList<Short> questionNos = new ArrayList<Short>();
            short[] questionNA = null;
            try
            {
                while (qC.moveToNext())
                {
                    questionNos.add(qC.getShort(0));
                }
                questionNA = new short[questionNos.size()];
                for (int qI = 0; qI < questionNos.size(); qI++)
                {
                    questionNA[qI] = questionNos.get(qI);
                }
            }
            finally
            {
                qC.close();
            }
            for (int qI = 0; qI < questionNA.length; qI++)
            {
                QuestionRecord dc = null;
                short questionNo = questionNA[qI];

                // A question's chunks are read in dataChunkNum order. Type (column 2) and the
                // compressed question blob (column 5) come from the first row, and column 3 of
                // every row is appended. Example: chunks 0 and 1 of 100 and 40 bytes give a
                // 140-byte data blob.
                Cursor c = ds.database.rawQuery("SELECT * FROM Question where synevelUID = ? AND questionNum = ? ORDER BY dataChunkNum", new String[]{String.valueOf(ds.variableData.messageId), String.valueOf(questionNo)});
                ByteArrayOutputStream dataOutputS = new ByteArrayOutputStream();
                try
                {
                    if (c.moveToFirst())
                    {
                        int oType = c.getInt(2);
                        byte[] oCompressedQuestion = c.getBlob(5);
                        while (!c.isAfterLast())
                        {
                            byte[] data = c.getBlob(3);
                            dataOutputS.write(data);
                            c.moveToNext();
                        }
                        byte[] data = dataOutputS.toByteArray();
                        dc = new QuestionRecord(questionNo, oType, data, oCompressedQuestion);
                    }
                }
                finally
                {
                    c.close();
                    dataOutputS.close();
                }
                // The decode below runs only for a record not yet parsed. The synevel key from
                // parse is combined with each question's salt to give a separate key per question.
                Codec codec = primary;
                byte[] key = allComponents.key;
                try
                {
                    if (!dc.parsed)
                    {
                        // Fields are read in the exact order they sit in the stream, so reading
                        // one out of order shifts every later field. The title, text and hint are
                        // decrypted with sub keys 1, 0 and 2 of the question key.
                        DataInputStream questionIn = new DataInputStream(new ByteArrayInputStream(codec.decode(dc.data)));
                        byte[] sharedBytes = BlobUtils.SHARED_BYTES;
                        dc.questionType = questionIn.readByte();
                        dc.displayMode = questionIn.readByte();
                        dc.alignment = questionIn.readByte();
                        dc.options = BlobUtils.readText(questionIn);
                        dc.keySalt = BlobUtils.readByteArray(questionIn);
                        // per-question key derived from the synevel key and the stored salt
                        byte[] questionKey = ByteUtils.deriveKey(key, dc.keySalt);
                        dc.title = decryptor.decrypt(BlobUtils.readByteArray(questionIn), ByteUtils.deriveSubKey(questionKey, (byte) 1));
                        dc.text = decryptor.decrypt(BlobUtils.readByteArray(questionIn), ByteUtils.deriveSubKey(questionKey, (byte) 0));
                        dc.inputType = questionIn.readByte();
                        dc.maxLength = (short) BlobUtils.readCompactInt(questionIn);
                        dc.minSelection = questionIn.readByte();
                        dc.maxSelection = questionIn.readByte();
                        dc.layoutFlags = questionIn.readByte();
                        dc.hint = decryptor.decrypt(BlobUtils.readByteArray(questionIn), ByteUtils.deriveSubKey(questionKey, (byte) 2));
                        dc.validationType = questionIn.readByte();
                        dc.validationValue = BlobUtils.readCompactInt(questionIn);
                        dc.validationFlags = questionIn.readByte();
                        dc.headerData = BlobUtils.readByteArray(questionIn);
                        dc.footerData = BlobUtils.readByteArray(questionIn);
                        dc.mediaData = BlobUtils.readByteArray(questionIn);
                        dc.iconData = BlobUtils.readByteArray(questionIn);
                        dc.styleData = BlobUtils.readByteArray(questionIn);
                        dc.extraData = BlobUtils.readByteArray(questionIn);
                        dc.metaData = BlobUtils.readByteArray(questionIn);
                        dc.mandatory = questionIn.readBoolean();
                        dc.navigation = questionIn.readByte();
                        dc.timeoutMode = questionIn.readByte();
                        // The two counts are read here, but their items come after the ten skipped
                        // fields and the answers, so the counts are held until then.
                        int restrictionCount = questionIn.readUnsignedByte();
                        int validationCount = questionIn.readUnsignedByte();
                        dc.restrictionMode = questionIn.readByte();
                        dc.scoreMode = questionIn.readByte();
                        // Ten fields are read past and not kept in dc.
                        BlobUtils.skipField(questionIn);
                        BlobUtils.skipField(questionIn);
                        BlobUtils.skipField(questionIn);
                        BlobUtils.skipField(questionIn);
                        BlobUtils.skipField(questionIn);
                        BlobUtils.skipField(questionIn);
                        BlobUtils.skipField(questionIn);
                        BlobUtils.skipField(questionIn);
                        BlobUtils.skipField(questionIn);
                        BlobUtils.skipField(questionIn);
                        // numAnswers and answerBlocks are not read from this stream but already
                        // sit on dc. Each Answer reads its own part of the stream together with
                        // its stored block and decrypts with the question key.
                        dc.answers = new Answer[dc.numAnswers];
                        for (int answerIndex = 0; answerIndex < dc.numAnswers; answerIndex++)
                        {
                            dc.answers[answerIndex] = new Answer(questionIn, dc.answerBlocks[answerIndex].bytes, decryptor, questionKey);
                        }
                        dc.restrictions = new QuestionRestriction[restrictionCount];
                        for (int restrictionIndex = 0; restrictionIndex < restrictionCount; restrictionIndex++)
                        {
                            dc.restrictions[restrictionIndex] = new QuestionRestriction(questionIn);
                        }
                        dc.validations = new Validation[validationCount];
                        for (int validationIndex = 0; validationIndex < validationCount; validationIndex++)
                        {
                            dc.validations[validationIndex] = new Validation(questionIn, decryptor, questionKey);
                        }
                        // Set only after every field is decoded, so a failure part way through
                        // leaves parsed false.
                        dc.parsed = true;
                    }
                }
                catch (Exception e)
                {
                    // Any decode or decrypt failure raises CodedException 13 carrying the codec.
                    // This includes a null dc when a question number returns no rows.
                    throw new CodedException((short) 13, codec, e, (byte) 3);
                }
                // QuestionEntry builds the target form from the parsed record, the codec, the
                // cipher and the synevel key. The columns below are taken from it, not from dc.
                QuestionEntry targetQD = new QuestionEntry(dc, primary, decryptor, allComponents.key);
                DataStoreAdapter q_di = (DataStoreAdapter) targetLocalVariableI;
                short questionNum = targetQD.questionNum;
                int numAnswers = targetQD.numAnswers;
                byte[] compressedData = targetQD.compressedData;
                ByteBlock[] answers = targetQD.answers;
                ContentValues cv = new ContentValues();
                try
                {
                    // Every row carries synevelUID from the new target entry's muid, not from the
                    // source id.
                    cv.put("synevelUID", Integer.valueOf(q_di.store.muid));
                    cv.put("questionNum", Short.valueOf(questionNum));
                    cv.put("numAnswers", Integer.valueOf(numAnswers));
                    cv.put("compressedData", compressedData);
                    // The answers are serialized once to test for emptiness and again into
                    // chunkOut for the rows, and both passes write the same bytes.
                    ByteArrayOutputStream answersOut = new ByteArrayOutputStream();
                    DataOutputStream answersDOut = new DataOutputStream(answersOut);
                    for (int answerIndex = 0; answerIndex < answers.length; answerIndex++)
                    {
                        BlobUtils.writeByteArray(answers[answerIndex].bytes, answersDOut);
                    }
                    if (!ByteUtils.isEmpty(answersOut.toByteArray()))
                    {
                        ByteArrayOutputStream chunkOut = new ByteArrayOutputStream();
                        DataOutputStream chunkDOut = new DataOutputStream(chunkOut);
                        for (int answerIndex = 0; answerIndex < answers.length; answerIndex++)
                        {
                            BlobUtils.writeByteArray(answers[answerIndex].bytes, chunkDOut);
                        }
                        // Example: if split gives three chunks, row 0 has synevelUID, questionNum,
                        // numAnswers, compressedData, data and dataChunkNum. Rows 1 and 2 keep
                        // only synevelUID, questionNum, data and dataChunkNum, because removed
                        // keys stay removed for later inserts.
                        byte[][] dataB = ViewFactory.split(chunkOut.toByteArray());
                        for (int i_chunk = 0; i_chunk < dataB.length; i_chunk++)
                        {
                            // only the first chunk carries the question columns
                            if (i_chunk == 1)
                            {
                                cv.remove("numAnswers");
                                cv.remove("compressedData");
                            }
                            cv.put("data", dataB[i_chunk]);
                            cv.put("dataChunkNum", Short.valueOf((short) i_chunk));
                            q_di.database.insertOrThrow("Question", null, cv);
                        }
                    }
                    else
                    {
                        // With no answer bytes, one row numbered 0 holds all columns and empty
                        // data.
                        ByteArrayOutputStream chunkOut = new ByteArrayOutputStream();
                        DataOutputStream chunkDOut = new DataOutputStream(chunkOut);
                        for (int answerIndex = 0; answerIndex < answers.length; answerIndex++)
                        {
                            BlobUtils.writeByteArray(answers[answerIndex].bytes, chunkDOut);
                        }
                        cv.put("data", chunkOut.toByteArray());
                        cv.put("dataChunkNum", Short.valueOf((short) 0));
                        q_di.database.insertOrThrow("Question", null, cv);
                    }
                }
                finally
                {
                    cv.clear();
                }
            }
        }
    }

    /**
     * Copies every reply set. The header is decoded with the primary codec and must hold 64
     * parameter slots, and a failure raises CodedException 14. A reply set whose synevel has no
     * matching key is logged as error 702 and skipped. Unlike in migrateMovelets, key 15 is not
     * set here.
     */
    public final void migrateReplySets(ItemSource src, RecordCache dest)
            throws Exception
    {
        // Reply sets are handled one at a time, and a skipped one does not stop the rest.
        ReplyStore[] replySets = src.listEntries();
        for (int i = 0; i < replySets.length; i++)
        {
            ReplyStore progressset = replySets[i];
            ReplySet progressheaderc = progressset.replyHeader;
            Codec headerCodec = primary;
            try
            {
                // The header's extra bytes are decoded with the primary codec and read field by
                // field, in stream order, into the same header object, which later builds the
                // target ReplySet.
                ByteArrayInputStream headerBytes = new ByteArrayInputStream(headerCodec.decode(progressheaderc.extra));
                DataInputStream headerIn = new DataInputStream(headerBytes);
                byte[] sharedBytes = BlobUtils.SHARED_BYTES;
                progressheaderc.state = headerIn.readByte();
                progressheaderc.title = BlobUtils.readByteArray(headerIn);
                progressheaderc.description = BlobUtils.readByteArray(headerIn);
                progressheaderc.progress = BlobUtils.readCompactInt(headerIn);
                progressheaderc.timestamp = BlobUtils.readLongValue(headerIn);
                progressheaderc.questionCount = (short) BlobUtils.readCompactInt(headerIn);
                progressheaderc.answerCount = BlobUtils.readCompactInt(headerIn);
                // pageIds must already have at least 64 slots, and each slot takes one byte array
                // from the stream.
                for (int p = 0; p < 64; p++)
                {
                    progressheaderc.pageIds[p] = BlobUtils.readByteArray(headerIn);
                }
            }
            catch (Exception e)
            {
                throw new CodedException((short) 14, headerCodec, e, (byte) 3);
            }
            // The source must hold a synevel record for the header's messageId.
            Movelet allComponents = ((VariableStorage) src.getRecord(progressheaderc.messageId)).variableData;
            allComponents.parse(primary);
            // The cipher itself is not kept. This call only checks that some key blob matches
            // before anything of the reply set is written.
            if (findDecryptor(allComponents) == null)
            {
                ErrorRecord targetErrorD_i = new ErrorRecord();
                targetErrorD_i.time = System.currentTimeMillis();
                targetErrorD_i.code = 702;
                targetErrorD_i.message = StringUtils2.finish(StringUtils2.builder("Could not migrate ReplySet (synevelUID="), allComponents.messageId, ") due to missing encryption password.");
                targetErrorD_i.className = "MigrationManager";
                targetErrorD_i.moduleId = allComponents.messageId;
                targetErrorD_i.severity = 2;
                ((ErrorStore) dest.readNext()).insertError(targetErrorD_i);
                continue;
            }
            app.synevel.data.ReplySet progress = new app.synevel.data.ReplySet(progressheaderc);
            // The returned target reply set supplies the messageId and messageCount written as
            // synevelUID and countNo of every row below, and the database the rows go into.
            ReplySynevelReader targetProgressSetI = dest.getItem(progress);
            Reply[] w;

            // Rows are sorted by question, key string and then chunk, so readChunks sees each
            // reply's chunks together and in order.
            Cursor wC = progressset.database.rawQuery("SELECT * FROM ReplyQuestion WHERE synevelUID = ? AND countNo = ? ORDER BY questionNum, parameterValues, dataChunkNum", new String[]{String.valueOf(progressset.replyHeader.messageId), String.valueOf(progressset.replyHeader.messageCount)});
            try
            {
                // readChunks turns the sorted rows into Reply objects. The query is bound to the
                // source header's messageId and messageCount.
                w = progressset.readChunks(wC);
            }
            finally
            {
                wC.close();
            }
            for (int i_w = 0; i_w < w.length; i_w++)
            {
                Reply reply = w[i_w];
                Codec replyCodec = primary;
                try
                {
                    // Each trailer is decoded with the primary codec. Three compact ints set
                    // answer type, state and flags, and a long is read past. Then count items
                    // follow, each with an id, a skipped compact int, reply text, a type byte and
                    // a client key. A failure raises CodedException 15.
                    ByteArrayInputStream replyBytes = new ByteArrayInputStream(replyCodec.decode(reply.trailer));
                    DataInputStream replyIn = new DataInputStream(replyBytes);
                    reply.answerType = (short) BlobUtils.readCompactInt(replyIn);
                    reply.answerState = (short) BlobUtils.readCompactInt(replyIn);
                    reply.answerFlags = (short) BlobUtils.readCompactInt(replyIn);
                    BlobUtils.readLongValue(replyIn);
                    reply.items = new ReplyItem[reply.count];
                    for (int itemIndex = 0; itemIndex < reply.count; itemIndex++)
                    {
                        ReplyItem item = new ReplyItem();
                        item.answerId = (short) BlobUtils.readCompactInt(replyIn);
                        BlobUtils.readCompactInt(replyIn);
                        item.replyText = BlobUtils.readByteArray(replyIn);
                        item.answerType = replyIn.readByte();
                        item.clientKey = BlobUtils.readByteArray(replyIn);
                        byte[] itemBlock = reply.blocks[itemIndex];
                        reply.items[itemIndex] = item;
                    }
                }
                catch (Exception e)
                {
                    throw new CodedException((short) 15, replyCodec, e, (byte) 3);
                }
                // The row values come from the reply as readChunks built it. The decoded items are
                // set on the reply but are not used for the row.
                Reply targetWorkerD_i = w[i_w];
                byte[][] target_PIDSA = new byte[64][];
                short target_questionNum = targetWorkerD_i.questionNumber;
                short target_qCountNorm = targetWorkerD_i.questionCount;
                byte[][] targetDataS = targetWorkerD_i.pids;
                // pids may hold at most 64 entries, or arraycopy throws. A shorter array leaves
                // the remaining slots null, and null slots are left out of the parameter string.
                System.arraycopy(targetDataS, 0, target_PIDSA, 0, targetDataS.length);
                int target_numItems = targetWorkerD_i.count;
                byte[][] target_items_IS = targetWorkerD_i.blocks;
                Long target_invalidationMask = targetWorkerD_i.invalidation;
                byte[] target_cachedC = targetWorkerD_i.trailer;
                byte[][] parameterValues = new byte[64][];
                // Example: if only slots 2 and 9 are filled, the string has two entries in slot
                // order. Each entry is the longToHex text of the index, K, the toHex text of the
                // value, then V. An all-null array stores an empty string.
                System.arraycopy(target_PIDSA, 0, parameterValues, 0, 64);
                ContentValues cv = new ContentValues();
                try
                {
                    cv.put("synevelUID", Integer.valueOf(targetProgressSetI.reply.messageId));
                    cv.put("countNo", Integer.valueOf(targetProgressSetI.reply.messageCount));
                    cv.put("questionNum", Short.valueOf(target_questionNum));
                    // parameters are stored as "<index>K<value>V" entries
                    StringBuffer buffer = new StringBuffer();
                    for (int p = 0; p < 64; p++)
                    {
                        byte[] value = parameterValues[p];
                        if (value != null)
                        {
                            buffer.append(StringUtils2.longToHex(p));
                            buffer.append("K");
                            buffer.append(StringUtils2.toHex(value));
                            buffer.append("V");
                        }
                    }
                    cv.put("parameterValues", buffer.toString());
                    cv.put("qCountNorm", Short.valueOf(target_qCountNorm));
                    cv.put("numItems", Integer.valueOf(target_numItems));
                    cv.put("invalidationMask", BlobUtils.encodeLong(target_invalidationMask));
                    cv.put("compressedData", target_cachedC);
                    ByteArrayOutputStream itemsOut = new ByteArrayOutputStream();
                    DataOutputStream itemsDOut = new DataOutputStream(itemsOut);
                    for (int itemIndex = 0; itemIndex < target_items_IS.length; itemIndex++)
                    {
                        BlobUtils.writeByteArray(target_items_IS[itemIndex], itemsDOut);
                    }
                    // As for questions, the items are serialized twice: once to test for emptiness
                    // and once for the rows. An empty result writes a single row numbered 0.
                    if (!ByteUtils.isEmpty(itemsOut.toByteArray()))
                    {
                        ByteArrayOutputStream chunkOut = new ByteArrayOutputStream();
                        DataOutputStream chunkDOut = new DataOutputStream(chunkOut);
                        for (int itemIndex = 0; itemIndex < target_items_IS.length; itemIndex++)
                        {
                            BlobUtils.writeByteArray(target_items_IS[itemIndex], chunkDOut);
                        }
                        // Chunks are numbered from 0, and every chunk row repeats synevelUID,
                        // countNo, questionNum and parameterValues.
                        byte[][] dataB = ViewFactory.split(chunkOut.toByteArray());
                        for (int i_chunk = 0; i_chunk < dataB.length; i_chunk++)
                        {
                            // only the first chunk carries the reply columns
                            if (i_chunk == 1)
                            {
                                cv.remove("qCountNorm");
                                cv.remove("numItems");
                                cv.remove("invalidationMask");
                                cv.remove("compressedData");
                            }
                            cv.put("data", dataB[i_chunk]);
                            cv.put("dataChunkNum", Short.valueOf((short) i_chunk));
                            targetProgressSetI.database.insertOrThrow("ReplyQuestion", null, cv);
                        }
                    }
                    else
                    {
                        ByteArrayOutputStream chunkOut = new ByteArrayOutputStream();
                        DataOutputStream chunkDOut = new DataOutputStream(chunkOut);
                        for (int itemIndex = 0; itemIndex < target_items_IS.length; itemIndex++)
                        {
                            BlobUtils.writeByteArray(target_items_IS[itemIndex], chunkDOut);
                        }
                        cv.put("data", chunkOut.toByteArray());
                        cv.put("dataChunkNum", Short.valueOf((short) 0));
                        targetProgressSetI.database.insertOrThrow("ReplyQuestion", null, cv);
                    }
                }
                finally
                {
                    cv.clear();
                }
            }
        }
    }

    /**
     * Chooses the cipher for a synevel from its state byte. Values 1 to 5 each select a block
     * algorithm wrapped in output feedback mode, and any other value gets a NullCipherMode. Null
     * is returned only when state is 1 to 5 and no stored key blob reproduces the synevel's check
     * value. Callers treat null as a missing password and skip the item. keyBlobs must already be
     * filled, and the synevel must be parsed first, because state, key and iv come from parsing.
     */
    public final CipherMode findDecryptor(ByteCodec allComponents)
    {
        byte[][] targetPasswords;
        targetPasswords = keyBlobs;
        Movelet synevel = (Movelet) allComponents;

        byte encID = synevel.state;
        // Only states 1 to 5 reach the switch, so engine is never null below. Each state picks a
        // different block algorithm, and its key size sets the derived key length.
        if (encID == 1 || encID == 2 || encID == 3 || encID == 4 || encID == 5)
        {
            BlockAlgorithm engine = null;
            switch (encID)
            {
                case 1:
                    engine = new BlockAlgorithmA();
                    break;
                case 2:
                    engine = new BlockAlgorithmB();
                    break;
                case 3:
                    engine = new BlockAlgorithmC();
                    break;
                case 4:
                    engine = new BlockAlgorithmD();
                    break;
                case 5:
                    engine = new BlockAlgorithmE();
                    break;
            }
            // try each stored key blob until one yields the expected check value
            byte[] newDecodedPassword = null;
            // Example: with three blobs where the first is empty, the second gives a wrong check
            // and the third matches, the loop gets null for the first, resets the second result to
            // null and stops on the third. If none matches, the final value is null.
            for (byte[] targetPassword : targetPasswords)
            {
                newDecodedPassword = generateKeyStream(targetPassword, synevel.key, engine.getKeySize());
                if (newDecodedPassword != null)
                {
                    // The check value derived from a candidate key must equal the synevel's iv
                    // bytes. This comparison is the only test that a blob is the right one.
                    if (ByteUtils.equalBytes(synevel.iv, synevel.deriveCheck(newDecodedPassword)))
                    {
                        break;
                    }
                    newDecodedPassword = null;
                }
            }
            return newDecodedPassword == null ? null : new OutputFeedbackMode(engine, newDecodedPassword);
        }
        return new NullCipherMode();
    }

    /**
     * Derives keyLength bytes from one stored key blob, with the synevel's key bytes k used to set
     * up the engine. An empty blob returns null, so findDecryptor moves on to the next blob.
     * Example: with a block size of 16 and keyLength 24, the first round fills bytes 0 to 15 and
     * leaves keyLength at 8. The second round fills bytes 16 to 23 and the loop stops. A keyLength
     * of 0 still runs one round and returns an empty array.
     */
    public final byte[] generateKeyStream(byte[] tempContextPassword, byte[] k, int keyLength)
    {
        if (ByteUtils.isEmpty(tempContextPassword))
        {
            return null;
        }
        NonceSource nonceSource = new NonceSource();

        // A fresh engine is built on each call from the synevel key bytes, so successive calls
        // share no state.
        BlockCipher engine = new CipherEngine(nonceSource, 10, k);
        int blockSize = engine.getBlockSize();
        byte[] localBuffer = new byte[blockSize];
        byte[] newDecodedPassword = new byte[keyLength];
        engine.reset();
        int position = 0;
        // each round hashes the password after the previous block until keyLength bytes are filled
        while (true)
        {
            engine.update(tempContextPassword, 0, tempContextPassword.length);
            engine.doFinal(localBuffer, 0);
            // b is the same array as localBuffer, so each round's output replaces the previous one
            // only after its bytes have been copied and fed back.
            byte[] b = localBuffer;
            int len = keyLength;
            if (len > blockSize)
            {
                len = blockSize;
            }
            // Each round copies at most one block, and position and keyLength move together, so
            // the rounds fill the array end to end without overlap.
            System.arraycopy(b, 0, newDecodedPassword, position, len);
            position += len;
            keyLength -= len;
            if (keyLength <= 0)
            {
                break;
            }
            engine.reset();
            engine.update(b, 0, blockSize);
        }
        return newDecodedPassword;
    }

    /**
     * Builds the code 705 success record with severity 1, in contrast to the code 702, severity 2
     * records for skipped synevels and reply sets. A version of -1 is written as unknown, and any
     * other value goes through StringUtils2.withNumber with the prefix V. Unlike those records,
     * className and moduleId are not set here.
     */
    public final ErrorRecord buildSuccessLog(short sourceVersion, short targetVersion)
    {
        ErrorRecord error = new ErrorRecord();
        error.time = System.currentTimeMillis();
        error.code = 705;
        error.message = StringUtils2.concat("Successful Client data migration from ",
                (sourceVersion == -1 ? "unknown" : StringUtils2.withNumber("V", sourceVersion))
                , " to ", (targetVersion != -1 ? StringUtils2.withNumber("V", targetVersion) : "unknown"));
        error.severity = 1;
        return error;
    }

}
