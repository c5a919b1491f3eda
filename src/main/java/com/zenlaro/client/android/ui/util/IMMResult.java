package com.zenlaro.client.android.ui.util;

import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Receives the result of InputMethodManager.showSoftInput/hideSoftInput; getResult() waits a short
 * while for it.
 */
public class IMMResult extends ResultReceiver {

    /** Longest wait for the result, in ms. */
    public static final long TIMEOUT = 500L;

    public int result = -1;
    public boolean received = false;

    public IMMResult() {
        super(null);
    }

    @Override
    public synchronized void onReceiveResult(int resultCode, Bundle resultData) {
        result = resultCode;
        received = true;
        notifyAll();
    }

    /**
     * The InputMethodManager.RESULT_* code, or -1 when none came within the timeout.
     */
    public synchronized int getResult() {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!received) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                break;
            }
        }
        return result;
    }
}
