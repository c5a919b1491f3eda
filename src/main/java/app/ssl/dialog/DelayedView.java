package app.ssl.dialog;

import android.os.Handler;

/** Handler carrying an active flag */
public class DelayedView extends Handler {
    public boolean active;
    /**
     * The no-argument Handler constructor binds to the calling thread's looper. The flag starts
     * out false.
     */
    public DelayedView(){
        active = false;
    }
}
