/*
 * Handles keys for a video screen view. On key-down, enter runs the host item's action through the
 * host's listener, and arrow, tab and space keys are consumed. Every other key, and any key-up,
 * returns false so it is passed on.
 */
package app.calendar.view;

import android.view.KeyEvent;
import android.view.View;

/**
 * Consumes arrow, tab and space key presses; enter triggers the item's action.
 * 
 * 
 */
public class KeyFilterListener implements View.OnKeyListener {

	/** parent view. */
	public final VideoScreenView host;

	/**
	 * constuctor.
	 * 
	 * @param view
	 *            view
	 */
	public KeyFilterListener(final VideoScreenView view) {
		host = view;
	}

	@Override
	public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				// Enter only breaks out of the switch, so after the action runs it still reaches
				// the final return false and is not consumed.
				host.listener.handleAction(null, host.item.getAction());
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_LEFT:
				return true;
			case KeyEvent.KEYCODE_TAB:
			case KeyEvent.KEYCODE_SPACE:
				return true;
			default:
				return false;
			}
		}
		return false;
	}

}
