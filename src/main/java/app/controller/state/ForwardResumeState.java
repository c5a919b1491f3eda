/*
 * Resumes a synevel transition going forward and hands off to NewQuestionSetupState. It may first
 * finish each screen's runner, processes the screens unless the start cycle already holds a
 * working child, then either cancels the start cycle back to its parent or stays in it, depending
 * on whether the previous question number is that cycle's initial one.
 */
package app.controller.state;

import app.error.CodedException;
import app.session.engine.SessionState;
import app.variables.MelQuestionRunner;
import synevel.state.CycleState;
import synevel.state.SynevelState;
import survey.screen.ScreenData;

public class ForwardResumeState extends SynevelTransitionState {

	public ForwardResumeState(SynevelState state, ScreenData[] screens, boolean reverseOrder) {
		super(state, screens, (byte) 1);
		this.reverseOrder = reverseOrder;
	}

	public boolean reverseOrder;

	@Override
	public SessionState getNext() {
		try {
			// Runners are finished from the last screen to the first, with progress set to 9
			// before and 10 after each finish.
			if (reverseOrder) {
				for (int i = movelets.length - 1; i >= 0; i--) {
					ScreenData synevel = movelets[i];
					MelQuestionRunner sender1 = synevel.serverSender;
					synevel.state.progress = 9;
					sender1.finish();
					synevel.state.progress = 10;
				}
			}
			if (startState.workingChild == null) processMovelets();
			short newPrevQNum, actualNewPrevQNum;
			CycleState nextState1;
			boolean isSaved;
			final short _currentQPrevNum = state.previousQNum;

			if (_currentQPrevNum != -2 && startState.initQNum == _currentQPrevNum) {
				newPrevQNum = startState.prevQNum;

				if (dirty) {
					if ((actualNewPrevQNum = startState.getReplyQNum(_currentQPrevNum)) != newPrevQNum) {
						throw new IllegalStateException("Invalid prevQNum on back operation: " + actualNewPrevQNum + " != " + newPrevQNum);
					}
				}
				if ((nextState1 = startState.parent) == null) {
					throw new RuntimeException("Invalid cycle cancel: newCycleState=null, _currentQPrevNum=" + _currentQPrevNum);
				}
				nextState1.clearChild(startState);
				isSaved = false;
			} else {
				newPrevQNum = startState.getReplyQNum(_currentQPrevNum);
				nextState1 = startState;
				isSaved = true;
			}
			// The previous question number is passed as the action and the resolved number as
			// prevQNum; keepPrev is false only when the cycle was cancelled.
			return new NewQuestionSetupState(state, _currentQPrevNum, newPrevQNum, nextState1, isSaved, true, 1);
		} catch (Exception ex) {
			throw new CodedException((short) 602, this, ex);
		}
	}
}
