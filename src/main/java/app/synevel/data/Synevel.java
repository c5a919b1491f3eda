package app.synevel.data;

/**
 * A stored Synevel of the version-15 store.
 */
public class Synevel {

	public int muid;
	public int moveCount;
	public byte[] checksum;
	public byte flags;
	public byte[] serialized;
	public long seed;

	public Synevel() {
		super();
	}

	public Synevel(Synevel orig) {
		super();
		this.muid = orig.muid;
		this.moveCount = orig.moveCount;
		this.checksum = orig.checksum;
		this.flags = orig.flags;
		this.serialized = orig.serialized;
		this.seed = orig.seed;
	}
}
