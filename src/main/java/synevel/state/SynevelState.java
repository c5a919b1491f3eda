package synevel.state;

import app.crypto.mode.CipherMode;
import app.dataaccess.DataAccessManager;
import app.dataaccess.model.ListManager;
import app.dns.reply.Synevel;
import app.dns.reply.ReplySet;
import app.error.CodedException;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import app.session.engine.SessionState;
import app.session.engine.StartupDelegate;
import app.storage.core.Store;
import app.util.ByteUtils;
import app.variables.MainMenuRunner;
import image.header.StringUtils2;

import java.util.Enumeration;
import java.util.Hashtable;

public class SynevelState
{
	/**
	 * Only a top-level state of an unshared synevel sends updates before the end of the synevel.
	 */
	public final boolean updateSynevel;

	public final SessionState prevState;
	public final SessionState fallback;
	public SessionState resultLink = null;

	public short questionNum;
	public short previousQNum;
	public short qCountNorm;
	public short qCountAbs;

	public CycleState cycleState;
	public final DataAccessManager answerSet;
	public final StartupDelegate resolver;
	public final SessionContext factory;
	public final RequestConfig context;
	public final Hashtable intermoveletChildStates =
		new Hashtable();
	public final byte intermoveletType;
	public final Store answerSource;
	public final SessionState nextState;
	public final SynevelState parentState;
	public boolean active = true;
	public boolean finalized = false;
	/** Whether the finalizing move that this state takes goes forward. */
	public boolean forwards = false;
	/** Actions that the answers ask for once the question is left, newest first. */
	public PendingAction pendingActions = null;
	public StateMask pendingAnswer = null;

	public SynevelState(SessionContext factory, SessionState failState,
		SessionState prevState, SessionState nextState, RequestConfig context,
		DataAccessManager answerSet, StartupDelegate resolver,
		Store answerSource, byte intermoveletType, SynevelState parentState)
	{
		super();

		this.factory = factory;
		this.context = context;
		this.answerSet = answerSet;
		this.resolver = resolver;
		this.answerSource = answerSource;
		this.fallback = failState;
		this.prevState = prevState;
		this.nextState = nextState;
		this.intermoveletType = intermoveletType;
		this.parentState = parentState;
		Synevel item = answerSet.getSynevel();
		if(isTopLevel())
		{
			updateSynevel = !item.shared;
		}
		else
		{
			updateSynevel = false;
		}

		try
		{
			// Decoding runs first; defaults apply only if questionNum is still 0 afterwards.
			decodeAnswers();
			if(this.questionNum == 0)
			{
				short qNum;
				short prevQNum;
				short qCountN;
				short qCountA;
				answerSet.ensureRecord(false);
				ReplySet info = answerSet.recordInfo;
				if(info == null)
				{
					// No record info yet.
					qNum = item.revision;
					prevQNum = -2;
					qCountN = qCountA = 1;
				}
				else
				{
					qCountN = info.questionCountN;
					qCountA = info.questionCountA;
					prevQNum = info.partNum;
					qNum = info.questionNum;
				}

				// The root cycle state has mask 0 and an initial question of -2.
				CycleState cycleState = new CycleState(answerSet,
					(short)-2, prevQNum, qCountN, null, null, 0,
					context);
				this.setQuestionState(qNum, prevQNum, qCountN, qCountA,
					cycleState);
			}
		}
		catch(Exception e)
		{
			// Any failure during setup aborts construction with code 600.
			throw new CodedException((short)600, this, e);
		}
	}

	// Read the synevel's encoded proof data if there is any; failures are
	// reported to the resolver.
	private void decodeAnswers()
	{
		Synevel synevelRec = answerSet.getSynevel();
		final byte[] encoded = synevelRec.proof;
		try
		{
			if(ByteUtils.hasContent(encoded))
			{
				CipherMode cipher = SessionContext.decodeWithKey(synevelRec, null,
					factory.keys);
				MainMenuRunner synevelReader = new MainMenuRunner(factory, cipher,
					synevelRec, true);
				try
				{
					synevelReader.read(encoded);
				}
				finally
				{
					// Reader resources are released even when reading fails.
					synevelReader.releaseResources();
				}
			}
		}
		catch(Exception e)
		{
			resolver.reportException(new CodedException((short)352,
				synevelRec, e, (byte)2));
		}
	}

