package synevel.state;

import app.dataaccess.DataAccessManager;
import app.data.sqlite.ReplyDataAccess;
import app.dns.reply.Question;
import app.dns.reply.Reply;
import app.dns.reply.records.ChunkTable;
import app.error.CodedException;
import app.session.engine.RequestConfig;
import app.util.ByteUtils;
import image.header.StringUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One node of the tree of reply scopes; each child narrows its parent's mask by a question's bits.
 */
public class CycleState extends text.layout.runs.RunInfo
{
	// Fields ---------------------------------------------------------------

	public final DataAccessManager owner;
	public final short initQNum;
	public final short prevQNum;
	public final short currentQNum;
	public final long paramMask;
	public final byte[][] paramValues;
	public final CycleState parent;
	public final ReplyState replyState;
	public final RequestConfig replyContext;
	public final Vector childStates = new Vector();
	public CycleState workingChild = null;
	/** The question count that this cycle's replies were applied from; restored on leaving it. */
	public short qCountNorm;

	public CycleState(DataAccessManager owner, short initQNum, short prevQNum,
		short currentQNum, CycleState parent, byte[][] paramValues,
		long paramMask, RequestConfig replyContext)
	{
		this.owner = owner;
		this.initQNum = initQNum;
		this.prevQNum = prevQNum;
		this.currentQNum = currentQNum;
		this.parent = parent;
		this.paramMask = paramMask;
		if(paramValues == null)
		{
			// With no values given, 64 empty slots are allocated, one per bit of the long mask.
			this.paramValues = new byte[64][];
		}
		else
		{
			this.paramValues = paramValues;
		}
		this.replyContext = replyContext;
		replyState = new ReplyState(owner, replyContext);
	}

	// Return the child matching the mask and params.
	public final CycleState findChild(long mask, byte[][] params)
	{
		// The first matching child wins; commitWorkingChild keeps at most one child per mask and
		// params.
		Enumeration children = childStates.elements();
		while(children.hasMoreElements())
		{
			CycleState child = (CycleState)children.nextElement();
			if(Reply.matchesMask(mask, params, child.paramValues))
			{
				return child;
			}
		}
		return null;
	}

	// Commit a working copy of a child state to the children Vector.
	public void commitWorkingChild()
	{
		if(workingChild != null)
		{
			// A committed working child replaces any child with the same mask and params, so no
			// duplicates build up.
			CycleState old = findChild(workingChild.paramMask,
				workingChild.paramValues);
			if(old != null)
			{
				childStates.removeElement(old);
			}
			// The nested working copy is committed first, so the whole subtree lands in one step.
			workingChild.commitWorkingChild();
			childStates.addElement(workingChild);
			workingChild = null;
		}
	}

	// Return the nesting level of this state; a root state has level 0.
	public int depth()
	{
		int retVal;
		if(isRoot())
		{
			retVal = 0;
		}
		else
		{
			retVal = parent.depth() + 1;
		}
		return retVal;
	}

	// Return the instance of a Reply object which corresponds to the
	// requested question. Propagate the search to the DataAccessManager
	// this is owned by.
	public Reply findAnswer(short qNum, boolean acquire)
	{
		Reply retVal = null;
		// Question numbers of zero or below never have replies.
		if(qNum <= 0)
		{
			return null;
		}
		try
		{
			// Search order: working child, committed children, own table. Ties keep the earlier
			// reply, so the working copy wins.
			if(workingChild != null)
			{
				Reply current = workingChild.findAnswer(qNum,
					false);
				retVal = pickBetter(retVal, current);
			}
			Enumeration children = childStates.elements();
			while(children.hasMoreElements())
			{
				CycleState child = (CycleState)children.nextElement();
				// Children search without acquire, so only the level first asked reads from
				// storage.
				Reply ans = child.findAnswer(qNum, false);
				retVal = pickBetter(retVal, ans);
			}
			retVal = pickBetter(retVal,
				replyState.find(qNum, paramValues, false));
			// Storage is read only when nothing is held in memory.
			if(retVal == null && acquire)
			{
				Reply[] ans = owner.getReplies(qNum, paramMask, paramValues);
				if(ans != null)
				{
					for(int i = 0; i < ans.length; ++i)
					{
						retVal = pickBetter(retVal, ans[i]);
					}
				}
			}
		}
		catch(Exception e)
		{
			throw new CodedException((short)231,
				this.toString() + "/" + qNum, e, (byte)3,
				new Integer(owner.getSynevel().muid));
		}
		return retVal;
	}

	// Return the next question number of the best valid reply to qNum, or
	// -2 if there is none.
	public short getReplyQNum(short qNum)
	{
		short retVal = -2;

		try
		{
			Reply reply = findAnswer(qNum, true);

			if(reply != null)
			{
				reply.parse(owner.environment);
				// An invalid reply also gives -2, the same as no reply.
				if(reply.isValid())
				{
					retVal = reply.partNum;
				}
			}
		}
		catch(Exception e)
		{
			throw new CodedException((short)232,
				this.toString() + "/" + qNum, e, (byte)3,
				new Integer(owner.getSynevel().muid));
		}

		return retVal;
	}

