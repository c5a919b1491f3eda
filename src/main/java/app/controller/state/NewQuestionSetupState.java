/*
 * Turns the outcome of a synevel transition into the next session state. For a question action it
 * settles the normal count and the previous question number from the current and target cycles,
 * may send an update for a root cycle, records the question state and moves on to a pending MEL
 * trigger. Exit actions record the state and finalize.
 */
package app.controller.state;

import app.connect.ServiceRegistry;
import app.dns.reply.Reply;
import app.error.CodedException;
import app.session.engine.SessionState;
import synevel.state.CycleState;
import synevel.state.SynevelState;

/**
 * An action of -1, -2 or -3 exits the synevel; any other value is the next question. Counts
 * advance by at least one: with qCountNorm 5, zero movelets give 6 and three give 8.
 */
public class NewQuestionSetupState extends ControllerState {

	public NewQuestionSetupState(SynevelState state, short action, short prevQNum, CycleState newCycleState, boolean isSaved, boolean forward, int synevelListSize) {
		super(state);
		this.action = action;
		this.targetState = newCycleState;
		this.keepPrev = isSaved;
		this.forward = forward;
		this.prevQNum = prevQNum;
		this.synevelCount = synevelListSize;
	}

	public final short action, prevQNum;
	public final CycleState targetState;
	public final boolean keepPrev, forward;	// previous answer is saved in DB
	public final int synevelCount;


	@Override
	public SessionState getNext() {
		try {
			short pCount = (short)(state.qCountNorm + Math.max(1, synevelCount));
			short newPrevQNum;
			short qCount = (short)(state.qCountAbs + Math.max(1, synevelCount));

			if (action != -3 && action != -2 && action != -1) {
				CycleState r = state.cycleState;
				// Moving forward from a deeper cycle to a shallower target restores the current
				// cycle's own count and previous question number.
				if (r.depth() > targetState.depth() && forward) {
					pCount = r.qCountNorm;
					newPrevQNum = r.prevQNum;
				} else {
					// child question
					if (r.depth() < targetState.depth()) {
						targetState.applyAnswers(pCount);
						newPrevQNum = prevQNum;
					}
					// determine -next- question
					else {
						// A valid stored reply for the action whose count is below the computed
						// one rewinds to it: with pCount 8 and questionCountN 5, pCount becomes 5
						// and the reply's partNum becomes the previous question.
						Reply ans = this.targetState.findAnswer(action, true);
						if (ans != null && ans.isValid() && pCount > ans.questionCountN) {
							ans.parse(((ServiceRegistry)sessionStore).fileLogger);
							pCount = ans.questionCountN;
							newPrevQNum = ans.partNum;
						} else newPrevQNum = prevQNum;
						if (keepPrev && ans != null) {
							targetState.applyAnswers(pCount);
						}
					}
				}
				// debug builds never pass this check
				if (dirty) {
					if (newPrevQNum == 0) throw new IllegalStateException("_actualNewPrevQNum is 0 (this=" + getClass() + ")");
					throw new NullPointerException();
				}

				if (state.updateSynevel && this.targetState.finalizeIfRoot()) {
					dataAccessManager.sendUpdate(action, pCount, qCount, newPrevQNum, false);
				}
				state.setQuestionState(action, newPrevQNum, pCount, qCount, this.targetState);

				SessionState resLink = state.resultLink;
				// Without a result link, the next step is a fresh question state carrying the same
				// direction.
				if (resLink == null) resLink = new ControllerStateSynevelQuestion(state, forward);
				return new SynevelStatePendingMELTrigger(state, resLink, true, false, false, false, false);
			} else {
				// Action -2 zeroes the normal count, and only action -1 is passed to the finalized
				// state as true.
				if (action == -2) pCount = 0;
				state.setQuestionState(action, prevQNum, pCount, qCount, this.targetState);
				return new SynevelStateFinalized(state, action == -1);
			}
		} catch (Exception ex) {
			throw new CodedException((short) 604, state, ex);
		}
	}

	@Override
	public Boolean getSessionFlag() {return true;}
	@Override
	public Boolean getNextSessionFlag() {return true;}

	@Override
	public String toString() {
		return "ControllerStateSynevelTransitionSetupNewQuestionState";
	}
}
