package app.ssl.dialog;

import android.os.Handler;
import android.os.Looper;

/**
 * The splash activity's main-thread handler for delayed focus work; active tells that
 * a field's focus is posted and has not run yet.
 */
public class DelayedView extends Handler {
    public volatile boolean active = false;

    public DelayedView() {
        super(Looper.getMainLooper());
    }
}
