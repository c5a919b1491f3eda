package synevel.state;

import java.util.Hashtable;

/** The replies of one cycle state, by question number (Short). */
public abstract class ReplyIndex
{
	public final Hashtable replies;

	protected ReplyIndex(Hashtable replies)
	{
		this.replies = replies;
	}

	/** The reply held for the question, read from storage first when acquire is set. */
	public abstract app.dns.reply.Reply build(short qNum, byte[][] params, boolean acquire);

	/** Takes a reply out of the index; its stored copy is deleted when the state is released. */
	public abstract void register(app.dns.reply.Reply old);
}
