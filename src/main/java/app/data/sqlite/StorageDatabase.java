/*
 * Keeps an app's data in two SQLite databases, TS.db for synevels, replies, variables, containers,
 * errors and properties, and MD.db for masterdata, plus three file stores for sandbox, documents
 * and web apps. The constructor only builds the table descriptors. openDatabases() must run next:
 * it opens both databases through DatabaseHelper, builds the DAOs on those handles, calls
 * initStorage() for the file stores, and registers the document store with the scheduler. Work on
 * TS.db runs inside a session transaction that sync() begins and that compact() commits or
 * prepare() ends. The backup and restore methods copy whole database files and then rebuild the
 * handle and DAOs that depend on it.
 */
package app.data.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import app.cache.store.CacheStore;
import app.cache.store.Channel;
import app.cache.store.SourceInfo;
import app.cache.store.index.key.StringPair;
import app.camera3.ResultMarker;
import app.database.DatabaseContextWrapper;
import app.database.DbDescriptor;
import app.dns.reply.Synevel;
import app.dns.reply.ReplySet;
import app.dns.reply.records.IndexRecord;
import app.dns.reply.records.ItemRecord;
import app.files.FileUtils;
import app.files.StorageUtil;
import app.session.engine.RequestConfig;
import app.session.engine.StartupDelegate;
import app.session.engine.StartupHost;
import app.storage.codec.Codec;
import app.storage.events.Sink;
import app.engine.data.access.storage.records.AbstractRecordStore;
import app.engine.data.access.storage.records.Cursor2;
import app.engine.data.access.storage.records.RecordView;
import app.engine.data.access.storage.records.Session;
import image.header.StringUtils2;
import app.util.ByteUtils;
import app.util.file.FileCopier;
import image.header.view.ViewFactory;

/**
 * SQLite based data access.
 * Holds two databases (TS.db and MD.db) and three file storage objects (sandbox, documents, webapps).
 */
public class StorageDatabase extends AbstractRecordStore {

	/**
	 * Used for database paths, shared preferences, the files directories, and the document store's
	 * receiver.
	 */
	public final Context context;
	/**
	 * Only passed on to the DocumentStorage that initStorage() creates.
	 */
	public ResultMarker timeProvider;

	/**
	 * These three byte figures are written only by rollback() and stay 0 until it runs;
	 * getCapacity() returns minFreeSpace, getCount() returns maxFreeSpace and nextRecordId()
	 * returns totalFreeSpace.
	 */
	public int minFreeSpace = 0;
	public int maxFreeSpace = 0;
	public int totalFreeSpace = 0;

	/**
	 * Passed to both helpers and joined with a file suffix by getDatabaseFile(), so every database
	 * file name starts with it.
	 */
	public final String databaseNamePrefix;
	/**
	 * Created in openDatabases(); backupDatabase() and restoreDatabase() also use them to find the
	 * database file from sdir + dbName.
	 */
	public DatabaseHelper tsHelper;
	public DatabaseHelper mdHelper;
	/**
	 * Each descriptor pairs a table name with an IF NOT EXISTS CREATE statement, so running them
	 * on a database that already holds the table leaves it unchanged.
	 */
	public final List<DbDescriptor> tsTables;
	public final List<DbDescriptor> mdTables;

	/**
	 * openEntry() replaces tsDatabase and removeName() replaces mdDatabase after a restore; the
	 * DAOs below are rebuilt there so they use the new handle.
	 */
	public SQLiteDatabase tsDatabase;
	public SQLiteDatabase mdDatabase;

	/**
	 * Set by initStorage(); all three become null when that initialisation fails.
	 */
	public SourceInfo sdCardStore;
	public CacheStore filesDirStore;
	public Channel dataStore;

	/**
	 * DAOs built on tsDatabase, except masterdataStore, which is built on mdDatabase;
	 * globalVariableStore and masterdataStore are null until openDatabases() runs.
	 */
	public ErrorDao dataContainerStore;
	public CustomIconStore errorStore;
	public MasterdataUpdateDao globalVariableStore = null;
	public MasterdataDao masterdataStore = null;
	public RecordView settings;
	public StartupHost scheduler;

