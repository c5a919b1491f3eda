package com.zenlaro.client.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.camera3.ClientProxy;
import app.camera3.SplashActivity;
import app.synevel.screen.DeviceSettings;

/**
 * Receives the delete intent of a push notification that the user swiped away (extra
 * "notificationID"): the screen manager forgets the notification and updates the badge.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("notificationID", -1);
        if (id < 0 || ClientProxy.getInstance() == null) {
            return;
        }
        SplashActivity activity = ClientProxy.getInstance().activity;
        DeviceSettings device = activity != null ? activity.splashController : null;
        if (device != null) {
            device.cancelNotification(id);
        }
    }
}
