package synevel.state;

/** An action that an answer asks for once the question is left; the actions form a list, newest first. */
public class PendingAction
{
	public final PendingAction next;
	public final byte action;
	public final String value;
	public final short index;

	public PendingAction(PendingAction next, byte action, String value, short index)
	{
		this.next = next;
		this.action = action;
		this.value = value;
		this.index = index;
	}
}