	/**
	 * Builds table descriptors only; no database file is opened or created until openDatabases().
	 */
	public StorageDatabase(Context context, RequestConfig config, Codec codec,
			StartupHost scheduler, ResultMarker timeProvider, RecordView settings) {
		super(codec);

		this.context = context;
		this.timeProvider = timeProvider;
		this.settings = settings;
		this.scheduler = scheduler;

		this.databaseNamePrefix = "data_V16";

		// TS.DB TABLES
		this.tsTables = new ArrayList<DbDescriptor>();
		Map<String, List<String>> tsidx = new HashMap<String, List<String>>();

		// Container data is split into chunks keyed by compressedDataChunkNum, and the chunk-0 row
		// stands for the whole container: readArray() and getRecordVersion() filter on it so each
		// container is counted once.
		this.tsTables.add(new DbDescriptor(
				"DataContainer",
				"CREATE TABLE IF NOT EXISTS DataContainer (containerName TEXT, namespace TEXT, uploadPrio INTEGER, creationTimestamp INTEGER, compressedData BLOB, compressedDataChunkNum INTEGER, PRIMARY KEY(containerName, namespace, compressedDataChunkNum))"));
		this.tsTables
				.add(new DbDescriptor(
						"Error",
						"CREATE TABLE IF NOT EXISTS Error (errCode INTEGER, errSeverity INTEGER, errSynevelID INTEGER, errTime INTEGER, errMsg TEXT, errMsgHash INTEGER, errData BLOB, PRIMARY KEY(errCode, errSynevelID, errTime, errMsgHash))"));
		// Variables are chunked like containers; listNames() and deleteEntry() work on the
		// namespace column across all chunks.
		this.tsTables
				.add(new DbDescriptor(
						"GlobalVariable",
						"CREATE TABLE IF NOT EXISTS GlobalVariable (variableName TEXT, namespace TEXT, data BLOB, dataChunkNum INTEGER, PRIMARY KEY(variableName, namespace, dataChunkNum))"));
		// Here namespace is INTEGER, so deleteRecord() selects it by a number rather than a name.
		this.tsTables
				.add(new DbDescriptor(
						"LocalVariable",
						"CREATE TABLE IF NOT EXISTS LocalVariable (variableName TEXT, namespace INTEGER, data BLOB, dataChunkNum INTEGER, PRIMARY KEY(variableName, namespace, dataChunkNum))"));
		// getHandle() reads this table with SELECT * by column position, so the column order here
		// is part of that contract.
		this.tsTables
				.add(new DbDescriptor(
						"Synevel",
						"CREATE TABLE IF NOT EXISTS Synevel (synevelUID INTEGER PRIMARY KEY, synevelCount INTEGER, filterValue BLOB, flag INTEGER, compressedData BLOB, ackTimestamp INTEGER)"));
		this.tsTables
				.add(new DbDescriptor(
						"Question",
						"CREATE TABLE IF NOT EXISTS Question (synevelUID INTEGER, questionNum INTEGER, numAnswers INTEGER, data BLOB, dataChunkNum INTEGER, compressedData BLOB, PRIMARY KEY(synevelUID, questionNum, dataChunkNum))"));
		this.tsTables
				.add(new DbDescriptor(
						"Property",
						"CREATE TABLE IF NOT EXISTS Property (propertyId INTEGER PRIMARY KEY, value BLOB)"));
		// getRecordById() reads countNo at index 1 of SELECT *, which relies on this column order.
		this.tsTables
				.add(new DbDescriptor(
						"ReplySynevel",
						"CREATE TABLE IF NOT EXISTS ReplySynevel (synevelUID INTEGER, countNo INTEGER, questionNum INTEGER, previousQuestionNum INTEGER, qCountNorm INTEGER, qCountAbs INTEGER, flag INTEGER, uploadPrio INTEGER, compressedData BLOB, PRIMARY KEY(synevelUID, countNo))"));
		// A reply's question rows share (synevelUID, countNo) with their ReplySynevel row;
		// setRecordValue() deletes both tables by that pair.
		this.tsTables
				.add(new DbDescriptor(
						"ReplyQuestion",
						"CREATE TABLE IF NOT EXISTS ReplyQuestion (synevelUID INTEGER, countNo INTEGER,  questionNum INTEGER, parameterValues TEXT, qCountNorm INTEGER, numItems INTEGER, data BLOB, dataChunkNum INTEGER, invalidationMask BLOB, compressedData BLOB, PRIMARY KEY(synevelUID, countNo, questionNum, parameterValues, dataChunkNum))"));
		this.tsTables
				.add(new DbDescriptor(
						"CustomIcons",
						"CREATE TABLE IF NOT EXISTS CustomIcons (customIconID INTEGER PRIMARY KEY, value BLOB)"));
		this.tsTables
				.add(new DbDescriptor(
						"MasterdataClientUpdate",
						"CREATE TABLE IF NOT EXISTS MasterdataClientUpdate (poolId INTEGER, key TEXT, changetime INTEGER, data BLOB, dataChunkNum INTEGER, totalNumDataChunks INTEGER, PRIMARY KEY(poolId, key, changeTime, dataChunkNum))"));

		// MD.DB TABLES
		this.mdTables = new ArrayList<DbDescriptor>();

		// Only this table gets extra indexes, each led by poolId and ended by dataChunkNum, so
		// lookups by pool plus group or one filter column can use an index.
		DbDescriptor MasterDatatbl = new DbDescriptor(
				"Masterdata",
				"CREATE TABLE IF NOT EXISTS Masterdata (poolId INTEGER, poolGroup TEXT, key TEXT, filter1 TEXT, filter2 TEXT, filter3 TEXT, filter4 INTEGER, filter5 INTEGER, filter6 INTEGER, description TEXT, encryptionAlgorithm INTEGER, encryptionIV BLOB, encryptionHMAC BLOB, data BLOB, dataChunkNum INTEGER, totalNumDataChunks INTEGER, PRIMARY KEY(key, poolid, dataChunkNum))");
		MasterDatatbl
				.addFile("CREATE INDEX IF NOT EXISTS MasterdataGroup ON Masterdata (poolId, poolGroup, dataChunkNum)");
		MasterDatatbl
				.addFile("CREATE INDEX IF NOT EXISTS MasterdataF1 ON Masterdata (poolId, filter1, dataChunkNum)");
		MasterDatatbl
				.addFile("CREATE INDEX IF NOT EXISTS MasterdataF2 ON Masterdata (poolId, filter2, dataChunkNum)");
		MasterDatatbl
				.addFile("CREATE INDEX IF NOT EXISTS MasterdataF3 ON Masterdata (poolId, filter3, dataChunkNum)");
		MasterDatatbl
				.addFile("CREATE INDEX IF NOT EXISTS MasterdataF4 ON Masterdata (poolId, filter4, dataChunkNum)");
		MasterDatatbl
				.addFile("CREATE INDEX IF NOT EXISTS MasterdataF5 ON Masterdata (poolId, filter5, dataChunkNum)");
		MasterDatatbl
				.addFile("CREATE INDEX IF NOT EXISTS MasterdataF6 ON Masterdata (poolId, filter6, dataChunkNum)");
		this.mdTables.add(MasterDatatbl);

		this.mdTables
				.add(new DbDescriptor(
						"MasterdataAck",
						"CREATE TABLE IF NOT EXISTS MasterdataAck (poolId INTEGER, poolGroup TEXT, oldTimestamp INTEGER, newTimestamp INTEGER, needsAck INTEGER, PRIMARY KEY(poolId, poolGroup))"));
		this.mdTables
				.add(new DbDescriptor(
						"MasterdataInfo",
						"CREATE TABLE IF NOT EXISTS MasterdataInfo (infoId INTEGER, value TEXT, PRIMARY KEY(infoId))"));

	}

