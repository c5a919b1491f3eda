package app.ssl.dialog;

import android.os.Handler;

/** Handler carrying an enabled flag */
public class FlaggedHandler extends Handler {
    public boolean enabled;
    /**
     * The no-argument Handler constructor binds to the calling thread's looper. The flag starts
     * out false.
     */
    public FlaggedHandler(){
        enabled = false;
    }
}
