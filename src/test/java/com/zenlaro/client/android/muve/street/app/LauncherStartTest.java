package com.zenlaro.client.android.muve.street.app;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import stubs.sync.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's first run from its launcher: the language choice, then the sync, then the main menu. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    SyncServer sync;

    @Before
    public void serve() throws Exception {
        sync = new SyncServer(SyncServer.PORT, new File("stubs/host/sync-data.txt")).start();
    }

    @After
    public void stop() {
        sync.server.stop(0);
    }

    @Test
    public void firstRunAsksTheLanguageThenSyncsIntoTheMainMenu() throws Exception {
        ActivityController<LauncherActivity> controller = Start.launch();
        Start.wait(controller, 3000);
        assertTrue(Start.shown(controller).toString(), Start.shown(controller).contains("Language"));
        assertTrue(sync.requests.isEmpty());

        Start.find(Start.top(controller.get()), "English").performClick();
        for (int i = 0; i < 20 && !Start.shown(controller).contains("Main menu"); i++) {
            Start.wait(controller, 500);
        }
        assertTrue(Start.shown(controller).toString(), Start.shown(controller).contains("Main menu"));
        assertEquals(1, sync.requests.size());
        assertTrue(sync.requests.get(0), sync.requests.get(0).contains("full sync true"));
    }
}
