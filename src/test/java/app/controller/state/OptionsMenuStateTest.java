package app.controller.state;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


import app.camera3.ClientProxy;
import app.session.ClientSettings;
import stubs.sync.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The options screen from the main menu: a changed option shows, is stored and is there again next time. */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuStateTest {

    SyncServer sync;

    @Before
    public void serve() throws Exception {
        sync = Start.serve();
    }

    @After
    public void stop() {
        sync.server.stop(0);
    }

    @Test
    public void changedOptionsShowAreStoredAndStay() throws Exception {
        ActivityController<LauncherActivity> app = Start.mainMenu();
        Start.tap(app, "MAIN_MENU_BUTTON_1");
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Options") && Start.shown(app).contains("100 %"));

        Start.tap(app, "Font size");
        Start.tap(app, "125 %");
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("125 %"));
        ClientSettings settings = ClientProxy.getInstance().activity.getSession().customizations;
        boolean ringtone = settings.isRingtoneEnabled();
        Start.tap(app, "Ringtone");

        settings.fontSizeMultiplicator = 100;
        settings.ringtoneEnabled = ringtone;
        settings.loadSettings();
        assertEquals(125, settings.fontSizeMultiplicator);
        assertEquals(!ringtone, settings.isRingtoneEnabled());

        Start.tap(app, "Back");
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Main menu"));
        Start.tap(app, "MAIN_MENU_BUTTON_1");
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("125 %"));
    }

    @Test
    public void hardResetFromTheOptionsStartsANewSession() throws Exception {
        ActivityController<LauncherActivity> app = Start.mainMenu();
        ClientSettings settings = ClientProxy.getInstance().activity.getSession().customizations;
        int session = settings.sessionId;
        int requests = sync.requests.size();
        Start.tap(app, "MAIN_MENU_BUTTON_1");
        Start.tap(app, "Hard reset");
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Delete all data and settings?"));
        Start.tap(app, "OK");
        Start.wait(app, 4000);
        // settings and data are gone (the language too); a new session syncs and the options show again
        assertEquals(null, settings.language);
        assertTrue(session != settings.sessionId);
        assertEquals(requests + 1, sync.requests.size());
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Options"));
    }
}
