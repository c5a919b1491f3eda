package app.controller.state;

import app.dataaccess.model.ListManager;
import app.dns.reply.Synevel;
import app.error.CodedException;
import app.session.engine.SessionState;
import synevel.state.SynevelState;
import survey.screen.ScreenData;

/**
 * Commit pass: processes the movelets, sends the root update, may create a list item and releases
 * data access before handing over to the given state. With null movelets it only hands over.
 */
public class SynevelTransitionCommitState extends SynevelTransitionState {

	public SynevelTransitionCommitState(SynevelState state, ScreenData[] screens, SessionState nextState1) {
		super(state, screens, (byte) 2);
		this.nextState2 = nextState1;
	}
	public final SessionState nextState2;

	@Override
	public SessionState getNext() {
		try {
			if (movelets != null) {
				processMovelets();

				// test if root synevel cycle is to be send
				if (state.updateSynevel && state.cycleState.isRoot()) {
					startState.finalizeIfRoot();
					dataAccessManager.sendUpdate(state.questionNum, state.qCountNorm, state.qCountAbs, state.previousQNum, false);
				}

				ListManager listManager = context.synevelManager;
				Integer ownerId = new Integer(state.answerSet.getKeyInfo().id);
				// An item is created only when items are being built, the owner is listed and the
				// close-current lookup finds its synevel.
				if (listManager.buildItems && listManager.listAll.containsKey(ownerId)) {
					Synevel impl = (Synevel)listManager.listAll.get(ownerId);
					if (listManager.closeCurrent.get(impl) != null) listManager.createItem(ownerId, true);
				}
				dataAccessManager.release();
			}

			return nextState2;
		} catch (Exception ex) {
			throw new CodedException((short) 602, this, ex);
		}
	}
}
