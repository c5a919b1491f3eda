package com.zenlaro.client.android.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;
import image.header.view.ViewFactory;
import stubs.push.PushServer;
import stubs.sync.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: the service registers at the push server, and a pushed form becomes a stored notification that opens it. */
@RunWith(RobolectricTestRunner.class)
public class PushListenerServiceTest {

    PushServer server;

    @After
    public void stop() {
        if (server != null) {
            server.socket.close();
        }
    }

    static void idle(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void registersThenShowsStoresAndOpensAPushedForm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ViewFactory.configurePush(app, null, true);
        app.getSharedPreferences("pushPreferences", Context.MODE_PRIVATE).edit()
                .putString("pushHostAddress", "127.0.0.1").putLong("userId", 7).putLong("secret", 99).commit();
        server = new PushServer(PushServer.PORT);
        new Thread(server).start();

        new PushListenerStartServiceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent start = shadowOf(app).getNextStartedService();
        PushListenerService service = Robolectric.buildService(PushListenerService.class, start).create().startCommand(0, 1).get();
        for (int i = 0; i < 50 && server.clients.isEmpty(); i++) {
            idle(100);
        }
        assertTrue(server.clients.containsKey(7L));

        assertEquals(1, server.send(PushServer.packet(7, 99, PushServer.form(100, "Site check", "Remarks"))));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 80 && shadowOf(manager).size() == 0; i++) {
            idle(100);
        }
        Notification shown = shadowOf(manager).getNotification(100);
        assertEquals("Site check", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Remarks", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue(service.hasRecord(100));

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(100, tap.getIntExtra("SYNEVEL_ID", 0));
        assertTrue(tap.getBooleanExtra("NOTIFICATION_START", false));

        // after a reboot (a new process), the boot broadcast's start shows the stored notification again
        manager.cancelAll();
        PushListenerService.notifiedIds.clear();
        new PushListenerStartServiceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertEquals("Site check", shadowOf(manager).getNotification(100).extras.getString(Notification.EXTRA_TITLE));
    }

    /** A registered user turns push on in the options (off, the notification says no push): the next start registers at the push host of the app's settings. */
    @Test
    public void nextStartWithPushOnRegistersTheUserAtTheSettingsPushHost() throws Exception {
        server = new PushServer(PushServer.PORT);
        new Thread(server).start();
        SyncServer sync = Start.serve();
        try {
            ActivityController<LauncherActivity> app = Start.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("zenlaro://?action=register&7&AB")));
            Start.wait(app, 5000);
            // push is off: the foreground notification says only that the client is active
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals("The client is active.", String.valueOf(shadowOf(manager).getNotification(321).extras.getCharSequence(Notification.EXTRA_TEXT)));
            Start.tap(app, "MAIN_MENU_BUTTON_1");
            Start.tap(app, "Push messages");
            app = Start.launch();
            for (int i = 0; i < 100 && server.clients.isEmpty(); i++) {
                Start.wait(app, 100);
            }
            assertTrue(server.clients.containsKey(7L));
        } finally {
            sync.server.stop(0);
        }
    }
}
