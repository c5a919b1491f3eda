package com.zenlaro.client.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.camera3.NetworkEnabledTask;

/**
 * Receives the connectivity changes and, off the main thread, runs the follow-up work of a
 * network that has become available (NetworkEnabledTask).
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    public static final String TAG = "NetworkStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Network state changed: " + (intent != null ? intent.getAction() : null));
        new Thread(new NetworkEnabledTask(this, context.getApplicationContext()), TAG).start();
    }
}