	/**
	 * Returns the used-byte total that rollback() last stored, or 0 before rollback() has run.
	 */
	@Override
	public int nextRecordId() throws Exception {
		return totalFreeSpace;
	}

	/**
	 * Absolute path of the app's external files folder as StorageUtil resolves it.
	 */
	@Override
	public String getName() throws Exception {
		return StorageUtil.getExternalFilesDir(context).getAbsolutePath();
	}

	/**
	 * Resolves the name in the app's database directory; for example, suffix "TS.db" gives the
	 * file data_V16TS.db.
	 */
	public Object getDatabaseFile(String nameSuffix) throws Exception {
		
		return context.getDatabasePath(this.databaseNamePrefix + nameSuffix);
	}



	/**
	 * The order matters: DAOs need open handles, and the scheduler registration needs
	 * filesDirStore, which initStorage() creates. Both helpers are given version 16.
	 */
	public void openDatabases() {
		tsHelper = new DatabaseHelper(context, this.databaseNamePrefix,
				"TS.db", tsTables, 16);
		tsDatabase = tsHelper.getWritableDatabase();
		dataContainerStore = new ErrorDao(tsDatabase);
		errorStore = new CustomIconStore(tsDatabase);
		globalVariableStore = new MasterdataUpdateDao(
				tsDatabase);

		mdHelper = new DatabaseHelper(context, this.databaseNamePrefix,
				"MD.db", mdTables, 16);
		mdDatabase = mdHelper.getWritableDatabase();
		mdDatabase.execSQL("PRAGMA case_sensitive_like = true");
		masterdataStore = new MasterdataDao(mdDatabase);

		
		// May throw a RuntimeException after both databases are already open, leaving the file
		// stores null.
		initStorage();
		
		// register documents with scheduler
		if (filesDirStore != null && scheduler!= null){
			int[] purgeOnly = new int[]{5};
			((StartupDelegate) scheduler).rememberIndexes((Sink) filesDirStore, purgeOnly);
		}
	}

	@Override
	public void createEntry(String entryPrefix) throws Exception {
		// Copies the MD database file to the path given as entryPrefix.
		this.backupDatabase(this.mdHelper, entryPrefix);
	}

	@Override
	public void removeName(String entryPrefix) throws Exception {
		this.mdDatabase = this.restoreDatabase(this.mdHelper, entryPrefix);
		this.mdDatabase.execSQL("PRAGMA case_sensitive_like = true");
		this.masterdataStore = new MasterdataDao(mdDatabase);
	}

