package com.zenlaro.client.android.muve.street.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.push.notify.NotificationHelper;
import stubs.push.PushServer;
import com.zenlaro.client.android.app.NotificationDismissedReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push while the app runs: a pushed form goes to the activity; dismissing a notification cancels it; a tap hands the
 * launcher the form's id and the form opens.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    /** This tree's sync stand-in with its data file, once the port is free (another test run may hold it). */

    @Test
    public void tapOpensTheForm() throws Exception {
        Intent tap = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        tap.putExtra("SYNEVEL_ID", 100).putExtra("NOTIFICATION_START", true);
        RuntimeEnvironment.getApplication().getSharedPreferences("pushPreferences", Context.MODE_PRIVATE).edit()
                .putString("pushHostAddress", "127.0.0.1").putLong("userId", 7).putLong("secret", 99).commit();
        PushServer push = new PushServer(PushServer.PORT);
        new Thread(push).start();
        ActivityController<LauncherActivity> controller = Start.launch();
        Start.wait(controller, 3000);
        Start.find(Start.top(controller.get()), "English").performClick();
        Start.wait(controller, 5000);
        // the user turns push on in the options and comes back to the app: its push service listens
        Start.tap(controller, "MAIN_MENU_BUTTON_1");
        Start.tap(controller, "Push messages");
        Start.tap(controller, "Back");
        controller.pause().stop().start().resume();
        Start.wait(controller, 3000);
        assertTrue(Start.shown(controller).contains("Main menu"));

        // while the app shows, the push service hands a pushed form to the activity, not to the notification bar
        NotificationManager manager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            assertEquals(1, push.send(PushServer.packet(7, 99, PushServer.form(100, "Site check"))));
            Start.wait(controller, 1500);
        } finally {
            push.socket.close();
        }
        assertTrue(controller.get().session.managerFactory.synevelManager.encodedContexts.containsKey(100));
        assertNull(shadowOf(manager).getNotification(100));

        NotificationHelper.show(manager, controller.get(), null, "Site check", "Remarks", 100, 1);
        Intent dismissed = shadowOf(shadowOf(manager).getNotification(100).deleteIntent).getSavedIntent();
        new NotificationDismissedReceiver().onReceive(controller.get(), dismissed);
        assertNull(shadowOf(manager).getNotification(100));

        controller.newIntent(tap);
        for (int i = 0; i < 10 && !Start.shown(controller).contains("Anything to report about the site?"); i++) {
            Start.wait(controller, 500);
        }
        assertTrue(Start.shown(controller).contains("Anything to report about the site?"));
    }
}
