package survey.screen;

/**
 * What the question controller is doing with a screen's answers: the mode it is in, how far the
 * transition has got (progress, in percent) and whether changes are tracked.
 */
public class ScreenState
{
	/** Answers are shown for the user to work on. */
	public static final byte EDITING = 1;
	/** Stored answers are replayed onto the screen. */
	public static final byte REPLAYING = 2;
	/** The user goes back through the questions. */
	public static final byte REWINDING = 3;
	/** The screen is being left. */
	public static final byte LEAVING = 4;
	/** A screen that only shows answers. */
	public static final byte READONLY = 7;

	public byte mode = EDITING;
	/** Set by the question controller: 4 while it searches or sorts the answers, 3 when done. */
	public int code = 3;
	public int progress;
	public boolean trackingChanges = true;
	public boolean active = true;
	public boolean flagged;
	/** Set when the screen's view is switched away: what it showed is left as it was. */
	public boolean noChange;

	public byte getMode()
	{
		return mode;
	}

	public boolean isActive()
	{
		return active;
	}

	public boolean isEditable()
	{
		return mode != READONLY;
	}

	public boolean isEditing()
	{
		return mode == EDITING;
	}

	public boolean isFlagged()
	{
		return flagged;
	}

	public boolean isLeaving()
	{
		return mode == LEAVING;
	}

	public boolean isReplaying()
	{
		return mode == REPLAYING;
	}

	public boolean isRewinding()
	{
		return mode == REWINDING;
	}

	public boolean isTrackingChanges()
	{
		return trackingChanges && mode != REPLAYING;
	}
}
