/*
 * Holds a prepared synevel item: both constructors box the id, pass a null fourth argument and
 * pass the delta shifted by 228 to PreparedItem. The short form also passes a null icon and
 * original key and sets store to null whatever is passed; the long form keeps the given store.
 */
package app.dataaccess.model;

public class PreparedSynevel extends PreparedItem
{
	// Fields ---------------------------------------------------------------

	public final AnswerStore store;

	// Return a string describing the object.
	public String toString()
	{
		return "PreparedSynevel=[name=" + name
			+ "; subtext=" + subtext
			+ "; key=" + key
			+ "; hotkey=" + hotkey
			+ "; icon=" + icon
			+ "; priority=" + priority
			+ "; voiceCommand=" + voiceCommand
			+ "; useNameAsVoiceCommand=" + useNameAsVoiceCommand
			+ "]";
	}

	public PreparedSynevel(int muid, String name, String subtext,
		String hotkey, byte delta, long msec, AnswerStore store,
		String voiceCommand, boolean useNameAsVoiceCommand)
	{
		// A byte delta of -100 becomes 128, and a delta of 127 becomes 355.
		super(new Integer(muid), name, subtext, null, hotkey,
			(short)(delta + 228), msec, null, (Short)null, voiceCommand,
			useNameAsVoiceCommand);
		this.store = null;
	}

	public PreparedSynevel(int muid, String name, String subtext,
		String hotkey, byte delta, long msec, AnswerStore store, String icon,
		Short origKey, String voiceCommand, boolean useNameAsVoiceCommand)
	{
		super(new Integer(muid), name, subtext, null, hotkey,
			(short)(delta + 228), msec, icon, origKey, voiceCommand,
			useNameAsVoiceCommand);
		this.store = store;
	}
}
