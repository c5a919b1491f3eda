/*
 * Implements ItemSource on top of two SQLite databases, TS.db built from the ten descriptors in
 * tsTables and MD.db from the three in mdTables. The constructor only records these schemas, so
 * initialize() must run before any query method. initialize() opens both databases through
 * DatabaseHelper, builds the DatabaseAccess and CustomIconStore that share the TS handle, and sets
 * up the file and sandbox stores. Each query method runs one SQL statement on tsDatabase and
 * either returns an array built from the cursor or hands the handle to a small per-record object
 * such as VariableQuery, ReplyStore or VariableStorage. init() releases what initialize() opened.
 */
package app.storage.document;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.cache.store.CacheStore;
import app.cache.store.SourceInfo;
import app.camera3.ResultMarker;
import app.database.DbDescriptor;
import app.files.StorageUtil;
import app.files.FileUtils;
import app.protocol.message.Synevel;
import app.session.engine.RequestConfig;
import app.session.engine.StartupDelegate;
import app.session.engine.StartupHost;
import app.storage.codec.Codec;
import app.storage.events.Sink;
import app.util.ByteUtils;
import image.header.view.ViewFactory;
import survey.model.ItemSource;
import survey.model.Record;
import survey.model.Variable;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Sqlite document container
public class SqliteDataStore
extends ItemSource {

    /**
     * Prepended to the handle in getDatabasePath and passed to both DatabaseHelper instances in
     * initialize().
     */
    public final String tablePrefix;

    /**
     * Set from the constructor. initialize() casts it to StartupDelegate to register the file
     * store, so any non-null listener must be one.
     */
    public StartupHost updateListener;
    /**
     * Created in initialize() as a DocumentFileStorage unless already set. It is reset to null if
     * setup fails and unregistered in init().
     */
    public CacheStore fileStore;
    /**
     * Defaults to a SandboxStorage in initialize() and, like fileStore, is cleared when setup
     * fails.
     */
    public SourceInfo dataStore;
    public ResultMarker settings;

    /**
     * Helper and handle for TS.db. The handle is used by the query methods and kept by the objects
     * they return, so it must stay open while those objects are in use.
     */
    public DatabaseHelper tsHelper;
    public SQLiteDatabase tsDatabase;
    /**
     * Helper and handle for MD.db, opened in initialize() and closed in init().
     */
    public DatabaseHelper mdHelper;
    public SQLiteDatabase mdDatabase;
    /**
     * Filled once in the constructor and handed with schema version 14 to the helpers in
     * initialize().
     */
    public final List<DbDescriptor> tsTables;
    public final List<DbDescriptor> mdTables;
    public final Context context;
    /**
     * Both are built from tsDatabase in initialize() and returned by getIndex() and getStats();
     * they are null until then.
     */
    public DatabaseAccess documentDataaccess;
    public CustomIconStore customIconStore;


    /**
     * Only builds the schema descriptors; no database is opened here. settings and updateListener
     * are taken from the arguments and used by initialize() for the file store and the listener
     * registration.
     */
    public SqliteDataStore(Context context, RequestConfig config, Codec codec, StartupHost listener, ResultMarker resultMarker) {
        super(codec);

        this.context = context;
        settings = resultMarker;
        updateListener = listener;
        // The prefix is fixed, so getDatabasePath("TS.db") always resolves the name data_V14TS.db.
        this.tablePrefix = "data_V14";

        tsTables = new ArrayList<DbDescriptor>();
        new HashMap<>();
        mdTables = new ArrayList<DbDescriptor>();

        // Rows can share containerName and namespace and differ only by compressedDataChunkNum,
        // which is part of the key.
        tsTables.add(new DbDescriptor("DataContainer", "CREATE TABLE IF NOT EXISTS DataContainer (" +
                "containerName TEXT, " +
                "namespace TEXT, " +
                "uploadPrio INTEGER, " +
                "creationTimestamp INTEGER, " +
                "compressedData BLOB, " +
                "compressedDataChunkNum INTEGER, " +
                "PRIMARY KEY(containerName, namespace, compressedDataChunkNum))"));

        // Two errors with the same code, synevel, time and message hash collide on the key.
        tsTables.add(new DbDescriptor("Error",  "CREATE TABLE IF NOT EXISTS Error (" +
                "errCode INTEGER, " +
                "errSeverity INTEGER, " +
                "errSynevelID INTEGER, " +
                "errTime INTEGER, " +
                "errMsg TEXT, " +
                "errMsgHash INTEGER, " +
                "errData BLOB, " +
                "PRIMARY KEY(errCode, errSynevelID, errTime, errMsgHash))"));

        // Same chunked key as DataContainer. namespace is TEXT here, and listKeys returns its
        // distinct values as strings.
        tsTables.add(new DbDescriptor("GlobalVariable", "CREATE TABLE IF NOT EXISTS GlobalVariable (" +
                "variableName TEXT, " +
                "namespace TEXT, " +
                "data BLOB, " +
                "dataChunkNum INTEGER, " +
                "PRIMARY KEY(variableName, namespace, dataChunkNum))"));

        // Unlike GlobalVariable, namespace is an integer here, which is why
        // listIDs returns int[].
        tsTables.add(new DbDescriptor("LocalVariable", "CREATE TABLE IF NOT EXISTS LocalVariable (" +
                "variableName TEXT, " +
                "namespace INTEGER, " +
                "data BLOB, " +
                "dataChunkNum INTEGER, " +
                "PRIMARY KEY(variableName, namespace, dataChunkNum))"));

        // getSynevel reads SELECT * by position, so the column order (uid, count, filterValue,
        // flag, compressedData) must stay as declared. decIntArray treats an empty filterValue
        // as matching any key.
        tsTables.add(new DbDescriptor("Synevel", "CREATE TABLE IF NOT EXISTS Synevel (" +
                "synevelUID INTEGER PRIMARY KEY, " +
                "synevelCount INTEGER, " +
                "filterValue BLOB, " +
                "flag INTEGER, " +
                "compressedData BLOB)"));

        // Keyed per synevel and question number, with several rows per question distinguished by
        // dataChunkNum.
        tsTables.add(new DbDescriptor("Question", "CREATE TABLE IF NOT EXISTS Question (" +
                "synevelUID INTEGER, " +
                "questionNum INTEGER, " +
                "numAnswers INTEGER, " +
                "data BLOB, " +
                "dataChunkNum INTEGER, " +
                "compressedData BLOB, " +
                "PRIMARY KEY(synevelUID, questionNum, dataChunkNum))"));

        // One value blob per id; readBytes returns it.
        tsTables.add(new DbDescriptor("Property", "CREATE TABLE IF NOT EXISTS Property (" +
                "propertyId INTEGER PRIMARY KEY, " +
                "value BLOB)"));

        // listEntries reads synevelUID and countNo as columns 0 and 1 of SELECT *, so these
        // two must stay first.
        tsTables.add(new DbDescriptor("ReplySynevel", "CREATE TABLE IF NOT EXISTS ReplySynevel (" +
                "synevelUID INTEGER, " +
                "countNo INTEGER, " +
                "questionNum INTEGER, " +
                "previousQuestionNum INTEGER, " +
                "qCountNorm INTEGER, " +
                "qCountAbs INTEGER, " +
                "flag INTEGER, " +
                "uploadPrio INTEGER, " +
                "compressedData BLOB, " +
                "PRIMARY KEY(synevelUID, countNo))"));

        // parameterValues is part of the key, so one question of a reply can have several rows
        // that differ only in parameter text or chunk number.
        tsTables.add(new DbDescriptor("ReplyQuestion", "CREATE TABLE IF NOT EXISTS ReplyQuestion (" +
                "synevelUID INTEGER, " +
                "countNo INTEGER,  " +
                "questionNum INTEGER, " +
                "parameterValues TEXT, " +
                "qCountNorm INTEGER, " +
                "numItems INTEGER, " +
                "data BLOB, " +
                "dataChunkNum INTEGER, " +
                "invalidationMask BLOB, " +
                "compressedData BLOB, " +
                "PRIMARY KEY(synevelUID, countNo, questionNum, parameterValues, dataChunkNum))"));

        // CustomIconStore reads customIconID from this table as a short.
        tsTables.add(new DbDescriptor("CustomIcons", "CREATE TABLE IF NOT EXISTS CustomIcons (" +
                "customIconID INTEGER PRIMARY KEY, " +
                "value BLOB)"));


        // Master data goes into the separate MD.db descriptor list. Its key is (key, poolid,
        // dataChunkNum), and because SQLite column names are case-insensitive, poolid refers to
        // poolId.
        DbDescriptor def = new DbDescriptor("Masterdata",
                "CREATE TABLE IF NOT EXISTS Masterdata (" +
                        "poolId INTEGER, " +
                        "poolGroup TEXT, " +
                        "key TEXT, " +
                        "filter1 TEXT, " +
                        "filter2 TEXT, " +
                        "filter3 TEXT, " +
                        "filter4 INTEGER, " +
                        "filter5 INTEGER, " +
                        "filter6 INTEGER, " +
                        "description TEXT, " +
                        "encryptionAlgorithm INTEGER, " +
                        "encryptionIV BLOB, " +
                        "encryptionHMAC BLOB, " +
                        "data BLOB, " +
                        "dataChunkNum INTEGER, " +
                        "totalNumDataChunks INTEGER, " +
                        "PRIMARY KEY(key, poolid, dataChunkNum))");
        // Each extra statement attached to the descriptor creates one index per lookup column.
        // Every index is led by poolId and ends in dataChunkNum, so reads filtered within one pool
        // can use an index.
        def.addFile("CREATE INDEX IF NOT EXISTS MasterdataGroup ON Masterdata (poolId, poolGroup, dataChunkNum)");
        def.addFile("CREATE INDEX IF NOT EXISTS MasterdataF1 ON Masterdata (poolId, filter1, dataChunkNum)");
        def.addFile("CREATE INDEX IF NOT EXISTS MasterdataF2 ON Masterdata (poolId, filter2, dataChunkNum)");
        def.addFile("CREATE INDEX IF NOT EXISTS MasterdataF3 ON Masterdata (poolId, filter3, dataChunkNum)");
        def.addFile("CREATE INDEX IF NOT EXISTS MasterdataF4 ON Masterdata (poolId, filter4, dataChunkNum)");
        def.addFile("CREATE INDEX IF NOT EXISTS MasterdataF5 ON Masterdata (poolId, filter5, dataChunkNum)");
        def.addFile("CREATE INDEX IF NOT EXISTS MasterdataF6 ON Masterdata (poolId, filter6, dataChunkNum)");
        mdTables.add(def);

        // Keyed by pool and group, so each pair has at most one row.
        mdTables.add(new DbDescriptor("MasterdataAck", "CREATE TABLE IF NOT EXISTS MasterdataAck (" +
                "poolId INTEGER, poolGroup TEXT, timestamp INTEGER, needsAck INTEGER, PRIMARY KEY(poolId, poolGroup))"));

        // infoId is the key, so each info id holds one value.
        mdTables.add(new DbDescriptor("MasterdataInfo", "CREATE TABLE IF NOT EXISTS MasterdataInfo (" +
                "infoId INTEGER, " +
                "value TEXT, " +
                "PRIMARY KEY(infoId))"));
    }

    /**
     * Returns the platform path for the prefixed name without opening or creating the file. The
     * declared type is Object, so callers must cast to File.
     */
    public Object getDatabasePath(String dbHandle) throws Exception {
        return context.getDatabasePath(tablePrefix + dbHandle);
    }

    //
    // Implementation of the ItemSource methods
    //

    @Override
    public void init() {
        // A helper is closed only if its database was opened, so init() may run before
        // initialize(). fileStore must be a DocumentFileStorage or the cast below throws.
        if(tsDatabase != null && tsHelper != null){
            tsHelper.close();
        }
        if(mdDatabase != null && mdHelper != null){
            mdHelper.close();
        }

        // Without a file store, as before initialize() or after a failed setup, there is no
        // receiver to unregister.
        if(fileStore != null)
            ((DocumentFileStorage) fileStore).unregisterReceiver();
    }

    @Override
    public VariableQuery getRecordInfo(int uid) throws Exception {
        // No query runs here; the lookup by uid is left to VariableQuery, which receives the TS
        // handle.
        return new VariableQuery(tsDatabase, uid);
    }

    @Override
    public byte[] readBytes(int pid) throws Exception {
        // Stays null when no Property row has the given id, so callers must handle a missing
        // property.
        byte[] result = null;
        Cursor cursor = tsDatabase.rawQuery("SELECT value FROM Property WHERE propertyId = ?",
                new String[] { String.valueOf(pid) });

        try {
            // propertyId is the primary key, so at most one row can match.
            if(cursor.moveToFirst()) {
                result = cursor.getBlob(0);
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    @Override
    public VariableQuery getFileInfo(String variableName) throws Exception {
        // Same as getRecordInfo but keyed by variable name.
        return new VariableQuery(tsDatabase, variableName);
    }

    @Override
    public String[] listNames() throws Exception {
        // Returns the distinct namespaces of DataContainer, not container names. An empty table
        // gives an empty array.
        String namespaces[] = null;
        ArrayList<String> temp = new ArrayList<String>();
        Cursor cursor = tsDatabase.rawQuery("SELECT DISTINCT(namespace) FROM DataContainer", null);

        try {
            while(cursor.moveToNext()) {
                temp.add(cursor.getString(0));
            }
            namespaces = temp.toArray(new String[0]);
        } finally {
            cursor.close();
        }

        return namespaces;
    }

    @Override
    public String[] listKeys() throws Exception {
        // Same pattern as listNames but over GlobalVariable; it returns namespaces, not variable
        // names.
        String namespaces[] = null;
        ArrayList<String> temp = new ArrayList<String>();
        Cursor cursor = tsDatabase.rawQuery("SELECT DISTINCT(namespace) FROM GlobalVariable", null);

        try {
            while(cursor.moveToNext()) {
                temp.add(cursor.getString(0));
            }
            namespaces = temp.toArray(new String[0]);
        } finally {
            cursor.close();
        }

        return namespaces;
    }

    @Override
    public int[] listIDs() throws Exception {
        int namespaces[] = null;
        Cursor cursor = tsDatabase.rawQuery("SELECT DISTINCT(namespace) FROM LocalVariable", null);

        try {
            // The array is sized from getCount before reading, and DISTINCT leaves one row per
            // namespace. For example, rows with namespaces 3, 3 and 7 give the array {3, 7}.
            namespaces = new int[cursor.getCount()];

            int i = 0;
            while(cursor.moveToNext()) {
                namespaces[i++] = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }

        return namespaces;
    }

    @Override
    public int[] decIntArray(byte[] framePosKey) throws Exception {
        ArrayList<Integer> mids = new ArrayList<Integer>();

        // Every Synevel row is fetched and the filtering happens in Java rather than in SQL.
        Cursor cursor = tsDatabase.rawQuery("SELECT synevelUID, filterValue FROM Synevel", null);

        try {
            // without a key every synevel matches; otherwise movelets without filter value match too
            if(ByteUtils.isEmpty(framePosKey)) {
                while(cursor.moveToNext()) {
                    mids.add(cursor.getInt(0));
                }
            } else {
                while(cursor.moveToNext()) {
                    byte[] value = cursor.getBlob(1);
                    // For a key {1,2}, rows whose filterValue is {1,2} or empty are kept, and a
                    // row with {1,3} is dropped.
                    if(ByteUtils.isEmpty(value) || ByteUtils.equalBytes(value, framePosKey)) {
                        mids.add(cursor.getInt(0));
                    }
                }
            }

            // An empty array means no synevel matched.
            int[] ret = new int[mids.size()];
            // The copy keeps the cursor order, which the query does not fix with ORDER BY.
            for(int i = 0; i < mids.size(); i++) {
                ret[i] = mids.get(i);
            }
            return ret;
        } finally {
            cursor.close();
        }
    }

    @Override
    public ReplyStore[] listEntries() throws Exception {
        ReplyStore result[] = null;

        Cursor cursor = tsDatabase.rawQuery("SELECT * FROM ReplySynevel", null);

        try {
            // One ReplyStore per row, each given the TS handle and the row's synevelUID and
            // countNo. The primary key makes each pair appear once.
            result = new ReplyStore[cursor.getCount()];
            int i = 0;

            while(cursor.moveToNext()) {
                int uid = cursor.getInt(0);
                int no =  cursor.getInt(1);
                result[i++] = new ReplyStore(tsDatabase, uid, no);
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    @Override
    public NamedRecordStore lookupFile(String movieName) throws Exception {
        // Only wraps the name; no lookup runs here and no matching row needs to exist.
        return new NamedRecordStore(tsDatabase, movieName);
    }

    @Override
    public Variable getRecord(int synevelUID) throws Exception {
        // Stays null when no Synevel row has this uid.
        VariableStorage synevel = null;
        Cursor cursor = tsDatabase.rawQuery("SELECT * FROM Synevel WHERE synevelUID = ?",
                new String[] { String.valueOf(synevelUID) });

        try {
            if(cursor.moveToFirst()) {
                int count = cursor.getShort(1);
                byte[] filterValue = cursor.getBlob(2);
                // Only the low byte of the stored flag is kept; for example, 511 (0x1FF) becomes
                // (byte)0xFF, which is -1.
                byte flag = (byte) cursor.getShort(3);
                byte[] compressedData = cursor.getBlob(4);
                Synevel synevelInfo = new Synevel(synevelUID, (short)count, filterValue, flag, compressedData);
                synevel = new VariableStorage(tsDatabase, synevelInfo);
            }
        } finally {
            cursor.close();
        }

        return synevel;
    }


    @Override
    public Record getIndex() throws Exception {
        // Null until initialize() has run.
        return documentDataaccess;
    }

    @Override
    public CacheStore getHeader() {
        // Null before initialize() and after a failed setup.
        return fileStore;
    }

    @Override
    public CustomIconStore getStats() { return customIconStore; }

    public void initialize() {
        // TS.db is opened first because documentDataaccess and customIconStore are built on its
        // handle.
        tsHelper = new DatabaseHelper(context, tablePrefix, "TS.db", tsTables, 14);
        tsDatabase = tsHelper.getWritableDatabase();
        documentDataaccess = new DatabaseAccess(tsDatabase);
        customIconStore = new CustomIconStore(tsDatabase);

        mdHelper = new DatabaseHelper(context, tablePrefix, "MD.db", mdTables, 14);
        mdDatabase = mdHelper.getWritableDatabase();

        // External folder cleanup runs only when StorageUtil reports the first external check. Any
        // failure in it is swallowed, so setup goes on.
        if (StorageUtil.isFirstExternalCheck(context)) {
            try {
                File externralFolder = StorageUtil.getExternalFilesDir(context);
                // only touch the external folder if it belongs to this app's package
                if(externralFolder != null && externralFolder.getAbsolutePath().contains(context.getPackageName())) {
                    //Delete the docdata and webapps folders on external storage.
                    FileUtils.deleteContents(new File(externralFolder, "docdata"));
                    FileUtils.deleteContents(new File(externralFolder, "webapps"));
                }
            } catch (Exception e) {
            }
        }

        try {
            // Existing stores are kept, so values set before initialize() take precedence over
            // these defaults.
            if (dataStore == null)
                dataStore = new SandboxStorage(context);

            File baseDir = null;
            // baseDir follows the external storage flag. The DocumentFileStorage below is built on
            // the internal getFilesDir() whichever branch is taken.
            if (StorageUtil.getExternalStorageFlag(context)) {
                //get external path
                baseDir = StorageUtil.getExternalFilesDir(context);
            } else
                baseDir = ViewFactory.getInternalFilesDir(context);

            if (fileStore == null)
                fileStore = new DocumentFileStorage(context, context.getFilesDir(), settings);

            // A missing or non-directory base throws, and a null baseDir fails the same way
            // through a NullPointerException. The catch below clears fileStore and dataStore and
            // rethrows as a RuntimeException, so a failed setup leaves neither store set.
            if (!baseDir.exists())
                throw new FileNotFoundException("Base directory missing: " + baseDir.getPath());
            if (!baseDir.isDirectory())
                throw new FileNotFoundException("Base directory not a directory: " + baseDir.getPath());

            File webappsFolder = new File(baseDir, "webapps");
            // Only the webapps folder itself is created; its parent is the base directory checked
            // above.
            if (!webappsFolder.exists())
                webappsFolder.mkdir();
        } catch (Exception ex) {
            fileStore = null;
            dataStore = null;
            throw new RuntimeException("DocumentDataaccess / WebappsDataaccces could not be initialized: "
                + ex.getMessage());
        }

        // Registration runs only after a successful setup, passing the file store cast to Sink and
        // the index list {5}. A listener that is not a StartupDelegate, or a store that is not a
        // Sink, throws ClassCastException here.
        if(fileStore != null && updateListener != null)
            ((StartupDelegate)updateListener).rememberIndexes((Sink)fileStore, new int[] { 5 });
    }
}
