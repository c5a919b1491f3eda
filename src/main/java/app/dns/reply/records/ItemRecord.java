package app.dns.reply.records;

import app.dns.reply.Synevel;

/**
 * Synevel record that is either copied from an existing Synevel or built from the columns of its
 * Synevel row.
 */
public class ItemRecord extends Synevel {

	public ItemRecord(Synevel synevel) { super(synevel); }

	public ItemRecord(int muid, short count, byte[] digest, byte flag, byte[] data, long time) {

		super.muid = muid;
		super.count = count;
		// digest and data are kept by reference, as the row's blobs.
		super.digest = digest;
		super.flag = flag;
		super.data = data;
		super.time = time;
	}
}
