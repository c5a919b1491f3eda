package com.zenlaro.client.android.muve.street.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intents the running launcher takes (SplashActivity.onNewIntent) and its swipes. */
@RunWith(RobolectricTestRunner.class)
public class LauncherIntentTest {

    static final String CALLER = "com.example.caller";

    @Rule
    public final Start.Served sync = new Start.Served();
    ActivityController<LauncherActivity> app;

    @Before
    public void start() throws Exception {
        app = Start.mainMenu();
    }

    /** Waits until the screen shows the text (at most 10 s). */
    boolean shows(String text) throws Exception {
        for (int i = 0; i < 20 && !Start.shown(app).contains(text); i++) {
            Start.wait(app, 500);
        }
        return Start.shown(app).contains(text);
    }

    @Test
    public void orientationIntentsLockOrFreeTheScreen() throws Exception {
        app.newIntent(new Intent("LANDSCAPE"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, app.get().getRequestedOrientation());
        Settings.System.putInt(app.get().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        app.newIntent(new Intent("AUTO"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, app.get().getRequestedOrientation());
        app.newIntent(new Intent("PORTRAIT"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, app.get().getRequestedOrientation());
    }

    @Test
    public void refreshAlarmSyncsWhenDue() throws Exception {
        int before = sync.requests.size();
        app.newIntent(new Intent("autosyncrefreshAlarmDEMO"));
        Start.wait(app, 3000);
        assertEquals(before, sync.requests.size());
        // automatic sync every minute, the last one long ago
        app.get().session.managerFactory.pushProxy.autosyncInterval = 60000;
        app.get().session.managerFactory.pushProxy.lastSyncTime = 0;
        app.newIntent(new Intent("autosyncrefreshAlarmDEMO"));
        Start.wait(app, 3000);
        assertEquals(before + 1, sync.requests.size());
        assertTrue(shows("Main menu"));
    }

    @Test
    public void otherAppsOpenCategoriesAndForms() throws Exception {
        Start.install(CALLER);

        app.newIntent(new Intent("category").putExtra("sp_callbackPackage", CALLER).putExtra("sp_category", "Logistics"));
        assertTrue(shows("Delivery"));
        app.newIntent(new Intent("categoryforce").putExtra("sp_callbackPackage", CALLER)
                .putExtra("sp_category", new String[]{"Inspections"}));
        assertTrue(shows("Site check"));
        app.newIntent(new Intent("execute").putExtra("sp_callbackPackage", CALLER).putExtra("sp_synevelId", 200));
        assertTrue(shows("Was the delivery complete?"));
        Start.tap(app, "Complete");
        Start.tap(app, "OK");
        assertTrue(shows("Notes on the delivery"));
        Start.tap(app, "OK");
        // the form done, the caller is started again
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = 0; i < 10 && (started == null || !CALLER.equals(started.getPackage())); i++) {
            Start.wait(app, 500);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(CALLER, started.getPackage());
    }

    @Test
    public void swipesGoOnAndBack() throws Exception {
        Start.tap(app, "Inspections");
        assertTrue(shows("Site check"));
        Start.swipe(app.get(), false);
        assertTrue(shows("Main menu"));
        Start.tap(app, "Inspections");
        Start.tap(app, "Site check");
        assertTrue(shows("Anything to report about the site?"));
        Start.swipe(app.get(), true);
        assertTrue(shows("How is the site?"));
        Start.swipe(app.get(), false);
        assertTrue(shows("Anything to report about the site?"));
    }
}
