/*
 * Receives a broadcast and starts the push listener service through ViewFactory.
 */
package com.zenlaro.client.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import image.header.view.ViewFactory;

public class PushListenerStartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // An IllegalStateException while starting is dropped, so the broadcast completes.
            ViewFactory.startPushService(context);
        } catch (IllegalStateException exception) {
        }
    }
}
