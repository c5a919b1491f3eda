package app.controller.state;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.session.engine.SessionController;
import stubs.sync.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The sync while minimised (mode 1): the main menu's minimise action (event 204) keeps the menu
 * behind ControllerStateMinimized, which syncs with mode 1 on its timer's event (230). This build
 * offers neither the action (MainMenuCategoryState.minimizeEnabled is false) nor the interval
 * option, and the screen manager can't show the state (DeviceSettings.showResult reads its
 * report, which is null, so its timer is never set): the test sends both events.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerStateMinimizedTest {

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
    public void theMinimisedAppSyncsOnItsTimerEvent() throws Exception {
        ActivityController<LauncherActivity> app = Start.mainMenu();
        SessionController controller = app.get().session.manager;
        int before = sync.requests.size();
        controller.dispatch(controller.getSequence(), 204);
        Start.wait(app, 1000);
        assertTrue(controller.state.toString(), controller.state instanceof ControllerStateMinimized);
        assertEquals(before, sync.requests.size());
        controller.dispatch(controller.getSequence(), 230);
        for (int i = 0; i < 20 && sync.requests.size() == before; i++) {
            Start.wait(app, 500);
        }
        System.out.println("minimised: " + sync.requests.get(sync.requests.size() - 1));
        assertEquals(before + 1, sync.requests.size());
        assertTrue(sync.requests.get(before), sync.requests.get(before).contains("mode 1,"));
    }
}
