/*
 * Holds one index record: a key, its offset, a stamp and an active flag. The stream constructor
 * reads key, offset and stamp as BlobUtils longs, then a DataInput boolean, the order
 * EntryIndex.writeTo writes them.
 */
package app.cache.store.index;

import app.io.BlobUtils;

import java.io.DataInput;
import java.io.IOException;

public class IndexEntry {

	public long key;
	public long offset;
	public boolean active;
	public long stamp;

	public IndexEntry(long key, long offset, long stamp, boolean active) {

		this.key = key;
		this.offset = offset;
		this.stamp = stamp;
		this.active = active;
	}

	public IndexEntry(DataInput dis) throws IOException {

		key = BlobUtils.readLong(dis);
		offset = BlobUtils.readLong(dis);
		stamp = BlobUtils.readLong(dis);
		active = dis.readBoolean();
	}

}
