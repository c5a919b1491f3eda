/*
 * Keeps a version, a generation and a table of IndexEntry records keyed by their long key, and
 * moves that table to and from binary streams. writeTo and the DataInput constructor share one
 * layout, so an index written by one is read back by the other. writeFiltered writes a different,
 * bracketed layout without the active flags.
 */
package app.cache.store.index;

import app.io.BlobUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class EntryIndex {

	public int version;
	public int generation;
	public final Hashtable entries = new Hashtable(); // Long key -> IndexEntry

	/**
	 * The parameters come generation first, then version, which is the reverse of the order the
	 * stream layout stores them.
	 */
	public EntryIndex(int generation, int version) {

		this.version = version;
		this.generation = generation;
	}

	/**
	 * A second put with the same key replaces the earlier entry; every entry added here starts
	 * active.
	 */
	public void put(long key, long offset, long stamp) {

		entries.put(new Long(key), new IndexEntry(key, offset, stamp, true));
	}

	/**
	 * Reads version, then generation, then a count, then that many IndexEntry records, matching
	 * writeTo field for field.
	 */
	public EntryIndex(DataInput dis) throws IOException {

		version = BlobUtils.readInt(dis);
		generation = BlobUtils.readInt(dis);

		final int entriesSize = BlobUtils.readInt(dis);

		for (int i = 0; i < entriesSize; i++) {

			final IndexEntry e = new IndexEntry(dis);
			entries.put(new Long(e.key), e);
		}
	}

	/**
	 * Each entry is written as key, offset and stamp as BlobUtils longs, then active as a
	 * DataOutput boolean, the order IndexEntry(DataInput) reads. Entries follow Hashtable
	 * enumeration order, not insertion order.
	 */
	public void writeTo(DataOutput dos) throws IOException {

		BlobUtils.writeInt(version, dos);
		BlobUtils.writeInt(generation, dos);
		BlobUtils.writeInt(entries.size(), dos);

		for (Enumeration e = entries.elements(); e.hasMoreElements();) {

			final IndexEntry e1 = (IndexEntry) e.nextElement();

			BlobUtils.writeLong(e1.key, dos);
			BlobUtils.writeLong(e1.offset, dos);
			BlobUtils.writeLong(e1.stamp, dos);

			dos.writeBoolean(e1.active);
		}
	}

	/**
	 * Two passes are needed because the count must precede the entries it counts. With three
	 * entries, one inactive, inventory false writes a count of 2 and two records, while inventory
	 * true writes 3. No active flag is written, so this layout is not readable by the DataInput
	 * constructor.
	 */
	public void writeFiltered(DataOutput dataOut, boolean inventory) throws IOException {

		byte[] out = BlobUtils.HEADER;
		dataOut.writeByte('H'); // start marker
		int count = 0;

		for (Enumeration e = entries.elements(); e.hasMoreElements();) {

			final IndexEntry e1 = (IndexEntry) e.nextElement();
			if (e1.active || inventory) { count++; }
		}

		BlobUtils.writeInt(count, dataOut);

		for (Enumeration e2 = entries.elements(); e2.hasMoreElements();) {

			final IndexEntry e3 = (IndexEntry) e2.nextElement();

			if (!e3.active && !inventory) { continue; }

			BlobUtils.writeLong(e3.key, dataOut);
			BlobUtils.writeLong(e3.offset, dataOut);
			BlobUtils.writeLong(e3.stamp, dataOut);
		}

		dataOut.writeByte('I'); // end marker
	}

	/**
	 * Zeroes every stamp while keeping keys, offsets and active flags as they are.
	 */
	public void resetStamps() {

		for (Enumeration e = entries.elements(); e.hasMoreElements();) {

			final IndexEntry record = (IndexEntry) e.nextElement();
			record.stamp = 0;
		}
	}

}
