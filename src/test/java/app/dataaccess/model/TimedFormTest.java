package app.dataaccess.model;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import stubs.sync.SyncServer;

import static org.junit.Assert.assertTrue;

/**
 * A timed form from the sync (stubs/host/sync-timed.txt: flags 1, due 15 s after the sync): the
 * list arms its time, and the main menu starts it then.
 */
@RunWith(RobolectricTestRunner.class)
public class TimedFormTest {

    SyncServer sync;

    @Before
    public void serve() throws Exception {
        sync = new SyncServer(SyncServer.PORT, new File("stubs/host/sync-timed.txt")).start();
    }

    @After
    public void stop() {
        sync.server.stop(0);
    }

    @Test
    public void aFormDueFromTheSyncStartsFromTheMainMenu() throws Exception {
        ActivityController<LauncherActivity> app = Start.mainMenu();
        ListManager list = app.get().session.managerFactory.synevelManager;
        assertTrue(list.timeouts.toString(), list.timeouts.containsKey(1901));
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Timed forms"));
        for (int i = 0; i < 40 && !Start.shown(app).contains("Is the round done?"); i++) {
            Start.wait(app, 500);
        }
        System.out.println("due: " + Start.shown(app));
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Is the round done?"));
    }
}
