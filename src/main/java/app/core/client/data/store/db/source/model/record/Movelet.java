package app.core.client.data.store.db.source.model.record;

import app.protocol.message.Synevel;

/**
 * The Synevel record of the version-14 store that the migration to version 15 reads.
 */
public class Movelet extends Synevel {

	public Movelet(Synevel synevel) { super(synevel); }

	/**
	 * The check value of a password: the Synevel's keyed digest of it.
	 */
	public byte[] deriveCheck(byte[] password) { return transform(password); }
}
