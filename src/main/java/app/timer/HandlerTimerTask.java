package app.timer;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

/**
 * Sends a message to a handler whose value is "what".
 */
public class HandlerTimerTask extends TimerTask {
	public final Handler handler;
	public final int what;

	public HandlerTimerTask(Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		// Runs on the Timer thread. The message is delivered on the handler's own thread.
		Message.obtain(handler, what).sendToTarget();
	}
}
