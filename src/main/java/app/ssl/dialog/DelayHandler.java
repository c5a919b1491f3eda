package app.ssl.dialog;

import android.os.Handler;
import android.os.Looper;

/**
 * The splash activity's main-thread handler for delayed focus work; busy tells that
 * the screen is still drawing and its focus has not run yet.
 */
public class DelayHandler extends Handler {
    public volatile boolean busy = false;

    public DelayHandler() {
        super(Looper.getMainLooper());
    }
}
