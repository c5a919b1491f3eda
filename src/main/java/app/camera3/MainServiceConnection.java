/*
 * Connects the splash activity to a bound service. On connect it wraps the binder in a Messenger
 * and sends the value 10 through the activity. On disconnect it clears the messenger and the
 * proxy's session, then calls the activity's onDestroy directly.
 */
package app.camera3;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

public class MainServiceConnection implements ServiceConnection {

    public final SplashActivity activity;

    public MainServiceConnection(SplashActivity activity){
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder newIBinder) {
        activity.serviceMessenger = new Messenger(newIBinder);
        activity.sendToService(10);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        activity.serviceMessenger = null;
        if (ClientProxy.getInstance() != null)
            ClientProxy.getInstance().session = null;
        activity.onDestroy();
    }
}
