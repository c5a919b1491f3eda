package app.calendar.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.zenlaro.client.android.activities.GoogleMapsActivity;
import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.MainMenuTest;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Form 700: the location screen takes one fix from the location manager and opens it on the map. */
@RunWith(RobolectricTestRunner.class)
public class CaptureLocationScreenTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    @Test
    public void capturesOneFixAndOpensItOnTheMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a device with the maps library
        shadowOf(app.getPackageManager()).addSystemSharedLibraryName("com.google.android.maps");
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        MainMenuTest.tap(controller, "Field kit", "Site location");
        MainMenuTest.tap(controller, "Site location", "Where is the site?");

        // GPS off: the capture button opens the location settings
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Start.tap(controller, "FB_MB_ACTION");
        ShadowActivity.IntentForResult settings = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(3, settings.requestCode);

        // back from the settings with location still off: no capture starts
        controller.get().onActivityResult(3, Activity.RESULT_CANCELED, null);
        assertFalse(Start.shown(controller).toString(), Start.shown(controller).contains("Capturing..."));

        // GPS on: one fix
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Start.tap(controller, "FB_MB_ACTION");
        Start.fix("48.1371,11.5754");
        for (int i = 0; i < 10 && !Start.shown(controller).contains("48.1371:11.5754"); i++) {
            Start.wait(controller, 500);
        }
        System.out.println("location screen: " + Start.shown(controller));
        assertTrue(Start.shown(controller).toString(), Start.shown(controller).contains("48.1371:11.5754"));

        CaptureLocationScreen screen = (CaptureLocationScreen) Start.find(Start.top(controller.get()), "CaptureLocationScreenView");
        com.zenlaro.client.android.ui.header.HeaderBar bar = (com.zenlaro.client.android.ui.header.HeaderBar) screen.switchBar;
        // the header's map button: the fix on the map
        assertTrue(bar.switchViewButton.isShown());
        bar.switchViewButton.performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(GoogleMapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(48.1371, map.getDoubleExtra("latitude", 0), 1e-9);
    }
}