	@Override
	public File getMediaStorage() {
		// Creates the media folder under the internal files directory on first use.
		File dir = new File(context.getFilesDir(), "media");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * A database can be optimised while it is open: VACUUM rebuilds it packed and gives back its free
	 * pages. Android's SQLite gives free pages back at once (full auto-vacuum), so their count alone
	 * would never offer it.
	 */
	public static boolean isOptimizable(SQLiteDatabase db) {
		return db != null && db.isOpen();
	}

	@Override
	public boolean isMainDbOptimizable() {
		return isOptimizable(this.tsDatabase);
	}

	@Override
	public boolean isMasterdataDbOptimizable() {
		return isOptimizable(this.mdDatabase);
	}

	@Override
	public void optimizeMainDb() {
		vacuum(this.tsDatabase);
	}

	@Override
	public void optimizeMasterdataDb() {
		vacuum(this.mdDatabase);
	}

	/**
	 * VACUUM cannot run inside a transaction, and the options screen's commands run in the session's
	 * (sync() to compact()): that transaction is committed first and a new one begun after.
	 */
	public static void vacuum(SQLiteDatabase db) {
		// The finally block starts a new transaction even when VACUUM throws, so the caller's
		// later compact() or prepare() still finds one to end.
		boolean inTransaction = db.inTransaction();
		if (inTransaction) {
			// Marking success before endTransaction commits the session's work so far instead of
			// rolling it back.
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		try {
			db.execSQL("VACUUM");
		} finally {
			if (inTransaction) {
				db.beginTransaction();
			}
		}
	}

	@Override
	public void shutdown() {
		// Closes everything through close(), then closes the MD helper again when present.
		close();
		if (this.mdHelper != null) {
			this.mdHelper.close();
		}
	}

	@Override
	public void close() {
		// Ending the transaction without setTransactionSuccessful rolls back any open session work
		// on TS.db before the helper closes.
		SQLiteDatabase db = this.tsDatabase;
		if (db != null && this.tsHelper != null) {
			try {
				db.endTransaction();
			} catch (Exception e) {
				// ignored: no transaction open
			}
			this.tsHelper.close();
		}
		if (this.mdDatabase != null && this.mdHelper != null) {
			this.mdHelper.close();
		}
		// The document store is always created as a DocumentStorage in initStorage(), which is
		// what makes this cast hold; its media receiver is unregistered here.
		if (this.filesDirStore != null) {
			DocumentStorage documentStorage = (DocumentStorage) this.filesDirStore;
			try {
				documentStorage.context.unregisterReceiver(documentStorage.mediaReceiver);
			} catch (Exception e) {
				// ignored: receiver not registered
			}
		}
	}

	@Override
	public DataContainerStore openStream(String entryPrefix) throws Exception {
		// Returns a container store bound to the namespace; openChannel() builds the same object.
		DataContainerStore variableStore = new DataContainerStore(
				this.tsDatabase, entryPrefix);
		return variableStore;
	}

	@Override
	public String[] listNames() throws Exception {
		// Chunked variables give one row per chunk, and DISTINCT collapses them so each namespace
		// appears once; an empty table gives an empty array, in no fixed order.
		String sql = "SELECT DISTINCT(namespace) FROM GlobalVariable";

		Cursor cursor = this.tsDatabase.rawQuery(sql, null);
		ArrayList<String> prefix = new ArrayList<String>();

		try {
			while (cursor.moveToNext()) {
				prefix.add(cursor.getString(0));
			}
			return prefix.toArray(new String[0]);
		} finally {
			cursor.close();
		}
	}

	@Override
	public void deleteEntry(String entryPrefix) throws Exception {
		// Removes every chunk of every variable in the namespace.
		this.tsDatabase.delete("GlobalVariable", "namespace = ?",
				new String[] { entryPrefix });
	}

	@Override
	public VariableDao openEntryByName(String entryPrefix) throws Exception {
		// Same result as lookupEntry(); getEntryAt() and getEntryById() build the DAO from an
		// integer namespace instead.
		VariableDao store = new VariableDao(tsDatabase, entryPrefix);
		return store;
	}

	@Override
	public VariableDao getEntryAt(int namespaceNumber) throws Exception {
		VariableDao store = new VariableDao(tsDatabase, namespaceNumber);
		return store;
	}

	@Override
	public Hashtable dumpTable() throws Exception {
		// Maps each synevel UID to its ackTimestamp, using boxed Integer keys and Long values, so
		// lookups must use Integer keys.
		String sql = "SELECT synevelUID, ackTimestamp FROM Synevel";

		Cursor cursor = this.tsDatabase.rawQuery(sql, null);
		Hashtable synevelUIDAndAckTimestamp = new Hashtable();

		try {
			while (cursor.moveToNext()) {
				int synevelUID = cursor.getInt(0);
				long ackTimestamp = cursor.getLong(1);
				synevelUIDAndAckTimestamp.put(new Integer(synevelUID), new Long(
						ackTimestamp));
			}
			return synevelUIDAndAckTimestamp;
		} finally {
			cursor.close();
		}
	}

	@Override
	public int[] decodeIntArray(byte[] filterValue) throws Exception {
		String synevelUIDSQL = "SELECT synevelUID, filterValue FROM Synevel";
		Cursor mc = this.tsDatabase.rawQuery(synevelUIDSQL, null);
		ArrayList<Integer> aSynevelUIDs = new ArrayList<Integer>();

		// For example, with a two-byte argument filter, a row with an empty stored filter is kept,
		// a row whose stored filter equals the argument is kept, and a row with any other filter
		// is dropped.
		boolean filterValueIsEmpty = ByteUtils.isEmpty(filterValue);

		try {
			while (mc.moveToNext()) {
				// An empty argument filter selects every synevel. Otherwise a synevel is kept when
				// it has no stored filter or its stored filter matches the argument.
				if (filterValueIsEmpty) {
					aSynevelUIDs.add(mc.getInt(0));
				} else {
					byte[] databaseFilter = mc.getBlob(1);

					if (ByteUtils.isEmpty(databaseFilter)
							|| ByteUtils.equalBytes(databaseFilter,
									filterValue)) {
						aSynevelUIDs.add(mc.getInt(0));
					}
				}

			}
			// Unboxes the matching UIDs into an int array in cursor order.
			int[] synevelUIDs = new int[aSynevelUIDs.size()];
			for (int i = 0; i < aSynevelUIDs.size(); i++) {
				synevelUIDs[i] = aSynevelUIDs.get(i);
			}
			return synevelUIDs;
		} finally {
			mc.close();
		}
	}

	@Override
	public Cursor2 openCursor(Synevel mmovelet)
			throws Exception {
		SQLiteDatabase db = this.tsDatabase;

		ContentValues values = new ContentValues();
		try {
			// Field mapping: muid becomes synevelUID, digest becomes filterValue, and time becomes
			// ackTimestamp; the returned QuestionDataAccess shares the same handle.
			values.put("synevelUID", mmovelet.muid);
			values.put("synevelCount", mmovelet.count);
			values.put("filterValue", mmovelet.digest);
			values.put("flag", mmovelet.flag);
			values.put("compressedData", mmovelet.data);
			values.put("ackTimestamp", mmovelet.time);
			// insertOrThrow throws on a duplicate synevelUID instead of replacing the row.
			db.insertOrThrow("Synevel", null, values);

			return new QuestionDataAccess(db, mmovelet);

		} finally {
			values.clear();
		}
	}

	@Override
	public Cursor2 getHandle(int synevelUID) throws Exception {
		// Returns a QuestionDataAccess over a record rebuilt from the stored row, the reverse of
		// openCursor().
		String sql = "SELECT * FROM Synevel WHERE synevelUID = ?";
		SQLiteDatabase db = this.tsDatabase;
		String[] args = new String[] { String.valueOf(synevelUID) };
		Cursor mc = db.rawQuery(sql, args);
		QuestionDataAccess synevelDataAccess = null;

		try {
			if (mc.moveToFirst()) {
				// SELECT * is read by position, so these indexes follow the column order of the
				// Synevel CREATE TABLE: 1 synevelCount, 2 filterValue, 3 flag, 4 compressedData, 5
				// ackTimestamp. Reordering or inserting columns there shifts every value read
				// here.
				short synevelCount = mc.getShort(1);
				byte[] filterValue = mc.getBlob(2);
				// The flag is narrowed to a byte, so a stored value above 127 wraps around; for
				// example, 200 is read as -56.
				byte flag = (byte) mc.getShort(3);
				byte[] binaryData = mc.getBlob(4);
				long ackTimestamp = mc.getLong(5);
				ItemRecord mmovelet = new ItemRecord(
						synevelUID, synevelCount, filterValue, flag,
						binaryData, ackTimestamp);
				synevelDataAccess = new QuestionDataAccess(db,
						mmovelet);
			}
		} finally {
			mc.close();
		}
		// Returns null when no Synevel row has this UID.
		return synevelDataAccess;
	}

	@Override
	public Object[] getArray(int synevelUID) throws Exception {
		// Lists the flag = 1 replies of one synevel. Each element is whatever
		// ReplyDataAccess.readKeys builds from the current row's (synevelUID, countNo), and
		// findRecord() accepts those elements back.
		String sql = "SELECT synevelUID, countNo FROM ReplySynevel WHERE synevelUID = ? AND flag = 1";
		SQLiteDatabase db = this.tsDatabase;
		String[] args = new String[] { String.valueOf(synevelUID) };
		Cursor mc = db.rawQuery(sql, args);
		Object[] synevelCountNumbers;

		try {
			// The array is sized from the cursor's row count before iterating, so it holds exactly
			// one entry per row.
			synevelCountNumbers = new Object[mc.getCount()];

			int i = 0;
			while (mc.moveToNext()) {
				synevelCountNumbers[i] = ReplyDataAccess
						.readKeys(mc);
				i++;
			}
		} finally {
			mc.close();
		}
		return synevelCountNumbers;
	}

	@Override
	public Object[] getArrayFor(int minUploadPrio) throws Exception {
		String sql;

		// Only the sign of minUploadPrio chooses the query, so 5 and 1 give the same result.
		// Descending order puts the highest priority first, and among negatives -1 comes before
		// -5; the zero branch has no fixed order.
		if (minUploadPrio > 0) {
			sql = "SELECT synevelUID, countNo FROM ReplySynevel WHERE flag = 1 AND uploadPrio > 0 ORDER BY uploadPrio DESC";
		} else if (minUploadPrio < 0) {
			sql = "SELECT synevelUID, countNo FROM ReplySynevel WHERE flag = 1 AND uploadPrio < 0 ORDER BY uploadPrio DESC";
		} else {
			sql = "SELECT synevelUID, countNo FROM ReplySynevel WHERE flag = 1 AND uploadPrio = 0";
		}
		SQLiteDatabase db = this.tsDatabase;
		Cursor mc = db.rawQuery(sql, null);
		Object[] synevelCountNumbers;

		try {
			synevelCountNumbers = new Object[mc.getCount()];

			int i = 0;
			while (mc.moveToNext()) {
				synevelCountNumbers[i] = ReplyDataAccess
						.readKeys(mc);
				i++;
			}
		} finally {
			mc.close();
		}
		return synevelCountNumbers;
	}

	@Override
	public Object[] readArray(int minUploadPrio) throws Exception {
		SQLiteDatabase db = this.tsDatabase;
		String sql;
		// Same sign scheme as getArrayFor(), applied to containers through their chunk-0 rows.
		// Ties go to the oldest creationTimestamp first, and each result is a StringPair of
		// (containerName, namespace).
		if (minUploadPrio > 0) {
			sql = "SELECT containerName, namespace FROM DataContainer WHERE compressedDataChunkNum = 0 AND uploadPrio > 0 ORDER BY uploadPrio DESC, creationTimestamp ASC";
		} else if (minUploadPrio < 0) {
			sql = "SELECT containerName, namespace FROM DataContainer WHERE compressedDataChunkNum = 0 AND uploadPrio < 0 ORDER BY uploadPrio DESC, creationTimestamp ASC";
		} else {
			sql = "SELECT containerName, namespace FROM DataContainer WHERE compressedDataChunkNum = 0 AND uploadPrio = 0 ORDER BY creationTimestamp ASC";
		}

		Cursor c = db.rawQuery(sql, new String[0]);
		ArrayList<StringPair> keys = new ArrayList<StringPair>();

		try {
			while (c.moveToNext()) {
				String pool = c.getString(0);
				String key = c.getString(1);
				keys.add(new StringPair(pool, key));
			}
			return keys.toArray();
		} finally {
			c.close();
		}
	}

	

	@Override
	public ReplyDataAccess createRecord(ReplySet replySet)
			throws Exception {

		// The access object is keyed by messageId and messageCount, which become the row's
		// synevelUID and countNo.
		ReplyDataAccess replyDataAccess = new ReplyDataAccess(
				this.tsDatabase, replySet.messageId, replySet.messageCount);
		SQLiteDatabase db = replyDataAccess.db;

		replyDataAccess.synevel = new  IndexRecord(
				replySet);

		ContentValues values = new ContentValues();
		try {
			values.put("synevelUID", replyDataAccess.synevel.messageId);
			values.put("countNo", replyDataAccess.synevel.messageCount);
			values.put("questionNum", replyDataAccess.synevel.questionNum);
			// partNum is stored as previousQuestionNum, hostId as uploadPrio and flags as flag;
			// getArrayFor() and readArray() later sort on uploadPrio.
			values.put("previousQuestionNum",
					replyDataAccess.synevel.partNum);
			values.put("qCountNorm", replyDataAccess.synevel.questionCountN);
			values.put("qCountAbs", replyDataAccess.synevel.questionCountA);
			values.put("flag", replyDataAccess.synevel.flags);
			values.put("uploadPrio", replyDataAccess.synevel.hostId);
			values.put("compressedData",
					replyDataAccess.synevel.payload);
			// A second reply with the same (synevelUID, countNo) makes insertOrThrow throw.
			db.insertOrThrow("ReplySynevel", null, values);
		} finally {
			values.clear();
		}
		return replyDataAccess;
	}

	@Override
	public ReplyDataAccess getRecordById(int synevelUID) throws Exception {
		// Looks only at flag = 0 replies, while getArray(), getArrayFor() and size() look at flag
		// = 1. Returns null when the synevel has none.
		String sql = "SELECT * FROM ReplySynevel WHERE synevelUid= ? AND flag = 0";

		SQLiteDatabase db = this.tsDatabase;
		String[] args = new String[] { String.valueOf(synevelUID) };
		Cursor c = db.rawQuery(sql, args);
		ReplyDataAccess replyDataAccess = null;

		try {
			if (c.moveToFirst()) {
				// Index 1 is countNo because ReplySynevel is declared (synevelUID, countNo, ...).
				// With several flag = 0 rows for one synevel, the query has no ORDER BY, so which
				// row comes first is not fixed.
				int countNo = c.getInt(1);
				replyDataAccess = new ReplyDataAccess(db, synevelUID,
						countNo);
			}
		} finally {
			c.close();
		}
		return replyDataAccess;
	}

	@Override
	public ReplyDataAccess findRecord(Object keys) throws Exception {
		// Takes a key object as produced by getArray() or getArrayFor() and binds the reply access
		// to it.
		return new ReplyDataAccess(tsDatabase, keys);
	}

	@Override
	public void setRecordValue(int synevelUID, int countNo) throws Exception {
		SQLiteDatabase db = this.tsDatabase;
		String args[] = new String[] { String.valueOf(synevelUID),
				String.valueOf(countNo) };

		// Deletes the reply together with all its question rows for the same (synevelUID,
		// countNo).
		db.delete("ReplySynevel",
				"synevelUID = ? AND countNo = ?", args);
		// Deleting a pair that has no rows is not an error; both deletes simply affect nothing.
		db.delete("ReplyQuestion",
				"synevelUID = ? AND countNo = ?", args);
	}

	@Override
	public void openEntry(String entryPrefix) throws Exception {
		// tsHelper must already exist from openDatabases(). The three DAOs are rebuilt because the
		// restored handle replaces the one they were built on.
		this.tsDatabase = this.restoreDatabase(this.tsHelper, entryPrefix);
		this.dataContainerStore = new ErrorDao(tsDatabase);
		this.errorStore = new CustomIconStore(tsDatabase);
		this.globalVariableStore = new MasterdataUpdateDao(tsDatabase);
	}

	@Override
	public void renameEntry(String entryPrefix) throws Exception {
		// Copies the TS database file to the path given as entryPrefix.
		this.backupDatabase(this.tsHelper, entryPrefix);
	}

	@Override
	public void commitChanges() throws Exception {
		// ANALYZE refreshes SQLite's statistics, which the query planner uses to choose among the
		// masterdata indexes.
		mdDatabase.execSQL("ANALYZE");
	}

	@Override
	public int size() throws Exception {
		int maxRow = -1;

		// Counts the flag = 1 replies, the same set that getArrayFor() draws from.
		String sql = "SELECT COUNT(*) FROM ReplySynevel WHERE flag = 1";

		Cursor cursor = this.tsDatabase.rawQuery(sql, null);

		try {
			if (cursor.moveToFirst()) {
				maxRow = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		return maxRow;
	}

	@Override
	public void putRecord(int id, byte[] data) throws Exception {
		SQLiteDatabase db = this.tsDatabase;

		// Read-then-write upsert that takes null from readProperty as "absent". For example, the
		// first putRecord(7, a) inserts row 7, and a later putRecord(7, b) updates its value to b.
		byte[] recordData = ViewFactory.readProperty(db, id);

		if (recordData == null) {
			ContentValues values = new ContentValues();
			try {
				values.put("propertyId", id);
				values.put("value", data);
				db.insertOrThrow("Property", null, values);
			} finally {
				values.clear();
			}
		} else {
			ContentValues values = new ContentValues();
			try {
				values.put("value", data);
				db.update("Property", values, "propertyId = ?",
						new String[] { String.valueOf(id) });
			} finally {
				values.clear();
			}
		}
	}

	@Override
	public byte[] fetchRecord(int id) throws Exception {
		SQLiteDatabase db = this.tsDatabase;
		// Returns whatever readProperty gives for the id, the same read putRecord() uses to decide
		// between insert and update.
		return ViewFactory.readProperty(db, id);
	}

	@Override
	public CustomIconStore getInfo() {
		return this.errorStore;
	}

	@Override
	public void sync() throws Exception {
		// Begins the session transaction; compact() commits and ends it, while prepare() ends it
		// without marking success, which rolls it back.
		this.tsDatabase.beginTransaction();
	}

	@Override
	public void prepare() throws Exception {
		this.tsDatabase.endTransaction();
	}

	@Override
	public void flushAll() throws Exception {
		// Refreshes query-planner statistics for TS.db, as commitChanges() does for MD.db.
		this.tsDatabase.execSQL("ANALYZE");
	}

	@Override
	public void flushPending() throws Exception {
		// recover() empties the data tables and resets storage but keeps Property, Error and
		// CustomIcons, which are cleared here, so this leaves TS.db fully empty.
		this.recover();
		this.tsDatabase.execSQL("DELETE FROM Property");
		this.tsDatabase.execSQL("DELETE FROM Error");
		this.tsDatabase.execSQL("DELETE FROM CustomIcons");
	}

	@Override
	public void compact() throws Exception {
		// Without an open transaction, setTransactionSuccessful throws, and the exception is
		// rethrown. The finally block still calls endTransaction and then releaseMemory, which
		// frees SQLite caches.
		try {
			this.tsDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			throw e;
		} finally {
			this.tsDatabase.endTransaction();
			SQLiteDatabase.releaseMemory();
		}
	}



	@Override
	public void lockRecord(int synevelUID) throws Exception {
		SQLiteDatabase db = this.tsDatabase;

		String[] toDelete = new String[] { String.valueOf(synevelUID) };
		// Removes the synevel and every Question row that belongs to it.
		db.delete("Synevel", "synevelUID = ?", toDelete);
		db.delete("Question", "synevelUID = ?", toDelete);
	}

	@Override
	public void recover() throws Exception {
		// Clears every TS data table except Property, Error and CustomIcons, then all three MD
		// tables, and then resets the file side.
		SQLiteDatabase db = this.tsDatabase;

		db.execSQL("DELETE FROM ReplySynevel");
		db.execSQL("DELETE FROM ReplyQuestion");
		db = this.tsDatabase;
		db.execSQL("DELETE FROM Synevel");
		db.execSQL("DELETE FROM Question");
		db = this.tsDatabase;
		db.execSQL("DELETE FROM GlobalVariable");
		db.execSQL("DELETE FROM LocalVariable");
		this.tsDatabase.execSQL("DELETE FROM DataContainer");
		this.tsDatabase.execSQL("DELETE FROM MasterdataClientUpdate");

		db = this.mdDatabase;
		db.execSQL("DELETE FROM Masterdata");
		db.execSQL("DELETE FROM MasterdataAck");
		db.execSQL("DELETE FROM MasterdataInfo");

		// Mode 0 is MODE_PRIVATE. commit() writes synchronously, so the key is gone before storage
		// is set up again below.
		SharedPreferences externalStoragePref = context
				.getSharedPreferences("SharedPreferenceExternalStorage", 0);
		if (externalStoragePref
				.contains("KeyExternalStorage")) {
			SharedPreferences.Editor editor = externalStoragePref.edit();
			editor.remove("KeyExternalStorage");
			editor.commit();
		}

		clearLegacyFolders();

		// Each existing store resets itself; initStorage() then keeps the sandbox and document
		// stores and creates a new web app store.
		if (this.sdCardStore != null) {
			this.sdCardStore.open();
		}
		if (this.filesDirStore != null) {
			this.filesDirStore.initialize();
		}
		if (this.dataStore != null) {
			this.dataStore.flush();
		}

		initStorage();
	}

	@Override
    public boolean isOpen() {
        return false;
    }
	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	/**
	 * Returns the number of bytes used by the files in <folder> and its subfolders.
	 * Returns 0 if <folder> is not a directory.
	 * @param folder path of folder to iterate through
	 * @return number of bytes used or 0 if folder is not a directory
	 */
	public final int directorySize(String folder) {
		File dir = new File(folder);
		int size = 0;

		if (dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				if (file.isDirectory()) {
					size += directorySize(file.getAbsolutePath());
				} else {
					// Each file's length is clamped to Integer.MAX_VALUE before it is added to the
					// total.
					size += (int) Math.min(file.length(), Integer.MAX_VALUE);
				}
			}
		}

		return size;
	}

	/**
	 * Checks the available disk space for <path>.
	 * @param path Location for that the check should happen
	 * @return the available disk space, capped at Integer.MAX_VALUE, or 0 if none is available
	 */
	public final int availableSpace(String path) {
		StatFs stat = new StatFs(path);

		long blockSize = 0;
		long availableBlocks = 0;
		// The long getters exist from API 18; older devices use the int versions. For example,
		// 1000 free blocks of 4096 bytes give 4,096,000.
		if (Build.VERSION.SDK_INT >= 18) {
			availableBlocks = stat.getAvailableBlocksLong();
		} else {
			availableBlocks = stat.getAvailableBlocks();
		}
		if (Build.VERSION.SDK_INT >= 18) {
			blockSize = stat.getBlockSizeLong();
		} else {
			blockSize = stat.getBlockSize();
		}
		long size = availableBlocks * blockSize;
		// A size of 0 or less becomes 0, and anything above Integer.MAX_VALUE is capped.
		int available = size > 0L ? (int) Math.min(size, Integer.MAX_VALUE) : 0;

		return available;
	}

	/**
	 * Observes available disk space and used space in the internal and the
	 * package-specific private external files folder and sets internal variables accordingly.
	 */
	@Override
	public void rollback() throws Exception {
		// Internal space is always measured. If anything in the external branch throws, both
		// external figures stay 0.
		int internalAvailableContent = availableSpace(ViewFactory
				.getInternalFilesDir(context).getAbsolutePath());
		int internalSize = directorySize(ViewFactory.getInternalFilesDir(
				context).getAbsolutePath());
		
		int externalAvailableContent = 0;
		int externalSize = 0;
		try {
			int externalAvailable = availableSpace(StorageUtil
					.getExternalFilesDir(context).getAbsolutePath());
			externalSize = directorySize(StorageUtil
					.getExternalFilesDir(context).getAbsolutePath());
			externalAvailableContent = externalAvailable;
		} catch (Exception e) {
			// external storage not available
			externalSize = 0;
		}

		// For example, with 500,000,000 bytes free internally and no external storage,
		// minFreeSpace is 0 and maxFreeSpace is 500,000,000.
		minFreeSpace = Math.min(internalAvailableContent,
				externalAvailableContent);
		maxFreeSpace = Math.max(internalAvailableContent,
				externalAvailableContent);
		totalFreeSpace = internalSize + externalSize;

		
	}

	@Override
	public DataContainerStore openChannel(String entryPrefix) throws Exception {
		DataContainerStore variableStore = new DataContainerStore(
				this.tsDatabase, entryPrefix);
		return variableStore;
	}

	@Override
	public VariableDao lookupEntry(String entryPrefix) throws Exception {
		VariableDao store = new VariableDao(tsDatabase, entryPrefix);
		return store;
	}

	@Override
	public VariableDao getEntryById(int namespaceNumber) throws Exception {
		VariableDao store = new VariableDao(tsDatabase, namespaceNumber);
		return store;
	}

	public final void initStorage() {
		// Legacy external folders are cleared only when StorageUtil reports the first external
		// check.
		if (StorageUtil.isFirstExternalCheck(context)) {
			clearLegacyFolders();

		}

		try {
			if (sdCardStore == null) {
				this.sdCardStore = new SandboxStorage(context);
			}
		
		

			// The stored external-storage flag picks the web app store's root: the external files
			// folder when set, otherwise the internal one.
			File storageFolder = StorageUtil
				.getExternalStorageFlag(context) ? StorageUtil
				.getExternalFilesDir(context) : ViewFactory
				.getInternalFilesDir(context);

			// The document store is created only once and always lives under
			// context.getFilesDir(), whatever the flag says.
			if (filesDirStore == null) {
				this.filesDirStore = new DocumentStorage(context, context.getFilesDir(), timeProvider);
			}

			// Unlike the other two stores, this one is recreated on every call, so recover()
			// always gets a store on the current root.
			dataStore = new WebAppStorage(context, storageFolder);
		} catch (Exception e) {
			// On failure all three stores are nulled, so callers see no store rather than a partly
			// built set.
			filesDirStore = null;
			dataStore = null;
			this.sdCardStore = null;
			throw new RuntimeException(StringUtils2.wrapError(e,
					StringUtils2
							.format("DocumentDataaccess / WebappsDataaccces could not be initialized: ")));
		}
	}

	/**
	 * Deletes folders /webapps and /docdata in the package-specific private external folder.
	 * Only operates if that folder really belongs to the current application to prevent
	 * data harm.
	 */
	public final void clearLegacyFolders() {
		try {
			File externalFolder = StorageUtil.getExternalFilesDir(context);
			if (externalFolder != null
					&& externalFolder.getAbsolutePath().contains(
							context.getPackageName())) {
				// Any exception is swallowed, so one folder may be emptied and the other left
				// untouched.
				FileUtils.deleteContents(new File(externalFolder, "docdata"));
				FileUtils.deleteContents(new File(externalFolder, "webapps"));
			}
		} catch (Exception e) {
			// cleanup is best effort
		}
	}

	/**
	 * Takes the database file for the helper and copies this file to filename.
	 * 
	 * @param helper helper specifies the database to copy and its properties
	 * @param filename filename for backup-file
	 */
	public final void backupDatabase(DatabaseHelper helper, String filename)
			throws Exception {
		// The source file is found the same way restoreDatabase() finds its target, from the
		// helper's sdir + dbName.
		File from = new DatabaseContextWrapper(context)
				.getDatabasePath(helper.sdir + helper.dbName);
		File dbBackupFile = new File(filename);
		// Missing parent folders of the backup path are created before copying.
		dbBackupFile.getParentFile().mkdirs();
		FileCopier.copyFile(from, dbBackupFile);
		Log.i(helper.TAG, "Database backup successful: " + dbBackupFile);
	}

	/**
	 * Takes backup-file specified by filename and replaces the existing database-file by them.
	 * @param helper helper specifies hte database to replace and its properties
	 * @param filename filename of backup-file
	 */
	public final SQLiteDatabase restoreDatabase(DatabaseHelper helper, String filename)
			throws Exception {
		File dbCurrentFile = new DatabaseContextWrapper(context)
				.getDatabasePath(helper.sdir + helper.dbName);
		File dbBackupFile = new File(filename);
		dbCurrentFile.getParentFile().mkdirs();
		// The session's transaction (sync() to compact()) is ended before the helper closes and
		// begun again on the reopened handle, as vacuum does.
		SQLiteDatabase db = helper.getWritableDatabase();
		boolean inTransaction = db.inTransaction();
		if (inTransaction) {
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		// Closing before the copy keeps the file from being overwritten under an open handle;
		// getWritableDatabase() then opens the restored file.
		helper.close();
		FileCopier.copyFile(dbBackupFile, dbCurrentFile);
		Log.i(helper.TAG, "Database restore successful: " + dbBackupFile);

		db = helper.getWritableDatabase();
		if (inTransaction) {
			db.beginTransaction();
		}
		// Callers must store this new handle and rebuild anything bound to the old one, as
		// openEntry() and removeName() do.
		return db;
	}

	@Override
	public void deleteRecord(int nextId) throws Exception {
		// LocalVariable.namespace has INTEGER affinity, so the text argument is compared as a
		// number and namespace 5 matches "5".
		this.tsDatabase.delete("LocalVariable", "namespace=?",
				new String[] { String.valueOf(nextId) });
	}

	@Override 
	public int getRecordVersion() throws Exception {
		// Counts containers, not chunks, by looking only at each container's chunk-0 row.
		String sql = "SELECT COUNT(*) FROM DataContainer WHERE compressedDataChunkNum = 0";
		Cursor cursor = this.tsDatabase.rawQuery(sql, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		
		} finally {
			cursor.close();
		}
	}

	@Override
	public MasterdataUpdateDao getStats() {
		return this.globalVariableStore;
	}

	@Override
	public SourceInfo createCursor() {
		return this.sdCardStore;
	}

	@Override
	public CacheStore getState() {
		return this.filesDirStore;
	}

	@Override
	public Session openSession() {
		return this.dataContainerStore;
	}

	@Override
	public Channel getIterator() {
		return this.dataStore;
	}

	@Override
	public int getCount() {
		return this.maxFreeSpace;
	}

	@Override
	public int getCapacity() {
		return this.minFreeSpace;
	}

	@Override
	public RecordView getSessionView() {
		return this.settings;
	}

	@Override
	public MasterdataDao getLocks() {
		return this.masterdataStore;
	}
}