	// Get a unique identifier for the state.
	public final String getKey()
	{
		byte[][] params = cycleState.paramValues;
		StringBuffer buffer = new StringBuffer();
		// For example, question 5 with two params gives "5_<hex>_<hex>"; the default 64 slots give
		// 64 separators.
		buffer.append(questionNum);
		for(int i = 0; i < params.length; ++i)
		{
			buffer.append("_");
			buffer.append(StringUtils2.toHex(params[i]));
		}
		return buffer.toString();
	}

	// Finalize the cycle and send the update if needed. At the end of the
	// synevel, also finish all intermovelet child states and remove an
	// inactive synevel from the list. Return the pending state mask merged
	// with those of the children.
	public StateMask finishAnswer(boolean atEndOfSynevel)
	{
		try
		{
			StateMask retVal = null;
			// An inactive state returns null and leaves its pending mask in place.
			if(active)
			{
				StateMask retVal2 = null;
				// Finalization happens once; the flag is set only at the end of the synevel.
				if(!finalized)
				{
					if(updateSynevel || atEndOfSynevel)
					{
						// Replies are written before sendUpdate and answerSet.release, so the
						// update reflects stored state.
						cycleState.finalizeIfRoot();
						answerSet.sendUpdate(questionNum, qCountNorm, qCountAbs,
							previousQNum, atEndOfSynevel);
						answerSet.release();
						if(atEndOfSynevel)
						{
							ListManager listManager = factory.synevelManager;
							Synevel synevel = answerSet.getSynevel();
							Enumeration children = intermoveletChildStates.elements();
							while(children.hasMoreElements())
							{
								SynevelState state = (SynevelState)children.nextElement();
								// Children are always finished as at the end, and their masks are
								// merged in turn.
								StateMask forkNum2 = state.finishAnswer(true);
								if(retVal2 == null)
								{
									retVal2 = forkNum2;
								}
								else if(forkNum2 != null)
								{
									retVal2 = new StateMask(retVal2,
										forkNum2.flags, forkNum2.minCount,
										forkNum2.maxCount);
								}
							}
							// Children are dropped even when some returned no mask.
							intermoveletChildStates.clear();
							// Remove an inactive synevel from the list.
							if(!synevel.active)
							{
								int synevelId = synevel.muid;
								try
								{
									Synevel entry = (Synevel)listManager.listAll
										.get(new Integer(synevelId));
									if(entry != null)
									{
										listManager.removeEntry(entry);
									}
								}
								catch(Exception e)
								{
									// Caught by the outer handler and rewrapped with code 208.
									throw new CodedException((short)57,
										synevelId, e, (byte)3);
								}
							}
							finalized = true;
						}
					}
				}
				if(finalized || !atEndOfSynevel)
				{
					// The pending mask is handed out once and then cleared.
					retVal = pendingAnswer;
					pendingAnswer = null;
					if(retVal2 != null)
					{
						if(retVal == null)
						{
							retVal = retVal2;
						}
						else
						{
							// Child masks merged first, the own pending mask applied last.
							retVal = new StateMask(retVal2, retVal.flags,
								retVal.minCount, retVal.maxCount);
						}
					}
				}
			}
			return retVal;
		}
		catch(Exception e)
		{
			throw new CodedException((short)208, this.toString(), e, (byte)3,
				new Integer(answerSet.getSynevel().muid));
		}
	}

	// Return true if this is a top-level instant, false otherwise.
	public boolean isTopLevel()
	{
		return parentState == null;
	}

	// Set the state of the question being answered.
	public void setQuestionState(short questionNum, short previousQNum,
		short qCountN, short qCountA, CycleState cycleState)
	{
		this.questionNum = questionNum;
		this.previousQNum = previousQNum;
		this.qCountNorm = qCountN;
		this.qCountAbs = qCountA;
		this.cycleState = cycleState;
	}

	// Return a string describing the object.
	public String toString()
	{
		return "SynevelState [_cycleState=" + cycleState
			+ ", _intermoveletChildStates=" + intermoveletChildStates
			+ ", _intermoveletType=" + intermoveletType
			+ ", _isFinalized=" + finalized
			+ ", _isLog=" + false
			+ ", _parentSynevelState=" + (parentState != null)
			+ ", _parentStateNext=" + nextState
			+ ", _parentStatePrev=" + prevState
			+ ", _previousQuestionNum=" + previousQNum
			+ ", _qCountAbs=" + qCountAbs
			+ ", _qCountNorm=" + qCountNorm
			+ ", _questionNum=" + questionNum
			+ ", _updateSynevel=" + updateSynevel
			+ "]";
	}
}
