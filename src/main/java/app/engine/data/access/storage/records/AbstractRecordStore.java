package app.engine.data.access.storage.records;

import app.data.sqlite.CustomIconStore;
import app.data.sqlite.DataContainerStore;
import app.data.sqlite.MasterdataDao;
import app.data.sqlite.MasterdataUpdateDao;
import app.data.sqlite.ReplyDataAccess;
import app.data.sqlite.VariableDao;
import app.error.CodedException;
import app.storage.codec.Codec;
import app.cache.store.CacheStore;
import app.cache.store.Channel;
import app.cache.store.Constants;
import app.cache.store.SourceInfo;
import app.dns.reply.Synevel;
import app.dns.reply.ReplySet;
import app.io.BlobUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base class of a record store. Record data is kept in the {@code cache}, keyed
 * by the record ID, and is loaded from or written to the underlying store through
 * {@link #fetchRecord(int)} and {@link #putRecord(int, byte[])}.
 * Strings, hashtables and int vectors additionally pass through the {@code codec}.
 * Read and write errors are reported as {@link CodedException}.
 */
public abstract class AbstractRecordStore implements Constants {
	// MEMBERS
	/** The codec used for encoding & decoding data in this store. */
	public final Codec codec;
	/** This cache maps the record IDs to their record data. */
	public final Hashtable cache = new Hashtable();
	/** The zero-length byte array marking a record without data in the cache. */
	public final static byte[] EMPTY_BYTES = new byte[0];
	
	
	// CONSTRUCTORS
	public AbstractRecordStore(Codec codec) {
		super();
		this.codec = codec;
	}

	/**
	 * Returns the default only when the record has no data. Unlike readInt and readLong, the byte
	 * length is not checked here.
	 */
	public final boolean readBoolean(int ID, boolean defaultnull) 
			throws CodedException {
		try {
			byte[] bytes = loadRecord(ID);
			if (bytes == null) {
				// use default value
				return defaultnull;
			} else {
				return BlobUtils.decodeBoolean(bytes);
			}
		} catch (Exception rnfe) {
			// Any failure, including a decoding error, is rethrown as a CodedException carrying
			// the record ID and the original exception.
			throw new CodedException((short) 10, ID, rnfe, (byte) 3);
		}
	}

	/**
	 * Returns the raw record bytes without passing them through the codec, or null if the record
	 * has no data. This method has no throws clause, so CodedException must be unchecked.
	 */
	public final byte[] readBytes(int ID) {
		try {
			return loadRecord(ID);
		} catch (Exception rnfe) {
			throw new CodedException((short) 10, ID, rnfe, (byte) 3);
		}
	}
	
	/**
	 * A record without data yields a new empty Hashtable on every call. Stored bytes are first
	 * decoded by the codec and then parsed.
	 */
	public final Hashtable readHashtable(int ID) throws CodedException {
		try {
			byte[] bytes = loadRecord(ID);
			if (bytes == null) {
				// use default value
				return new Hashtable();
			} else {
				byte[] decoded = codec.decode(bytes);
				try {
					ByteArrayInputStream in = new ByteArrayInputStream(decoded);
					return BlobUtils.readHashtable(new DataInputStream(in));
				} catch (IOException ioe) {
					// The wrapped IOException is caught by the outer handler and reported as a
					// CodedException like any other read error.
					throw new RuntimeException(ioe.toString());
				}
			}
		} catch (Exception rnfe) {
			throw new CodedException((short) 10, ID, rnfe, (byte) 3);
		}
	}
	
	/**
	 * Returns null for a record without data and never returns EMPTY_BYTES itself. Each record is
	 * fetched from the underlying store at most once until the cache is cleared.
	 */
	public byte[] loadRecord(int ID) throws Exception {
		// first try to find the entry in the cache
		Integer key = new Integer(ID);
		byte[] decoded = (byte[])cache.get(key);
		if (decoded == null) {
			// not yet stored in the cache: load from the underlying store
			decoded = fetchRecord(ID);
			if (decoded == null) {
				// empty information case
				decoded = AbstractRecordStore.EMPTY_BYTES;
			}
			// A missing record is cached as EMPTY_BYTES because Hashtable rejects null values.
			// Caching the marker also stops later reads from calling fetchRecord again.
			cache.put(key,decoded);
		}
		// This compares references, not contents. A zero-length array that fetchRecord or
		// storeRecord supplied is a different instance, so it is returned as an empty array rather
		// than null.
		if (decoded == AbstractRecordStore.EMPTY_BYTES) {
			return null;
		} else {
			return decoded;
		}
	}
	
	/**
	 * Reads the integer number from the record with the given ID. The record
	 * data has to be exactly 4 bytes long.
	 * @param ID the ID of the read data entry.
	 * @param defaultnull the value returned if the record has no data.
	 * @return int the integer number stored in the specified record.
	 * @throws CodedException the error occurring in reading the record, also
	 * 		if the record data has a wrong length.
	 */
	public final int readInt(int ID, int defaultnull) 
			throws CodedException {
		// A record without data returns the default. Data that is not exactly 4 bytes long fails
		// instead of being truncated or padded.
		try {
			byte[] bytes = loadRecord(ID);
			if (bytes == null) {
				// then simply return the default value
				return defaultnull;
			} else if (bytes.length == 4) {
				return BlobUtils.decodeInt(bytes,0);
			} else {
				// it seems that there is something wrong with the data...
				throw new IllegalStateException("Invalid length for int value: "+bytes.length);
			}
		} catch (Exception rnfe) {
			throw new CodedException((short) 10, ID, rnfe, (byte) 3);
		}
	}
	
	/**
	 * Reads a vector of Integers from the record store. Duplicate values are
	 * added only once.
	 * @param ID the target entry ID.
	 * @return Vector containing the Integers from the underlying record store.
	 * @throws CodedException the declared access exception has occurred.
	 */
	public final Vector readIntVector(int ID) throws CodedException {
		// Always returns a Vector, which is empty when the record has no data. The result never
		// contains null.
		Vector v = new Vector();
		int[] ret;
		try {
			byte[] bytes = loadRecord(ID);
			if (bytes == null) {
				// then simply return the default value: null -> no results in output ret
				ret = null;
			} else {
				ret = BlobUtils.decodeIntArray(codec.decode(bytes));
			}
		} catch (Exception rnfe) {
			throw new CodedException((short) 10, ID, rnfe, (byte) 3);
		}
		// Initialize result Vector
		if (ret != null) {
			int last = ret.length;
			Integer d;
			for (int i=0;i<last;i++) {
				d = new Integer(ret[i]); 
				// Keeps the first occurrence of each value in its stored order. For example,
				// stored values 3, 1, 3, 1 give the Vector [3, 1]. The contains check makes this
				// quadratic in the array length.
				if (!v.contains(d)) {
					v.addElement(d);
				}
			}
		}
		return v;
	}
	
	/**
	 * Reads the 8-byte long number from the given entry.
	 * @param ID the ID of the read data entry.
	 * @param defaultnull the value returned if the record has no data.
	 * @return long the long number stored in the specified record.
	 * @throws CodedException the error occurring in reading the record, also
	 * 		if the record data has a wrong length.
	 */
	public final long readLong(int ID, long defaultnull) throws CodedException {
		try {
			byte[] bytes = loadRecord(ID);
			if (bytes == null) {
				// then simply return the default value
				return defaultnull;
			} else if (bytes.length == 8) {
				return BlobUtils.decodeLong(bytes);
			} else {
				// it seems that there is something wrong with the data...
				throw new IllegalStateException("Invalid length for long value: "+bytes.length);
			}
		} catch (Exception rnfe) {
			throw new CodedException((short) 10, ID, rnfe, (byte) 3);
		}
	}
	
	public final String readString(int ID, String defaultnull) throws CodedException {
		try {
			byte[] bytes = loadRecord(ID);
			// A zero-length array is treated like missing data, so an empty record returns the
			// default instead of being decoded.
			if (bytes == null || bytes.length < 1) {
			// then simply return the default value
				return defaultnull;
			} else {
				return BlobUtils.decodeString(codec.decode(bytes));
			}
		} catch (Exception rnfe) {
			throw new CodedException((short) 10, ID, rnfe, (byte) 3);
		}
	}
	
	public final void writeBoolean(int ID, boolean value) throws CodedException {
		try {
			storeRecord(ID,BlobUtils.encodeBoolean(value));
		} catch (Exception rnfe) {
			throw new CodedException((short) 11, ID, rnfe, (byte) 3);
		}
	}
	
	/**
	 * The cache is updated before putRecord. A later read therefore returns these bytes even if
	 * putRecord throws. A null value is cached as the empty marker, so later reads return null,
	 * and putRecord itself still receives null.
	 */
	public void storeRecord(int ID, byte[] bytes) throws Exception {
		Integer key = new Integer(ID);
		// store the data in the cache, using the empty marker for null
		cache.put(key,bytes==null?AbstractRecordStore.EMPTY_BYTES:bytes);
		// and put the data into the underlying store as well
		putRecord(ID,bytes);
	}
	
	public final void writeBytes(int ID, byte[] data) {
		try {
			// Passing null clears the record, so later reads return null.
			storeRecord(ID,data);
		} catch (Exception rnfe) {
			throw new CodedException((short) 11, ID, rnfe, (byte) 3);
		}
	}
	
	public final void writeHashtable(int ID, Hashtable hash) throws CodedException {
		try {
			byte[] data;
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				BlobUtils.writeHashtable(hash, new DataOutputStream(out));
				data = out.toByteArray();
			} catch (IOException ioe) {
				throw new RuntimeException(ioe.toString());
			}
			// Hashtables are encoded by the codec. Booleans, ints, longs and raw bytes are stored
			// without it, so a record has to be read with the method that matches how it was
			// written.
			storeRecord(ID,codec.encode(data));
		} catch (Exception rnfe) {
			throw new CodedException((short) 11, ID, rnfe, (byte) 3);
		}
	}
	
	/**
	 * Writes the integer number to the record with the given ID. 
	 * @param ID the ID of the written data entry.
	 * @param i the integer number to be entered in ID.
	 * @throws CodedException the error occurring in writing the record.
	 */
	public final void writeInt(int ID, int i) throws CodedException {
		try {
			storeRecord(ID,BlobUtils.encodeInt(i));
		} catch (Exception rnfe) {
			throw new CodedException((short) 11, ID, rnfe, (byte) 3);
		}
	}
	
	/**
	 * Writes the given Vector of Integers to the given record
	 * store record.
	 * @param ID the ID of the written data entry.
	 * @param fields the Integers to be written.
	 * @throws CodedException the error occurring in writing the record.
	 */
	public final void writeIntVector(int ID, Vector fields) throws CodedException {
		try {
			byte[] data;
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				BlobUtils.writeIntVector(fields, new DataOutputStream(out));
				data = out.toByteArray();
			} catch (IOException ioe) {
				throw new RuntimeException(ioe.toString());
			}
			storeRecord(ID,codec.encode(data));
		} catch (Exception rnfe) {
			throw new CodedException((short) 11, ID, rnfe, (byte) 3);
		}
	}
	
	/**
	 * Writes the long number to the record with the given ID. 
	 * @param ID the ID of the written data entry.
	 * @param longValue the long number to be entered in ID.
	 * @throws CodedException the error occurring in writing the record.
	 */
	public final void writeLong(int ID, long longValue) throws CodedException {
		try {
			storeRecord(ID,BlobUtils.encodeLong(longValue));
		} catch (Exception rnfe) {
			throw new CodedException((short) 11, ID, rnfe, (byte) 3);
		}
	}
	
	public final void writeString(int ID, String str) throws CodedException {
		try {
			// The encoded string passes through the codec. readString reverses this by decoding
			// first, then parsing the string.
			storeRecord(ID,codec.encode(BlobUtils.encodeString(str)));
		} catch (Exception rnfe) {
			throw new CodedException((short) 10, ID, rnfe, (byte) 3);
		}
	}
	
	/**
	 * Calls {@link #flushPending()} and then clears the cache.
	 * @throws Exception error in flushing.
	 */
	public void resetStore() throws Exception {
		// Pending writes are flushed before the cache is dropped. After clearing, every read calls
		// fetchRecord again.
		flushPending();
		// and then clear the cache
		cache.clear();
	}
	
	/**
	 * Unlike readBoolean, this returns null when the record has no data, so callers can tell a
	 * missing value from false.
	 */
	public final Boolean readBooleanObject(int ID) throws CodedException {
		try {
			byte[] bytes = loadRecord(ID);
			if (bytes == null) {
			// no data: return null
				return null;
			} else {
				return new Boolean(BlobUtils.decodeBoolean(bytes));
			}
		} catch (Exception rnfe) {
			throw new CodedException((short) 10, ID, rnfe, (byte) 3);
		}
	}
	
	/**
	 * Returns null when the record has no data. Data that is not exactly 8 bytes long is reported
	 * as a CodedException.
	 */
	public final Long readLongObject(int ID) throws CodedException {
		try {
			byte[] bytes = loadRecord(ID);
			if (bytes == null) {
				// no data: return null
				return null;
			} else if (bytes.length == 8) {
				return new Long(BlobUtils.decodeLong(bytes));
			} else {
				// it seems that there is something wrong with the data...
				throw new IllegalStateException("Invalid length for long value: "+bytes.length);
			}
		} catch (Exception rnfe) {
			throw new CodedException((short) 10, ID, rnfe, (byte) 3);
		}
	}

	/** The flag bits kept as a long in the record; defaultnull when it has no data. */
	public final long getFlags(int ID, long defaultnull) throws CodedException {
		return readLong(ID, defaultnull);
	}

	public final long readFlags(int ID, long defaultnull) throws CodedException {
		return readLong(ID, defaultnull);
	}

	public final void setFlags(int ID, long flags) throws CodedException {
		writeLong(ID, flags);
	}

	/**
	 * Marks parts of the store for a full sync: sets the flag bits in the record (record 15 holds
	 * the full-sync marker; bit 1 the main data, 2 the masterdata, 4 the documents).
	 */
	public final void startSync(int ID, long flags) throws CodedException {
		writeLong(ID, readLong(ID, 0L) | flags);
	}

	/** The masterdata DAO (the same as getLocks). */
	public final MasterdataDao getMasterdata() {
		return getLocks();
	}

	/** Removes a stored list: the variables of its namespace. */
	public final void removeList(String name) throws Exception {
		deleteEntry(name);
	}

	/** Heap bytes free right now. */
	public int getMinAvailableMemory() {
		return (int) Runtime.getRuntime().freeMemory();
	}

	/** Heap bytes that can still be had: the free bytes plus what the heap may still grow by. */
	public int getMaxAvailableMemory() {
		Runtime runtime = Runtime.getRuntime();
		return (int) Math.min(Integer.MAX_VALUE, runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory());
	}

	// Abstract Methods
	/** The directory of the media files waiting for upload. */
	public abstract File getMediaStorage();
	public abstract boolean isMainDbOptimizable();
	public abstract boolean isMasterdataDbOptimizable();
	public abstract void optimizeMainDb();
	public abstract void optimizeMasterdataDb();
	/** Closes both databases. */
	public abstract void shutdown();
	public abstract Cursor2 openCursor(Synevel synevel) throws Exception;
	public abstract VariableDao lookupEntry(String keyname) throws Exception;
	public abstract VariableDao openEntryByName(String name) throws Exception;
	public abstract VariableDao getEntryById(int id) throws Exception;
	public abstract VariableDao getEntryAt(int id) throws Exception;
	public abstract ReplyDataAccess findRecord(Object key) throws Exception;
	public abstract void flushAll() throws Exception;
	public abstract void prepare() throws Exception;
	public abstract void commitChanges() throws Exception;
	public abstract void rollback() throws Exception;
	public abstract void openEntry(String allocationPath) throws Exception;
	public abstract void compact() throws Exception;
	public abstract void close();
	/**
	 * Returning null means the record has no data. The result is cached by loadRecord, so later
	 * reads do not call this again until the cache is cleared.
	 */
	public abstract byte[] fetchRecord(int id) throws Exception; 
	/**
	 * Called after the cache is updated. The data may be null when a record is cleared.
	 */
	public abstract void putRecord(int recordId, byte[] data) throws Exception;
	public abstract boolean isOpen();
	public abstract boolean isEmpty();
	public abstract int size() throws Exception;
	public abstract boolean isReadOnly();
	public abstract int getRecordVersion() throws Exception;
	public abstract void createEntry(String keyname) throws Exception;
	public abstract void recover() throws Exception;
	public abstract void sync() throws Exception;
	public abstract int getCapacity() throws Exception;
	public abstract CacheStore getState();
	public abstract ReplyDataAccess createRecord(ReplySet rset) throws Exception;
	public abstract int getCount() throws Exception;
	public abstract String getName() throws Exception;
	public abstract SourceInfo createCursor();
	public abstract MasterdataDao getLocks();
	public abstract MasterdataUpdateDao getStats();
	public abstract CustomIconStore getInfo();
	public abstract void setRecordValue(int ID, int capacity) throws Exception;
	public abstract String[] listNames() throws Exception;
	public abstract int[] decodeIntArray(byte[] encoded) throws Exception;
	public abstract Object[] readArray(int ID) throws Exception;
	/**
	 * Called by resetStore before the cache is cleared.
	 */
	public abstract void flushPending() throws Exception;
	public abstract Hashtable dumpTable() throws Exception;
	public abstract Channel getIterator();
	public abstract void removeName(String keyname) throws Exception;
	public abstract void deleteEntry(String keyName) throws Exception;
	public abstract void renameEntry(String keyname) throws Exception;
	public abstract RecordView getSessionView();
	public abstract int nextRecordId() throws Exception;
	public abstract void lockRecord(int ID) throws Exception;
	public abstract Object[] getArray(int ID) throws Exception;
	public abstract DataContainerStore openChannel(String name) throws Exception;
	public abstract void deleteRecord(int recordId) throws Exception;
	public abstract ReplyDataAccess getRecordById(int ID) throws Exception;
	public abstract DataContainerStore openStream(String name) throws Exception;
	public abstract Session openSession() throws Exception;
	public abstract Object[] getArrayFor(int ID) throws Exception;
	public abstract Cursor2 getHandle(int key) throws Exception;
}
