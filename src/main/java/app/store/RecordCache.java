/*
 * Puts a Hashtable cache of byte pages, keyed by integer page id, in front of an abstract store
 * whose methods subclasses supply. Reads go through getBytes. It calls load only on a cache miss
 * and caches even an absent result as the shared Constants.EMPTY instance, so later reads of that
 * id skip the store and return null. Writes go through putBytes, which updates the table and then
 * calls onPut. The boolean and long wrappers convert values with BlobUtils. The wrappers and quiet
 * variants turn any failure into a CodedException, with code 10 for reads and 11 for writes.
 */
package app.store;

import app.cache.store.CacheStore;
import app.cache.store.Channel;
import app.cache.store.Constants;
import app.cache.store.SourceInfo;
import app.error.CodedException;
import app.io.BlobUtils;
import app.synevel.data.Synevel;
import app.synevel.data.ReplySet;
import app.storage.CustomIconTable;
import app.storage.DatabaseHandle;
import app.storage.DatabaseHandle2;
import app.storage.MasterdataAckMigration;
import app.storage.ReplySynevelReader;
import app.storage.VariableDao;
import app.storage.codec.Codec;

import java.util.Hashtable;

public abstract class RecordCache implements Constants {

    /**
     * Maps an Integer page id to a byte array. An absent page is held as the Constants.EMPTY
     * instance, never as null, because a Hashtable rejects null values.
     */
    public final Hashtable pageTable;
    public final Codec source;

    public RecordCache(Codec source) {
        this.pageTable = new Hashtable();
        this.source = source;
    }

    public abstract int[] parseIds(byte[] bytes) throws Exception;
    public abstract void onPut(int pageId, byte[] data) throws Exception;
    public abstract void open() throws Exception;
    public abstract void close() throws Exception;
    public abstract void clear();
    public abstract ReplySynevelReader[] listFiles() throws Exception;
    public abstract DatabaseHandle openFile(String name) throws Exception;
    public abstract VariableDao findFile(String name) throws Exception;
    public abstract VariableDao getFileById(int id) throws Exception;
    public abstract RecordInfo getRecordInfo(int id) throws Exception;
    public abstract CustomIconTable getStats();
    public abstract CacheStore getKeys();
    public abstract KeyedRecord readNext() throws Exception;
    public abstract DatabaseHandle2 getRegistry();
    public abstract MasterdataAckMigration getHeader();
    public abstract RecordMeta getMeta();
    public abstract byte[] load(int pageId) throws Exception;
    public abstract SourceInfo getCounters();
    public abstract Channel getStatus();
    public abstract DatabaseHandle openNamed(String name) throws Exception;
    public abstract VariableDao findNamed(String name) throws Exception;
    public abstract VariableDao findById(int id) throws Exception;
    public abstract RecordInfo getInfo(Synevel synevel) throws Exception;
    public abstract ReplySynevelReader getItem(ReplySet replySet) throws Exception;
    public abstract String[] listNames() throws Exception;
    public abstract String[] listKeys() throws Exception;
    public abstract int[] listIds() throws Exception;

    /**
     * Encodes with BlobUtils.booleanToBytes and stores through putBytes, so the value is cached
     * and onPut fires. Any exception, including one from onPut, becomes a CodedException carrying
     * code 11, the id, the cause and byte 3.
     */
    public final void putBoolean(int id, boolean value) throws CodedException {
        try {
            byte[] data = BlobUtils.booleanToBytes(value);
            putBytes(id, data);
        } catch(Exception e) {
            throw new CodedException(
                (short) 11, 
                id, 
                e, 
                (byte) 3
            );
        }
    }

    /**
     * The table is updated before onPut runs, so if onPut throws, the cache already holds the new
     * value.
     */
    public void putBytes(int pageId, byte[] data) throws Exception {
        Integer key = new Integer(pageId);
        // null is cached as the EMPTY marker, the listener still gets the original value
        byte[] stored = data == null ? Constants.EMPTY : data;
        this.pageTable.put(key, stored);
        this.onPut(pageId, data);
    }

    /**
     * Same path as putBytes, but every exception is rethrown as CodedException code 11. It
     * declares no throws clause, so CodedException must be unchecked.
     */
    public final void putBytesQuiet(int pageId, byte[] data) {
        try {
            putBytes(pageId, data);
        } catch(Exception e) {
            throw new CodedException(
                (short) 11, 
                pageId, 
                e, 
                (byte) 3
            );
        }
    }

    /**
     * Same pattern as putBoolean, with the long encoded by BlobUtils.longToBytes.
     */
    public final void putLong(int id, long value) throws CodedException {
        try {
            byte[] data = BlobUtils.longToBytes(value);
            putBytes(id, data);
        } catch(Exception e) {
            throw new CodedException(
                (short) 11, 
                id, 
                e, 
                (byte) 3
            );
        }
    }

    /**
     * Returns null when the page is absent, because getBytes maps the EMPTY marker to null;
     * otherwise returns the decoded Boolean. Failures become CodedException code 10.
     */
    public final Boolean getBoolean(int id) throws CodedException {
        try {
            byte[] data = this.getBytes(id);
            return data == null ? null : new Boolean(BlobUtils.bytesToBoolean(data));
        } catch(Exception e) {
            throw new CodedException(
                (short) 10, 
                id, 
                e, 
                (byte) 3
            );
        }
    }

    /**
     * Example: with nothing cached for id 5, the first call runs load(5). If load returns null,
     * EMPTY is cached and null is returned. A second call finds EMPTY in the table and returns
     * null without calling load again.
     */
    public byte[] getBytes(int pageId) throws Exception {
        byte[] data = Constants.EMPTY;
        Integer key = new Integer(pageId);
        data = (byte[])this.pageTable.get(key);
        if (data == null) {
            data = this.load(pageId);
            if (data == null) {
                data = Constants.EMPTY;
            }

            this.pageTable.put(key, data);
        }

        // This is an identity test. Only the shared EMPTY instance means absent, so a different
        // zero-length array from load is returned as it is.
        if (data == Constants.EMPTY) {
            data = null;
        }

        return data;
    }

    /**
     * Same as getBytes, but any exception is rethrown as CodedException code 10.
     */
    public final byte[] getBytesQuiet(int id) {
        try {
            return getBytes(id);
        } catch(Exception e) {
            throw new CodedException(
                (short) 10, 
                id, 
                e, 
                (byte) 3
            );
        }
    }
}
