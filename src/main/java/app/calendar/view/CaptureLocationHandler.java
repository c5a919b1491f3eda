/*
 * Receives the fix produced by CaptureLocationScreen's worker thread and turns it into an answer.
 * The fix is stored as the owner's lastLocation and formatted as "lat:lon", or an empty string
 * when missing. Deferred updates outside the special layout are sent directly after 100 ms;
 * everything else is enqueued as a ScanEvent for the step.
 */
package app.calendar.view;

import android.os.Handler;
import android.os.Message;

import app.controller.event.input.ScanEvent;
import app.location.LocationFix;
import app.wire.survey.AnswerResponse;

public class CaptureLocationHandler extends Handler {

	public final CaptureLocationScreen owner;

	public CaptureLocationHandler(final CaptureLocationScreen owner) {
		this.owner = owner;

	}

	@Override
	public void handleMessage(final Message msg2) {
		owner.lastLocation = (LocationFix) msg2.obj;
		String coords = "";
		if (!owner.lastLocation.isMissing())
			coords = owner.formatCoordinates(owner.lastLocation.getLatitude(), owner.lastLocation.getLongitude());

		final short key = owner.screenModel.getKey();
		final String label = owner.screenModel.getLabel();

		final AnswerResponse value = new AnswerResponse(key, label, coords);
		final byte type = owner.screenModel.getMenuType();

		// deferredUpdate is set only when periodic updates are configured. The new Handler posts
		// on the current looper, so the send happens on this handler's thread.
		if (owner.deferredUpdate && !owner.hasSpecialLayout) {
			try {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						owner.listener.sendAnswerResponse(value, owner.screenModel.getStepId());
					}
				}, 100);
			} catch (final Exception ignore) {}
		} else {
			owner.listener.enqueue(new ScanEvent(owner.screenDef.getStepId(), type, value));
		}
		
		super.handleMessage(msg2);
	}

}
