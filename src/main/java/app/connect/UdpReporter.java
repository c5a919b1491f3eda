/*
 * Forwards an event to ViewFactory for logging. Only when the network is available, the timestamp
 * is non-zero and the message is not blank does it also reset the network state through
 * ViewFactory.
 */
package app.connect;

import android.content.Context;

import java.net.DatagramSocket;

import image.header.StringUtils2;
import image.header.view.ViewFactory;

public class UdpReporter
{
	public DatagramSocket socket = null;
	public boolean started = false;
	public final Context context;


	public UdpReporter(Context activity)
	{
		this.context = activity;
	}

	public void reportEvent(long timestamp, long eventTime, String eventMessage, int eventType, int eventFlags) {
		// Logging runs first and regardless of the checks below; logEvent takes eventTime and the
		// message before timestamp, a different order from this method's own parameters.
		ViewFactory.logEvent(context, eventTime, eventMessage, timestamp, eventType, eventFlags);
		boolean operational = ViewFactory.isNetworkAvailable(context);
		if (!operational)
			return;
		if (timestamp == 0L || StringUtils2.isBlank(eventMessage))
			return;
		ViewFactory.resetNetwork(context);
		ViewFactory.setNetworkState(context, 0, false);
	}
}
