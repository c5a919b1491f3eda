package app.controller.state;

/**
 * Base of the controller states that run inside a Synevel (ControllerState and its transition
 * states): a SynevelState built on the running Synevel's context. The running Synevel state is
 * that context (synevel.state.SynevelContext is synevel.state.SynevelState).
 */
public abstract class ControllerStateBase extends SynevelState {

	public ControllerStateBase(synevel.state.SynevelState state) {
		super(state);
	}
}
