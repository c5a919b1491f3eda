package app.synevel.data;

/**
 * A Synevel as a push notification of the version-15 store.
 */
public class ExtendedSynevel extends Synevel {

	public byte upid;
	public boolean crossedOut;
	public boolean selected;
	public boolean highlighted;
	public boolean hidden;
}
