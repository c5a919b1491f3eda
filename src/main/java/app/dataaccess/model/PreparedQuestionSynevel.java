/*
 * Extends a prepared synevel with the item settings given at construction; the remaining arguments
 * are handed on to the parent's nine-argument constructor.
 */
package app.dataaccess.model;

public class PreparedQuestionSynevel extends PreparedSynevel
{
	// Fields ---------------------------------------------------------------

	public final ItemSettings synevelState;

	/**
	 * Chains to the short PreparedSynevel constructor, so store stays null.
	 */
	public PreparedQuestionSynevel(int muid, String name, String subtext,
		String hotkey, byte delta, long msec, int questId,
		ItemSettings synevelState, String voiceCommand,
		boolean useNameAsVoiceCommand)
	{
		super(muid, name, subtext, hotkey, delta, msec, null, voiceCommand,
			useNameAsVoiceCommand);
		this.synevelState = synevelState;
	}
}