	// Apply all previously received answers applicable to the mask.
	public void applyAnswers(short baseQNum) throws Exception
	{
		qCountNorm = baseQNum;
		Reply[] replies;
		try
		{
			// The record must exist before accessRecord is read; a null access means no stored
			// replies.
			owner.ensureRecord(false);
			ReplyDataAccess access = owner.accessRecord;
			if(access == null)
			{
				replies = new Reply[0];
			}
			else
			{
				Reply[] stored = access.getAllQuestions();
				ArrayList list = new ArrayList();
				for(int i = 0; i < stored.length; ++i)
				{
					// Stored replies are expected to be ChunkTable instances; any other type fails
					// this cast.
					Reply reply = (ChunkTable)stored[i];
					// Only replies in this state's page scope and at or after baseQNum are taken
					// over.
					if(Reply.matchesMask(paramMask, paramValues, reply.pageKeys)
						&& reply.questionCountN >= baseQNum)
					{
						list.add(reply);
					}
				}
				replies = (Reply[])list.toArray(new ChunkTable[0]);
			}
		}
		catch(Exception e)
		{
			throw new CodedException((short)248, owner.recordInfo, e);
		}

		// The tree is rebuilt before invalidation, so the new children are invalidated too.
		rebuildChildren(replies);
		propagateQNum(baseQNum, paramMask);
	}

	// Replace every reply with a question count of at least qNum that is not
	// invalidated yet with a copy invalidated by mask. Recursively process
	// child states whose mask equals this mask extended by the question's
	// bit mask.
	public final void propagateQNum(short qNum, long mask)
	{
		{
			Hashtable tbl = replyState.table;
			// A snapshot of the keys lets entries be replaced while iterating.
			Enumeration keys = ByteUtils.snapshot(tbl.keys());
			while(keys.hasMoreElements())
			{
				Object key = keys.nextElement();
				Reply src = (Reply)tbl.get(key);
				if(src.questionCountN >= qNum)
				{
					Reply dst = null;
					// An already invalidated reply keeps its first mask, so repeated calls leave
					// it unchanged.
					if(src.invalidation == null)
					{
						dst = new Reply(src, false);
						dst.invalidation = new Long(mask);
					}
					if(dst != null)
					{
						// The original is moved to the released list, so releaseState deletes its
						// stored copy.
						replyState.release(src);
						tbl.put(key, dst);
					}
				}
			}
		}
		Enumeration children = childStates.elements();
		while(children.hasMoreElements())
		{
			CycleState temp = (CycleState)children.nextElement();
			Hashtable tbl = temp.replyState.table;
			Enumeration keys = ByteUtils.snapshot(tbl.keys());
			while(keys.hasMoreElements())
			{
				Short key = (Short)keys.nextElement();
				Reply old = temp.replyState.find(key, null, false);
				if(old.questionCountN >= qNum)
				{
					Question question = owner.getItem(old.questionNum);
					// Descends only into a child whose mask is exactly this mask plus the
					// question's bits.
					long thisExtra = question.getBitMask()| paramMask;
					if(thisExtra == temp.paramMask)
					{
						temp.propagateQNum(qNum, mask);
					}
				}
			}
		}
	}

	// Return true if this is a top-level state.
	public boolean isRoot()
	{
		return parent == null;
	}

	// Return the better of two replies: the one with the higher absolute
	// question count, the first on a tie.
	public final Reply pickBetter(Reply r1, Reply r2) throws IOException
	{
		if(r1 == null)
		{
			return r2;
		}
		else if(r2 == null)
		{
			return r1;
		}
		else
		{
			// Both replies are parsed before questionCountA is read; parsing may throw
			// IOException.
			r1.parse(owner.environment);
			r2.parse(owner.environment);
			if(r1.questionCountA >= r2.questionCountA)
			{
				return r1;
			}
			else
			{
				return r2;
			}
		}
	}

	// Release this state if it is a root state. Return true if this is a
	// root state.
	public boolean finalizeIfRoot()
	{
		boolean retVal = false;
		if(isRoot())
		{
			releaseState();
			retVal = true;
		}
		return retVal;
	}

