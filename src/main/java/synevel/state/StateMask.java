package synevel.state;

/**
 * Flags and count range merged over several pending answers.
 */
public class StateMask
{
	// Fields ---------------------------------------------------------------

	public final byte flags;
	public final int minCount;
	public final int maxCount;

	public StateMask(StateMask prev, byte flags, int minCount, int maxCount)
	{
		super();
		if(prev == null)
		{
			this.flags = flags;
			this.minCount = minCount;
			this.maxCount = maxCount;
		}
		else
		{
			// Merge the flags nibble by nibble: a nibble both agree on is
			// kept, a differing low nibble becomes 1, a differing high
			// nibble 0.
			if(prev.flags != flags)
			{
				// Example: prev 0x23 and new 0x25 give 0x21 (low nibbles differ); prev 0x23 and
				// new 0x43 give 0x03 (high nibbles differ).
				int low = flags & 0x0f;
				byte bits = (byte)((prev.flags & 0x0f) == low ? low : 1);
				int high = flags & 0xf0;
				flags = (byte)((prev.flags & 0xf0) == high ? high | bits : bits);
			}
			this.flags = flags;
			// The merged range spans both: the lower bound keeps the smaller value, the upper the larger.
			this.minCount = Math.min(prev.minCount, minCount);
			this.maxCount = Math.max(prev.maxCount, maxCount);
		}
	}
}
