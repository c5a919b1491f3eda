package app.core.client.engine.service.store.synevel.data.records;

import app.synevel.data.Synevel;

/**
 * Synevel record that is either copied from an existing Synevel or built from raw fields.
 */
public class SizedRecord extends Synevel {

	public SizedRecord(Synevel synevel) { super(synevel); }

	public SizedRecord(int muid, int moveCount, byte[] checksum, byte flags, byte[] serialized, long seed) {

		super.muid = muid;
		super.moveCount = moveCount;
		// checksum and serialized are kept by reference, so later changes to the caller's arrays
		// show through.
		super.checksum = checksum;
		super.flags = flags;
		super.serialized = serialized;
		super.seed = seed;
	}

}
