package app.ssl.dialog;

import android.os.Handler;
import android.os.Looper;

/**
 * The splash activity's main-thread handler for delayed focus work; destroyed tells that
 * the activity is destroyed, so posted tasks must not touch its views.
 */
public class SslWebView extends Handler {
    public volatile boolean destroyed = false;

    public SslWebView() {
        super(Looper.getMainLooper());
    }
}