	// Delete the released replies, store the current ones and release all
	// child states.
	public final void releaseState()
	{
		// Order: delete released stored replies, insert new in-memory replies, then release and
		// drop the children.
		DataAccessManager store = replyState.owner;
		Vector released = replyState.released;
		if(released != null)
		{
			try
			{
				store.ensureRecord(false);
				if(store.accessRecord != null)
				{
					int len = released.size();
					for(int i = 0; i < len; ++i)
					{
						Reply reply = (Reply)released.elementAt(i);
						try
						{
							// Only ChunkTable replies are deleted, since only those came from
							// storage.
							if(reply instanceof ChunkTable)
							{
								store.accessRecord.deleteQuestion(reply);
							}
						}
						catch(Exception e)
						{
							// This is caught again by the outer handler and rewrapped with the
							// synevel id.
							throw new CodedException((short)245, reply, e);
						}
					}
				}
			}
			catch(Exception e)
			{
				throw new CodedException((short)245, released, e, (byte)3,
					new Integer(store.muid));
			}
			released.removeAllElements();
		}
		Enumeration replies = replyState.table.elements();
		while(replies.hasMoreElements())
		{
			Reply reply = (Reply)replies.nextElement();
			DataAccessManager target = replyState.owner;
			try
			{
				// Creates the record if needed so the insert has a target.
				target.ensureRecord(true);
				int recordId = target.recordInfo.messageId;
				// A ChunkTable is already stored, so only replies made in memory are inserted.
				if(reply instanceof ChunkTable)
				{
					continue;
				}
				target.accessRecord.insertQuestion(reply);
			}
			catch(Exception e)
			{
				throw new CodedException((short)242, reply, e, (byte)3,
					new Integer(target.muid));
			}
		}
		replyState.table.clear();
		Enumeration children = childStates.elements();
		while(children.hasMoreElements())
		{
			CycleState child = (CycleState)children.nextElement();
			child.releaseState();
		}
		childStates.removeAllElements();
	}

	// Return the state with the closest parameter match relative to the mask
	// specified.
	public CycleState findStateForMask(long mask)
	{
		CycleState retVal = this;
		while(true)
		{
			// Stops at the nearest state whose mask is a subset of mask. For example, mask 0b0110
			// skips a state with 0b0011 and stops at a parent with 0b0010. With a root mask of 0,
			// as SynevelState creates, the walk ends at the root at the latest.
			if((mask & retVal.paramMask) == retVal.paramMask)
			{
				break;
			}
			retVal = retVal.parent;
		}
		return retVal;
	}

	// Recreate the tree of question states based on a linear list of
	// replies.
	public final void rebuildChildren(Reply[] replies) throws Exception
	{
		// Walks the list backwards; each new child rescans the whole list for its own scope.
		for(int i = replies.length - 1; i >= 0; --i)
		{
			Reply reply = replies[i];
			reply.parse(owner.environment);
			short qNum = reply.questionNum;
			Question question = owner.getItem(qNum);
			long currentBits = question.getBitMask();
			long usableBits = question.getUsableBits();
			// A reply matching on every page belongs to this state's own table.
			if(reply.matchesPages(-1L, paramValues))
			{
				replyState.find(qNum, paramValues, true);
			}
			else if(currentBits != 0
				&& usableBits == paramMask
				&& reply.matchesPages(usableBits, paramValues))
			{
				short nextQNum = reply.partNum;
				short currentQNum = reply.questionCountN;
				byte[][] pageKeys = reply.pageKeys;
				long mask = paramMask | currentBits;
				CycleState child = findChild(mask, pageKeys);
				if(child == null)
				{
					// A new child starts at the reply's question, with partNum as previous and
					// questionCountN as current.
					child = new CycleState(owner, qNum, nextQNum, currentQNum,
						this, pageKeys, mask, replyContext);
					childStates.addElement(child);
				}
				child.rebuildChildren(replies);
			}
		}
	}

	// Drop the working copy of the child state.
	public void clearChild(CycleState child)
	{
		workingChild = null;
	}

	// Return a string describing the object.
	public String toString()
	{
		return "CycleState=[_paramMask=" + paramMask
			+ ", _initQNum=" + initQNum
			+ ", _prevQNum=" + prevQNum
			+ ", _paramValues="
			+ StringUtils2.arrayToStringNullable(paramValues, false)
			+ ", _childStateWorkingCopy=" + (workingChild != null)
			+ ", _childStatesFinalized=" + childStates.size()
			+ ", replyState=" + replyState
			+ "]";
	}

	// Create a copy cycle state.
	public CycleState(CycleState old, CycleState parent,
		RequestConfig replyContext)
	{
		this.replyContext = replyContext;
		this.owner = old.owner;
		this.initQNum = old.initQNum;
		this.prevQNum = old.prevQNum;
		this.currentQNum = old.currentQNum;
		this.parent = parent;
		this.qCountNorm = old.qCountNorm;
		this.paramMask = old.paramMask;
		// The parameter array is shared with the old state, not copied.
		this.paramValues = old.paramValues;

		int len = old.childStates.size();
		for(int i = 0; i < len; ++i)
		{
			// Children are copied recursively, each re-parented to this copy.
			CycleState c =
				((CycleState)old.childStates.elementAt(i));
			childStates.addElement(new CycleState(c, this, this.replyContext));
		}

		replyState = new ReplyState(owner, this.replyContext,
			old.replyState);
	}
}
