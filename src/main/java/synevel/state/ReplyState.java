package synevel.state;

import app.dataaccess.DataAccessManager;
import app.dns.reply.Reply;
import app.session.engine.RequestConfig;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The replies that a cycle state holds in memory, by question number, and the replies it has let go
 * of, whose stored copies are deleted when the state is released.
 */
public class ReplyState extends ReplyIndex
{
	public final DataAccessManager owner;
	public final RequestConfig context;
	public final Hashtable table;
	public final Vector released = new Vector();

	public ReplyState(DataAccessManager owner, RequestConfig context)
	{
		this(owner, context, new Hashtable());
	}

	/** A copy of another state's replies; the released list starts empty. */
	public ReplyState(DataAccessManager owner, RequestConfig context, ReplyState old)
	{
		this(owner, context, (Hashtable) old.table.clone());
	}

	private ReplyState(DataAccessManager owner, RequestConfig context, Hashtable table)
	{
		super(table);
		this.owner = owner;
		this.context = context;
		this.table = table;
	}

	/**
	 * The reply to the question held here; with acquire, a reply not held yet is read from storage
	 * (the one whose page keys match) and kept.
	 */
	public Reply find(short qNum, byte[][] params, boolean acquire)
	{
		Short key = new Short(qNum);
		Reply reply = (Reply) table.get(key);
		if (reply == null && acquire)
		{
			try
			{
				Reply[] stored = owner.getReplies(qNum, -1L, params);
				if (stored != null && stored.length > 0)
				{
					reply = stored[stored.length - 1];
					table.put(key, reply);
				}
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
		return reply;
	}

	public Reply build(short qNum, byte[][] params, boolean acquire)
	{
		return find(qNum, params, acquire);
	}

	public void register(Reply old)
	{
		if (old != null)
		{
			release(old);
		}
	}

	/** Drops the reply from the table and keeps it for deletion. */
	public void release(Reply reply)
	{
		for (Enumeration keys = table.keys(); keys.hasMoreElements();)
		{
			Object key = keys.nextElement();
			if (table.get(key) == reply)
			{
				table.remove(key);
			}
		}
		if (!released.contains(reply))
		{
			released.addElement(reply);
		}
	}

	public String toString()
	{
		return "ReplyState=[replies=" + table.size() + ", released=" + released.size() + "]";
	}
}
