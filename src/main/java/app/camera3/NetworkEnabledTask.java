/*
 * Logs that a network was enabled. Only if ViewFactory reports a network as available, it then
 * runs the follow-up work in order: network-enabled handling, sending pending items, loading
 * pending items, and scheduling a sync. Otherwise the task only logs.
 */
package app.camera3;

import android.content.Context;
import android.util.Log;

import image.header.view.ViewFactory;

import com.zenlaro.client.android.app.NetworkStateReceiver;

// ------------------------------------------------------------------------
//
// Runs the follow-up work once a new network has been enabled
//
// ------------------------------------------------------------------------
public class NetworkEnabledTask implements Runnable {

    public final Context appContext;

    public NetworkEnabledTask(NetworkStateReceiver networkStateReceiver, Context context) {
        this.appContext = context;
    }

    @Override
    public void run() {
        Log.i(NetworkStateReceiver.TAG, "New network enabled!");
        if (ViewFactory.isNetworkAvailable(appContext)) {
            ViewFactory.onNetworkEnabled(appContext);
            ViewFactory.sendPending(appContext);
            ViewFactory.loadPending(appContext);
            ViewFactory.scheduleSync(appContext, 0, false);
        }
    }
}
