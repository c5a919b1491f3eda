package survey.model;

import app.cache.store.CacheStore;
import app.cache.store.Constants;
import app.io.BlobUtils;
import app.error.CodedException;
import app.storage.codec.Codec;
import app.storage.document.CustomIconStore;
import app.storage.document.NamedRecordStore;
import app.storage.document.ReplyStore;
import app.storage.document.VariableQuery;

import java.util.Hashtable;

/**
 * <p>
 * A source of data blocks that are loaded by ID and cached.
 * </p>
 */
public abstract class ItemSource implements Constants {

	
	
	/** * * * * * Declarations * * * * * */
	
	/** Caches BLOBs via their ID. Used by <code>loadBytes</code>. */
	public final Hashtable cache = new Hashtable();
	
	public final Codec reader;
	/** * * * * * Implementation * * * * * */
	public ItemSource (final Codec reader) {
		super();
		this.reader = reader;
	}
	
	
	/**
	 * <p>
	 * Loads a BLOB and caches it.
	 * If the blob is already cached, it is returned from the cache.
	 * A missing blob is cached as <code>Constants.EMPTY</code>.
	 * </p>
	 * 
	 * @param  id  the ID of the desired blob
	 * @return  the blob with the given ID or <code>null</code> if
	 *          no such blob exists
	 */
	public byte[] loadBytes (final int id)  throws Exception  {
		// Hashtable keys must be objects, so the int ID is boxed; equal IDs give equal keys.
		final Integer key = new Integer(id);
		byte[] blob =  (byte[]) this.cache.get(key);
		if (blob == null)  {
			blob = this.readBytes(id);
			if (blob == null)  {
				// A Hashtable cannot hold a null value, so a missing blob is stored as the EMPTY
				// marker instead. Later calls for the same ID then skip readBytes.
				blob = Constants.EMPTY;
			}
			this.cache.put(key, blob);
		}
		// This is a reference comparison, so only the shared marker instance turns back into null.
		// A loaded blob with equal content is returned as it is.
		if (blob == Constants.EMPTY)  {
			blob = null;
		}
		return blob;
	}
	
	
	/**
	 * <p>
	 * Loads a BLOB like <code>loadBytes</code>, but wraps
	 * any failure in a <code>CodedException</code>.
	 * </p>
	 *
	 * @param  id    the ID of the desired blob
	 * @return  the blob with the given ID or <code>null</code>
	 */
	public final byte[] getBytes (final int id)  {
		byte[] blob = null;
		try  {
			blob = this.loadBytes(id);
		}
		catch (Exception ex)  {
			// getBytes declares no throws clause, so CodedException is unchecked. Every failure
			// gets the same code 0x000A, carries the ID and keeps the cause.
			throw new CodedException(
					(short) 0x000A,
					id,
					ex,
					(byte) 3);
		}
		return blob;
	}
	
	
	
	
	
	
	public abstract void init();
	
	public abstract String[] listNames() throws Exception;
	
	public abstract String[] listKeys() throws Exception;
	
	public abstract int[] listIDs() throws Exception;

	/**
	 * Returns null when the blob is missing. A failure to load or to convert is wrapped the same
	 * way as in getBytes.
	 */
	public final Boolean readBoolean (final int id)  throws CodedException  {
		try  {
			final byte[] b = this.loadBytes(id);
			Boolean bool = null;
			if (b != null)  {
				bool = new Boolean(BlobUtils.toBoolean(b));
			}
			return bool;
		}
		catch (Exception ex)  {
			throw new CodedException(
					(short) 0x000A,
					id,
					ex,
					(byte) 3);
		}
	}

	
	public abstract Record getIndex() throws Exception;
	

	public abstract CacheStore getHeader();

	public abstract CustomIconStore getStats();
	
	
	
	
	/**
	 * <p>
	 * Reads the data of a specific BLOB.
	 * </p>
	 *
	 * @param  id    the ID of the desired BLOB
	 * @return  the data for the specified BLOB or <code>null</code>
	 */
	public abstract byte[] readBytes(int id) throws Exception;

	public abstract int[] decIntArray (byte[] src) throws Exception;
	

	public abstract VariableQuery getRecordInfo(int recordid) throws Exception;

	public  abstract VariableQuery getFileInfo(String recordname) throws Exception;

	public abstract Variable getRecord(int recordid) throws Exception;

	public abstract NamedRecordStore lookupFile(String recordname) throws Exception;

	public abstract ReplyStore[] listEntries()  throws Exception;
}
