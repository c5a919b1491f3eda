package app.controller.state;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.camera3.ClientProxy;

import static org.junit.Assert.assertTrue;

/** The info screen from the main menu: the app, sync, participant and device rows, then the licences, then back. */
@RunWith(RobolectricTestRunner.class)
public class InfoMenuControllerTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    @Test
    public void infoShowsTheAppSyncAndDeviceThenTheLicences() throws Exception {
        ActivityController<LauncherActivity> app = Start.mainMenu();
        Start.tap(app, "MAIN_MENU_BUTTON_2");
        List<String> shown = Start.shown(app);
        String deviceId = Integer.toString(ClientProxy.getInstance().activity.getSession().customizations.deviceId);
        assertTrue(shown.toString(), shown.contains("Info") && shown.contains("http://127.0.0.1:8180/sync")
                && shown.contains("HTTP") && shown.contains(deviceId) && shown.contains("Open source software"));

        Start.tap(app, "Open source software");
        shown = Start.shown(app);
        assertTrue(shown.toString(), shown.contains("Used libraries") && shown.contains("Apache License Version 2.0 (ALv2)"));
        Start.tap(app, "Back");
        assertTrue(Start.shown(app).contains("Synchronization"));
        Start.tap(app, "FB_LB");
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Main menu"));
    }
}
