/*
 * Defines and opens two SQLite databases: TS.db for synevels, replies, questions, properties,
 * variables, data containers, errors and custom icons, and MD.db for masterdata and its indexes.
 * The constructor only records table definitions. initialize() opens both databases, builds the
 * table access objects over them and sets up the file storage objects, so other methods need it to
 * have run first. Many methods either return those objects or construct DAOs over tsDatabase,
 * while others query or insert directly. close() begins a transaction on tsDatabase, open()
 * commits and ends it, and clear() ends any open one before closing both helpers.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.cache.store.CacheStore;
import app.cache.store.Channel;
import app.cache.store.SourceInfo;
import app.camera3.ResultMarker;
import app.database.DbDescriptor;
import app.files.FileUtils;
import app.files.StorageUtil;
import app.synevel.data.Synevel;
import app.synevel.data.ReplySet;
import app.core.client.engine.service.store.synevel.data.records.HeaderRecord;
import app.core.client.engine.service.store.synevel.data.records.SizedRecord;
import app.session.engine.RequestConfig;
import app.session.engine.StartupDelegate;
import app.session.engine.StartupHost;
import app.storage.codec.Codec;
import app.storage.events.Sink;
import app.store.KeyedRecord;
import app.store.RecordCache;
import app.store.RecordInfo;
import app.store.RecordMeta;
import image.header.StringUtils2;
import app.util.ByteUtils;
import image.header.view.ViewFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SqliteDataStore extends RecordCache implements RecordMeta
{
	public final Context context;
	/**
	 * Filled from the constructor's experiment parameter and later passed to DocumentStorage in
	 * initialize().
	 */
	public ResultMarker settings = null;
	public StartupHost listener = null;
	
	/**
	 * Both connections stay null until initialize() runs.
	 */
	public SQLiteDatabase tsDatabase = null;
	public SQLiteDatabase mdDatabase = null;
	
	public DatabaseHelper tsHelper = null;
	public DatabaseHelper mdHelper = null;
	
	/**
	 * Fixed to "data_V15". It is passed to both helpers and put in front of the name in
	 * getDatabasePath.
	 */
	public final String dbNamePrefix;

	/**
	 * Each list is handed to the DatabaseHelper for its database file in initialize().
	 */
	public final List<DbDescriptor> tsTableDefinitions, mdTableDefinitions;
	
	//access objects
	public CustomIconTable customIconTable = null;
	/**
	 * All access objects are null until initialize(), and the accessor methods below return them
	 * as they are.
	 */
	public DatabaseHandle2 variableTable = null;
	public ErrorStore contentTable = null;
	public CacheStore webappsDataAccess = null;
	public Channel fileDataAccess = null;
	public MasterdataAckMigration masterdataTable = null;
	public SourceInfo documentDataAccess = null;
	
	public SqliteDataStore(final Context context, final RequestConfig settings, final Codec staticCache, final StartupHost listener, final ResultMarker experiment)
	{
		// staticCache goes only to the RecordCache superclass; the RequestConfig parameter is not
		// read in this constructor.
		super(staticCache);
		
		this.context = context;
		
		this.settings = experiment;
		
		this.listener = listener;
		this.dbNamePrefix = "data_V15";
		
		tsTableDefinitions = new ArrayList<>();
		
		{
			final HashMap<String, String[]> columnInIndex =new HashMap<>();

			// The chunk number is part of the key, so one container in one namespace can span
			// several rows, one per chunk.
			tsTableDefinitions.add(
					new DbDescriptor(
							"DataContainer",
							"CREATE TABLE IF NOT EXISTS DataContainer (containerName TEXT, namespace TEXT, uploadPrio INTEGER, creationTimestamp INTEGER, compressedData BLOB, compressedDataChunkNum INTEGER, PRIMARY KEY(containerName, namespace, compressedDataChunkNum))"));
			// errMsgHash is part of the key, so two errors with the same code, synevel and time
			// but different messages are kept as separate rows.
			tsTableDefinitions.add(//error message log
					new DbDescriptor(
							"Error",
							"CREATE TABLE IF NOT EXISTS Error (errCode INTEGER, errSeverity INTEGER, errSynevelID INTEGER, errTime INTEGER, errMsg TEXT, errMsgHash INTEGER, errData BLOB, PRIMARY KEY(errCode, errSynevelID, errTime, errMsgHash))"));
			// namespace is TEXT here but INTEGER in LocalVariable, which matches listKeys reading
			// strings and listIds reading ints.
			tsTableDefinitions.add(//global variables
					new DbDescriptor(
							"GlobalVariable",
							"CREATE TABLE IF NOT EXISTS GlobalVariable (variableName TEXT, namespace TEXT, data BLOB, dataChunkNum INTEGER, PRIMARY KEY(variableName, namespace, dataChunkNum))"));
			tsTableDefinitions.add(//local variables
					new DbDescriptor(
							"LocalVariable",
							"CREATE TABLE IF NOT EXISTS LocalVariable (variableName TEXT, namespace INTEGER, data BLOB, dataChunkNum INTEGER, PRIMARY KEY(variableName, namespace, dataChunkNum))"));
		}
		// Keyed by synevelUID alone, so insertSynevel() throws for a UID that is already stored.
		tsTableDefinitions.add(
				new DbDescriptor(
						"Synevel",
						"CREATE TABLE IF NOT EXISTS Synevel (synevelUID INTEGER PRIMARY KEY, synevelCount INTEGER, filterValue BLOB, flag INTEGER, compressedData BLOB, ackTimestamp INTEGER)"));
		// Keyed by (synevelUID, questionNum, dataChunkNum), so one question's data can be split
		// across chunk rows.
		tsTableDefinitions.add(//questions
				new DbDescriptor(
						"Question",
						"CREATE TABLE IF NOT EXISTS Question (synevelUID INTEGER, questionNum INTEGER, numAnswers INTEGER, data BLOB, dataChunkNum INTEGER, compressedData BLOB, PRIMARY KEY(synevelUID, questionNum, dataChunkNum))"));
		tsTableDefinitions.add(//settings
				new DbDescriptor(
						"Property",
						"CREATE TABLE IF NOT EXISTS Property (propertyId INTEGER PRIMARY KEY, value BLOB)"));
		// Rows are written by getItem and read back by listFiles, which relies on synevelUID and
		// countNo being the first two columns.
		tsTableDefinitions.add(
				new DbDescriptor(
						"ReplySynevel",
						"CREATE TABLE IF NOT EXISTS ReplySynevel (synevelUID INTEGER, countNo INTEGER, questionNum INTEGER, previousQuestionNum INTEGER, qCountNorm INTEGER, qCountAbs INTEGER, flag INTEGER, uploadPrio INTEGER, compressedData BLOB, PRIMARY KEY(synevelUID, countNo))"));
		// parameterValues is part of the key, so the same question in one reply can have one row
		// set per parameter string, further split by chunk.
		tsTableDefinitions.add(
				new DbDescriptor(
						"ReplyQuestion",
						"CREATE TABLE IF NOT EXISTS ReplyQuestion (synevelUID INTEGER, countNo INTEGER,  questionNum INTEGER, parameterValues TEXT, qCountNorm INTEGER, numItems INTEGER, data BLOB, dataChunkNum INTEGER, invalidationMask BLOB, compressedData BLOB, PRIMARY KEY(synevelUID, countNo, questionNum, parameterValues, dataChunkNum))"));
		// Must agree with the column constants in CustomIconTable, which uses this table through
		// customIconTable.
		tsTableDefinitions.add(
				new DbDescriptor(
						"CustomIcons",
						"CREATE TABLE IF NOT EXISTS CustomIcons (customIconID INTEGER PRIMARY KEY, value BLOB)"));
		// The key names changeTime while the column is declared changetime; SQLite resolves column
		// names case-insensitively, so both refer to the same column.
		tsTableDefinitions.add(
				new DbDescriptor(
						"MasterdataClientUpdate",
						"CREATE TABLE IF NOT EXISTS MasterdataClientUpdate (poolId INTEGER, key TEXT, changetime INTEGER, data BLOB, dataChunkNum INTEGER, totalNumDataChunks INTEGER, PRIMARY KEY(poolId, key, changeTime, dataChunkNum))"));

		mdTableDefinitions = new ArrayList<>();
		
		{
			// Keyed by (key, poolid, dataChunkNum); poolid matches the poolId column because
			// SQLite column names are case-insensitive.
			final DbDescriptor masterdata = new DbDescriptor(
					"Masterdata",
					"CREATE TABLE IF NOT EXISTS Masterdata (poolId INTEGER, poolGroup TEXT, key TEXT, filter1 TEXT, filter2 TEXT, filter3 TEXT, filter4 INTEGER, filter5 INTEGER, filter6 INTEGER, description TEXT, encryptionAlgorithm INTEGER, encryptionIV BLOB, encryptionHMAC BLOB, data BLOB, dataChunkNum INTEGER, totalNumDataChunks INTEGER, PRIMARY KEY(key, poolid, dataChunkNum))");
			// Each of the seven index statements leads with poolId, then one grouping or filter
			// column, then dataChunkNum.
			masterdata.addFile("CREATE INDEX IF NOT EXISTS MasterdataGroup ON Masterdata (poolId, poolGroup, dataChunkNum)");
			masterdata.addFile("CREATE INDEX IF NOT EXISTS MasterdataF1 ON Masterdata (poolId, filter1, dataChunkNum)");
			masterdata.addFile("CREATE INDEX IF NOT EXISTS MasterdataF2 ON Masterdata (poolId, filter2, dataChunkNum)");
			masterdata.addFile("CREATE INDEX IF NOT EXISTS MasterdataF3 ON Masterdata (poolId, filter3, dataChunkNum)");
			masterdata.addFile("CREATE INDEX IF NOT EXISTS MasterdataF4 ON Masterdata (poolId, filter4, dataChunkNum)");
			masterdata.addFile("CREATE INDEX IF NOT EXISTS MasterdataF5 ON Masterdata (poolId, filter5, dataChunkNum)");
			masterdata.addFile("CREATE INDEX IF NOT EXISTS MasterdataF6 ON Masterdata (poolId, filter6, dataChunkNum)");
			mdTableDefinitions.add(masterdata);
			// Holds one row per (poolId, poolGroup) pair.
			mdTableDefinitions.add(new DbDescriptor(
					"MasterdataAck",
					"CREATE TABLE IF NOT EXISTS MasterdataAck (poolId INTEGER, poolGroup TEXT, oldTimestamp INTEGER, newTimestamp INTEGER, needsAck INTEGER, PRIMARY KEY(poolId, poolGroup))"));
			mdTableDefinitions.add(
					new DbDescriptor(
							"MasterdataInfo",
							"CREATE TABLE IF NOT EXISTS MasterdataInfo (infoId INTEGER, value TEXT, PRIMARY KEY(infoId))"));
		}
	}
	
	/**
	 * Returns the UIDs of matching synevels in cursor order. For example, with stored filters A,
	 * empty and B and a query of A, the result holds the first two UIDs. An empty query returns
	 * every UID.
	 */
	@Override
	public int[] parseIds(final byte[] queryFilter) throws Exception
	{
		final Cursor cursor = tsDatabase.rawQuery(
				"SELECT synevelUID, filterValue FROM Synevel",
				null);

		final List<Integer>result=new ArrayList<>();
		// Evaluated once, so the per-row branch only reads the filter blob when a real filter is
		// given.
		final boolean selectAll = ByteUtils.isEmpty(queryFilter);
		try
		{
			while(cursor.moveToNext())
			{
				//an empty filter selects every synevel
				if(selectAll)
				{
					result.add(cursor.getInt(0));
				}
				else
				{
					//movelets without a filter value or with a matching one
					final byte[] filterValue = cursor.getBlob(1);
					if(ByteUtils.isEmpty(filterValue) ||
							ByteUtils.equalBytes(
								filterValue,
								queryFilter))
					{
						result.add(cursor.getInt(0));
					}
				}
			}
		}finally
		{
			cursor.close();
		}
		final int[] resultArray = new int[result.size()];
		for(int i = 0; i < result.size(); i++)
			resultArray[i] = result.get(i).intValue();
		return resultArray;
	}
	
	/**
	 * Upserts one Property row. Because propertyId is the primary key, insertOrThrow would fail on
	 * a second insert, so the existing value is checked first. put(3, x) inserts, and a later
	 * put(3, y) updates that row.
	 */
	@Override
	public void onPut(final int key,final byte[] value) throws Exception
	{
		final SQLiteDatabase database = tsDatabase;
		//insert if no value is stored yet, update otherwise
		if(ViewFactory.readProperty(database, key) == null)
		{
			final ContentValues values = new ContentValues();
			try
			{
				//insert new value
				values.put("propertyId", Integer.valueOf(key));
				values.put("value", value);
				database.insertOrThrow(//
						"Property",
						null,
						values);
			}
			finally
			{
				values.clear();
			}
		}
		else
		{
			final ContentValues values = new ContentValues();
			try
			{
				//update existing value
				values.put("value", value);
				database.update(//
						"Property",
						values,
						"propertyId = ?",
						new String[] { String.valueOf(key) });
			}
			finally
			{
				values.clear();
			}
		}
	}
	
	/**
	 * Marks the current transaction successful and ends it.
	 * 
	 * @throws Exception 
	 */
	@Override
	public void open() throws Exception
	{
		try
		{
			// Needs a transaction already begun on this thread by close(); otherwise Android
			// throws here.
			tsDatabase.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			// Runs even when marking fails. In that case endTransaction rolls the writes back
			// instead of committing them.
			tsDatabase.endTransaction();
			SQLiteDatabase.releaseMemory();
		}
	}
	
	/**
	 * Begins a transaction on the main database.
	 * 
	 * @throws Exception 
	 */
	@Override
	public void close() throws Exception
	{
		// Each call must be matched by open() on the same thread, and writes through tsDatabase in
		// between belong to this transaction.
		tsDatabase.beginTransaction();
	}
	
	public Object getDatabasePath(final String dbName) throws Exception
	{
		// Resolves inside the app's database directory, for example "TS.db" becomes
		// "data_V15TS.db".
		final File dbPath = context.getDatabasePath(dbNamePrefix+dbName);
		return dbPath;
	}
	
	public void initialize()
	{
		{
			// TS.db is opened first because the three access objects below are built over its
			// connection.
			tsHelper = new DatabaseHelper(context, dbNamePrefix, "TS.db", tsTableDefinitions, 15);
	    	final SQLiteDatabase module = tsHelper.getWritableDatabase();
	    	tsDatabase = module;
	    	
	    	contentTable = new ErrorStore(//
	    			tsDatabase);
	    	customIconTable = new CustomIconTable(//
	    			tsDatabase);
	    	variableTable = new DatabaseHandle2(//
	    			tsDatabase);
		}
		{
			mdHelper = new DatabaseHelper(context, dbNamePrefix, "MD.db", mdTableDefinitions, 15);
			final SQLiteDatabase md = mdHelper.getWritableDatabase();
			mdDatabase = md;
			// Makes LIKE comparisons case-sensitive on this connection only, so masterdata queries
			// distinguish letter case.
			md.execSQL("PRAGMA case_sensitive_like = true");
			
			masterdataTable=new MasterdataAckMigration(md);
		}
		
		// The cleanup runs only when isFirstExternalCheck reports true. Deletion is limited to a
		// root whose path contains the package name. Failures are swallowed so they cannot stop
		// initialization.
		if(StorageUtil.isFirstExternalCheck(context))
		{
			//clear cached document and webapp data in the app's external directory
			try
			{
				final File oldCacheRoot = StorageUtil.getExternalFilesDir(context);
				if(oldCacheRoot!=null && oldCacheRoot.getAbsolutePath().contains(context.getPackageName()))
				{
					FileUtils.deleteContents(new File(oldCacheRoot, "docdata"));
					FileUtils.deleteContents(new File(oldCacheRoot, "webapps"));
				}
			}catch(final Exception e){}
		}
		try
		{
			// Document and webapp storage are created only when still null, so a repeated
			// initialize() keeps them, while fileDataAccess is replaced on every call.
			if(documentDataAccess == null)
			{
				documentDataAccess = new SandboxDirectory(
						context);
			}
			// The external storage flag chooses between the external files directory and the
			// internal one for WebAppStorage.
			final File fileRoot =
				StorageUtil.getExternalStorageFlag(context) ?
					StorageUtil.getExternalFilesDir(
						context) :
					ViewFactory.getInternalFilesDir(
						context);
			if(webappsDataAccess == null)
			{
				// DocumentStorage always gets the internal getFilesDir(), whatever the storage
				// flag says.
				webappsDataAccess = new DocumentStorage(//
						context,
						context.getFilesDir(),
						settings);
			}
			fileDataAccess = new WebAppStorage(//
					context,
					fileRoot);
		}
		catch(final Exception e)
		{
			// All three storage references are reset before rethrowing, while both databases
			// opened above stay open.
			webappsDataAccess = null;
			fileDataAccess = null;
			documentDataAccess = null;
			throw new RuntimeException(StringUtils2.appendMessage(
					e,
					StringUtils2.builder("DocumentDataaccess / WebappsDataaccces"
							+ " could not be initialized: ")));
		}
		// The casts require listener to be a StartupDelegate and the storage to be a Sink,
		// otherwise a ClassCastException is thrown.
		if((webappsDataAccess != null) && (listener != null))
			((StartupDelegate)listener).rememberIndexes(
					(Sink)webappsDataAccess,new int[]{
					5});
	}
	
	@Override
	public void clear()
	{
		final SQLiteDatabase tsModule = tsDatabase;
		if((tsModule != null) && (tsHelper != null))
		{
			try
			{
				// Ends a transaction left open by close(); the exception raised when none is open
				// is ignored.
				tsModule.endTransaction();
			} catch(final Exception ignored){}
			tsHelper.close();
		}
		if((mdDatabase!=null)&&(mdHelper!=null))
			mdHelper.close();
		
		final CacheStore webAppStorage = webappsDataAccess;
		if(webAppStorage!=null)
		{
			// The cast lies outside the try, so a storage object that is not a DocumentStorage
			// throws here. The catch only covers a receiver that is not registered.
			final DocumentStorage documentStorage = (DocumentStorage) webAppStorage;
			try
			{
				documentStorage.context.unregisterReceiver(documentStorage.mediaReceiver);
			}
			catch(final Exception e){}
		}
	}
	
	@Override
	public ReplySynevelReader[] listFiles() throws Exception
	{
		final SQLiteDatabase database = tsDatabase;
		
		final Cursor c = database.rawQuery(
				"SELECT * FROM ReplySynevel",
				null);
		try
		{
			final ReplySynevelReader[] result;
			int no = 0;
			// The array is sized from getCount. Columns 0 and 1 are synevelUID and countNo because
			// SELECT * follows the declared column order.
			result = new ReplySynevelReader[c.getCount()];
			
			while(c.moveToNext())
			{
				final int uid = c.getInt(0);
				final int messageNum = c.getInt(1);
				// Each reader shares tsDatabase and is keyed by synevelUID and countNo. A table
				// with no rows yields an empty array.
				result[no++]=new ReplySynevelReader(
						database,
						uid, messageNum);
			}
			
			return result;
		}finally{
			c.close();
		}
	}
	
	@Override
	public DatabaseHandle openNamed(final String externPath)
		throws Exception
	{
		// Produces the same kind of handle as openFile, with the path used as its namespace.
		return new DatabaseHandle(tsDatabase, externPath);
	}
	
	@Override
	public VariableDao findFile(final String externPath)
		throws Exception
	{
		// findNamed builds the same object from the same arguments.
		return new VariableDao(tsDatabase, externPath);
	}
	
	@Override
	public VariableDao getFileById(final int synevelUid)
		throws Exception
	{
		// findById builds the same object from the same arguments.
		return new VariableDao(tsDatabase, synevelUid);
	}
	
	@Override
	public RecordInfo getRecordInfo(final int synevelUid)
		throws Exception
	{
		final SQLiteDatabase database = tsDatabase;
		
		final Cursor c = database.rawQuery(
				"SELECT * FROM Synevel WHERE synevelUID = ?",
				new String[] { String.valueOf(synevelUid) });
		try
		{
			// The column indexes follow the Synevel declaration order. The flag is read as a short
			// and narrowed to a byte. When no row exists, the method returns null.
			SizedRecord synevelBinary;
			if(c.moveToFirst())
			{
				final short synevelCount = c.getShort(1);
				synevelBinary = new SizedRecord(
						synevelUid,
						synevelCount,
						c.getBlob(2),
						(byte)c.getShort(3),
						c.getBlob(4),
						c.getLong(5));
			}
			else
				synevelBinary = null;
			// The adapter shares tsDatabase with this store.
			return synevelBinary == null ?
					null :
					new DataStoreAdapter(database, synevelBinary);
		}finally
		{
			c.close();
		}
	}
	
	@Override
	public VariableDao findById(final int id) throws Exception
	{
		return new VariableDao(tsDatabase, id);
	}
	
	@Override
	public VariableDao findNamed(final String externPath) throws Exception
	{
		return new VariableDao(tsDatabase, externPath);
	}
	
	@Override
	public MasterdataAckMigration getHeader() {
		// Each accessor from here returns the object created in initialize(), or null before it
		// has run.
		return masterdataTable;
	}

	@Override
	public DatabaseHandle2 getRegistry() {
		return variableTable;
	}
	
	@Override
	public CacheStore getKeys() {
		return webappsDataAccess;
	}
	
	@Override
	public KeyedRecord readNext() throws Exception {
		// Returns the ErrorStore itself; nothing is read or advanced.
		return contentTable;
	}
	
	@Override
	public RecordMeta getMeta() {
		// Returns this store, because the class implements RecordMeta itself.
		return this;
	}
	
	@Override
	public Channel getStatus() {
		return fileDataAccess;
	}
	
	@Override
	public CustomIconTable getStats() {
		return customIconTable;
	}
	
	@Override
	public SourceInfo getCounters() {
		return documentDataAccess;
	}
	
	@Override
	public byte[] load(int propertyId)throws Exception {
		final SQLiteDatabase database = tsDatabase;
		
		// A missing property comes back as null, the same case onPut tests to choose insert over
		// update.
		final byte[] propertyValue =
				ViewFactory.readProperty(database, propertyId);
		
		return propertyValue;
	}
	
	@Override
	public RecordInfo getInfo(final Synevel responseSynevel)
			throws Exception
		{
			final SQLiteDatabase database = tsDatabase;
			
			final ContentValues values = new ContentValues();
			try
			{
				// muid becomes the key, checksum becomes the filterValue that parseIds compares,
				// and seed is stored as ackTimestamp.
				values.put("synevelUID", Integer.valueOf(responseSynevel.muid));
				values.put("synevelCount", Integer.valueOf(responseSynevel.moveCount));
				values.put("filterValue", responseSynevel.checksum);
				values.put("flag", Byte.valueOf(responseSynevel.flags));
				values.put("compressedData", responseSynevel.serialized);
				values.put("ackTimestamp", Long.valueOf(responseSynevel.seed));
				// The primary key is synevelUID, so a duplicate throws here and no adapter is
				// returned.
				database.insertOrThrow(//
						"Synevel",
						null,
						values);
			}
			finally
			{
				values.clear();
			}
			return new DataStoreAdapter(database, responseSynevel);
		}
		
		@Override
		public ReplySynevelReader getItem(final ReplySet messageSet)
			throws Exception
		{
			// Inserts the reply header row built from messageSet. A second insert with the same
			// (synevelUID, countNo) throws.
			final ReplySynevelReader repliesFileWrite = new ReplySynevelReader(tsDatabase, messageSet.messageId, messageSet.messageCount);
			// The header is set before the insert. If insertOrThrow fails, the reader is not
			// returned.
			repliesFileWrite.reply=new HeaderRecord(messageSet);
			
			final ContentValues values = new ContentValues();
			try
			{
				values.put("synevelUID", Integer.valueOf(repliesFileWrite.reply.messageId));
				values.put("countNo", Integer.valueOf(repliesFileWrite.reply.messageCount));
				values.put("questionNum", Short.valueOf(repliesFileWrite.reply.questionNumber));
				// pageNumber goes into previousQuestionNum and partCount into uploadPrio.
				values.put("previousQuestionNum", Short.valueOf(repliesFileWrite.reply.pageNumber));
				values.put("qCountNorm", Short.valueOf(repliesFileWrite.reply.questionTotal));
				values.put("qCountAbs", Short.valueOf(repliesFileWrite.reply.questionAnswered));
				values.put("flag", Byte.valueOf(repliesFileWrite.reply.flag));
				values.put("uploadPrio", Short.valueOf(repliesFileWrite.reply.partCount));
				values.put("compressedData", repliesFileWrite.reply.keyBytes);
				repliesFileWrite.database.insertOrThrow(//
						"ReplySynevel",
						null,
						values);
			}
			finally
			{
				values.clear();
			}
			
			return repliesFileWrite;
		}
		
		@Override
		public int[] listIds() throws Exception
		{
			// Integer namespaces of LocalVariable, one per distinct value. The array is sized by
			// getCount, so an empty table gives a zero-length array.
			final Cursor c = tsDatabase.rawQuery("SELECT DISTINCT(namespace) FROM LocalVariable", null);
			try
			{
				final int[] result = new int[c.getCount()];
				
				int no = 0;
				while(c.moveToNext())
					result[no++]= c.getInt(0);
				
				return result;
			}
			finally
			{
				c.close();
			}
		}
		
		@Override
		public String[] listNames() throws Exception
		{
			// DataContainer namespaces are read as strings, one entry per distinct value.
			final Cursor c = tsDatabase.rawQuery("SELECT DISTINCT(namespace) FROM DataContainer", null);
			final List<String> recomendationStudien = new ArrayList<>();
			try
			{
				while(c.moveToNext())
					recomendationStudien.add(
							c.getString(0));
				
				return recomendationStudien.toArray(new String[0]);
			}
			finally
			{
				c.close();
			}
		}
		
		@Override
		public String[] listKeys() throws Exception
		{
			// Same as listNames but over GlobalVariable, whose namespace column is TEXT.
			final Cursor c = tsDatabase.rawQuery("SELECT DISTINCT(namespace) FROM GlobalVariable", null);
			final List<String> recomendationStudien = new ArrayList<>();
			try
			{
				while(c.moveToNext())
					recomendationStudien.add(
							c.getString(0));
				
				return recomendationStudien.toArray(new String[0]);
			}
			finally
			{
				c.close();
			}
		}
	
	@Override
	public DatabaseHandle openFile(final String externPath)
		throws Exception
	{
		// Produces the same kind of handle as openNamed.
		return new DatabaseHandle(tsDatabase, externPath);
	}

}
