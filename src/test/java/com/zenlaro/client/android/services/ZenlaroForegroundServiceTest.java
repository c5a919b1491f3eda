package com.zenlaro.client.android.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The foreground service as StartupThread binds it: its notification, the activity's messages 10 and 11, the stop action. */
@RunWith(RobolectricTestRunner.class)
public class ZenlaroForegroundServiceTest {

    static String text(NotificationManager manager) {
        Notification n = shadowOf(manager).getNotification(321);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    static void send(Messenger service, int what, int arg1) throws Exception {
        Message m = Message.obtain(null, what);
        m.arg1 = arg1;
        service.send(m);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationFollowsTheClientAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, ZenlaroForegroundService.class)
                .putExtra("KEY_FOREGROUND_NOTIFICATION_CHANNEL_NAME", "Background services")
                .putExtra("KEY_FOREGROUND_NOTIFICATION_CLIENT_ACTIVE_TEXT", "The client is active.")
                .putExtra("KEY_FOREGROUND_NOTIFICATION_PUSH_ACTIVE_TEXT", "Push messages are active.")
                .putExtra("KEY_FOREGROUND_NOTIFICATION_STOP_SERVICE_TEXT", "Stop");
        ServiceController<ZenlaroForegroundService> controller = Robolectric.buildService(ZenlaroForegroundService.class, bind).create();
        ZenlaroForegroundService service = controller.get();
        Messenger messenger = new Messenger(service.onBind(bind));
        shadowOf(service.looper).idle();
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertEquals("The client is active.,\nPush messages are active.", String.valueOf(foreground.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("Stop", String.valueOf(foreground.actions[0].title));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        send(messenger, 10, 13);
        assertEquals("The client is active.", text(manager));
        send(messenger, 11, 12);
        assertEquals("Push messages are active.", text(manager));
        send(messenger, 11, 13);
        assertTrue(shadowOf(service).isStoppedBySelf());

        Intent stop = shadowOf(foreground.actions[0].actionIntent).getSavedIntent();
        service.onStartCommand(stop, 0, 2);
        assertNull(shadowOf(service).getLastForegroundNotification());
    }
}
