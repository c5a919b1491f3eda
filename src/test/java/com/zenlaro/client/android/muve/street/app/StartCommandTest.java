package com.zenlaro.client.android.muve.street.app;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.sync.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A deep link's action is a start command (StartupDelegate.handleCommand): each reaches what it names. */
@RunWith(RobolectricTestRunner.class)
public class StartCommandTest {

    SyncServer sync;

    @Before
    public void serve() throws Exception {
        sync = Start.serve();
    }

    @After
    public void stop() {
        sync.server.stop(0);
    }

    /** Starts the launcher with the link and waits until the screen shows the text. */
    ActivityController<LauncherActivity> open(String link, String text) throws Exception {
        ActivityController<LauncherActivity> app = Start.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        for (int i = 0; i < 30 && !Start.shown(app).contains(text); i++) {
            Start.wait(app, 500);
        }
        return app;
    }

    @Test
    public void syncSyncsThenEndsTheApp() throws Exception {
        final List<Integer> exits = new ArrayList<>();
        // the app ends its process once the sync is through (ExitState, SplashActivity.onDestroy)
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
            }

            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            open("zenlaro://?action=sync", "Main menu");
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(sync.requests.toString(), 1, sync.requests.size());
        assertEquals(Arrays.asList(0), exits);
    }

    @Test
    public void registerSyncsAsTheUser() throws Exception {
        assertTrue(Start.shown(open("zenlaro://?action=register&7&AB", "Main menu")).contains("Inspections"));
        assertTrue(sync.requests.toString(), sync.requests.toString().contains("user 7,"));
    }

    @Test
    public void infoOpensTheInfoMenu() throws Exception {
        assertTrue(Start.shown(open("zenlaro://?action=info", "Info")).contains("http://127.0.0.1:8180/sync"));
    }

    @Test
    public void optionsOpensTheOptions() throws Exception {
        assertTrue(Start.shown(open("zenlaro://?action=options", "Options")).contains("Automatic sync"));
    }

    @Test
    public void executeOpensTheForm() throws Exception {
        assertTrue(Start.shown(open("zenlaro://?action=register&7&AB", "Main menu")).contains("Inspections"));
        assertTrue(Start.shown(open("zenlaro://?action=execute&100", "Remarks")).contains("Anything to report about the site?"));
    }
}
