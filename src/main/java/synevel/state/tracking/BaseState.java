package synevel.state.tracking;

import java.util.Vector;

/**
 * The changes the user made on a screen since it was shown: the keys of answers that changed and of
 * answers that were removed, and the state of the search over the answers (the indices it keeps).
 */
public class BaseState
{
	public final Vector changedKeys = new Vector();
	public final Vector removedKeys = new Vector();
	public final Vector weights = new Vector();
	public boolean searchActive;
	public boolean changed;

	/** Notes that the answer with the key changed. */
	public void viewHolder(String key)
	{
		if (!changedKeys.contains(key))
		{
			changedKeys.addElement(key);
		}
		changed = true;
	}

	/** Notes that the answer with the key was removed. */
	public void stateManager(String key)
	{
		changedKeys.removeElement(key);
		if (!removedKeys.contains(key))
		{
			removedKeys.addElement(key);
		}
		changed = true;
	}

	public void markChanged()
	{
		changed = true;
	}

	public boolean hasChanges()
	{
		return changed || searchActive || !changedKeys.isEmpty() || !removedKeys.isEmpty();
	}

	public void clear()
	{
		changedKeys.removeAllElements();
		removedKeys.removeAllElements();
		weights.removeAllElements();
		searchActive = false;
		changed = false;
	}
}
