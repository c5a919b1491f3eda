package com.zenlaro.client.android.muve.street.app;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import stubs.sync.SyncServer;

import static org.junit.Assert.assertTrue;

/** After the first sync the main menu lists the synced forms by category, and a form starts at its first question. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    SyncServer sync;

    @Before
    public void serve() throws Exception {
        sync = new SyncServer(SyncServer.PORT, new File("stubs/host/sync-data.txt")).start();
    }

    @After
    public void stop() {
        sync.server.stop(0);
    }

    static List<String> tap(ActivityController<LauncherActivity> controller, String text, String expected) throws Exception {
        Start.find(Start.top(controller.get()), text).performClick();
        List<String> shown = Start.shown(controller);
        for (int i = 0; i < 20 && !shown.contains(expected); i++) {
            Start.wait(controller, 500);
            shown = Start.shown(controller);
        }
        assertTrue(shown.toString(), shown.contains(expected));
        return shown;
    }

    @Test
    public void listsTheSyncedFormsByCategoryAndStartsOne() throws Exception {
        ActivityController<LauncherActivity> controller = Start.launch();
        Start.wait(controller, 3000);
        List<String> menu = tap(controller, "English", "Main menu");
        assertTrue(menu.toString(), menu.contains("Inspections") && menu.contains("Logistics"));

        tap(controller, "Inspections", "Site check");
        tap(controller, "Site check", "Anything to report about the site?");
    }
}
