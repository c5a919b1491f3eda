/*
 * Runs the setup pass over the screens and builds the next NewQuestionSetupState from its results,
 * with forward false and the screen count. When data access is active, its start and end indices
 * are read before the cache is cleared and released, then passed with the setup state to a menu
 * sync state.
 */
package app.controller.state;

import app.error.CodedException;
import app.session.engine.SessionState;
import synevel.state.SynevelState;
import survey.screen.ScreenData;

public class SynevelTransitionSetupState extends SynevelTransitionState {

	public SynevelTransitionSetupState(SynevelState state, ScreenData[] screens) {
		super(state, screens, (byte) 0);
	}

	@Override
	public SessionState getNext() {
		try {
			if (movelets == null) throw new IllegalStateException();
			processMovelets();
			final int len = movelets.length;
			final NewQuestionSetupState questionSetupState1 = new NewQuestionSetupState(state, newQNum, oCount, nextState, hasNext,false, len);

			if (this.dataAccessManager.active) {
				final int startIndex1 = dataAccessManager.startIndex, endIndex1 = dataAccessManager.endIndex;
				dataAccessManager.clearCache();
				dataAccessManager.release();
				return new ControllerStateMenuStartSync(context, questionSetupState1, 49, dataAccessManager, startIndex1, endIndex1);
			} else return questionSetupState1;
		} catch (Exception ex) {
			throw new CodedException((short) 602, this, ex);
		}
	}
}
