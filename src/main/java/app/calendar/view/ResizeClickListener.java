package app.calendar.view;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Listener that resizes the video controller to the size of the video
 * container when clicked.
 * 
 * 
 */
public class ResizeClickListener implements View.OnClickListener {

	/** parent view. */
	public final VideoScreenView host;

	/**
	 * constructor.
	 * 
	 * @param view
	 *            view
	 */
	public ResizeClickListener(final VideoScreenView view) {
		host = view;
	}

	/**
	 * Does nothing until the player object exists. Uses the container's measured size, so the
	 * container must already be laid out; then shows the controller with timeout 1500.
	 */
	@Override
	public void onClick(final View v) {

		if (host.controller.getFensterPlayerObject() != null) {
			host.controller.showPersistent();

			host.controller.setLayoutParams(new RelativeLayout.LayoutParams(host.videoContainer.getMeasuredWidth(), host.videoContainer.getMeasuredHeight()));

			host.controller.show(1500);
		}
	}

}
