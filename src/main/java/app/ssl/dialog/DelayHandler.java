package app.ssl.dialog;

import android.os.Handler;

/** Handler for delayed focus requests; busy while one is pending. */
public class DelayHandler extends Handler {
    public boolean busy = false;
}
