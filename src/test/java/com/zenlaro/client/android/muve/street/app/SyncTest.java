package com.zenlaro.client.android.muve.street.app;

import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import app.masterdata.SyncManager;
import stubs.sync.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A finished form goes up with the next sync from the main menu; a server that doesn't answer or
 * answers with an error gives the sync's error result and the main menu; a sync that hangs shows
 * its progress and counters and stops on cancel; the errors recorded on the way go up with the
 * next sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    SyncServer sync;

    @After
    public void stop() {
        if (sync != null) {
            sync.server.stop(0);
        }
    }

    /** Taps the main menu's sync button and waits for the sync to end on the shown text. */
    public static List<String> sync(ActivityController<LauncherActivity> controller, String expected) throws Exception {
        Start.find(Start.top(controller.get()), "MAIN_MENU_BUTTON_0").performClick();
        Start.wait(controller, 1000);
        List<String> shown = Start.shown(controller);
        for (int i = 0; i < 30 && !(shown.contains(expected) && controller.get().session.managerFactory.syncManager.isStopped()); i++) {
            Start.wait(controller, 500);
            shown = Start.shown(controller);
        }
        assertTrue(shown.toString(), shown.contains(expected));
        return shown;
    }

    public static void back(ActivityController<LauncherActivity> controller) throws Exception {
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Start.wait(controller, 1500);
    }

    @Test
    public void uploadsTheFinishedFormThenFailsCancelsAndUploadsTheErrors() throws Exception {
        sync = Start.serve();
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        MainMenuTest.tap(controller, "Inspections", "Site check");
        MainMenuTest.tap(controller, "Site check", "Anything to report about the site?");
        EditText field = Start.field(Start.top(controller.get()));
        field.requestFocus();
        field.setText("All fine");
        MainMenuTest.tap(controller, "OK", "How is the site?");
        Start.find(Start.top(controller.get()), "Needs repair").performClick();
        Start.wait(controller, 1000);
        MainMenuTest.tap(controller, "OK", "Site check");
        back(controller);

        sync(controller, "Main menu");
        for (int i = 0; i < 20 && sync.requests.size() < 2; i++) {
            Start.wait(controller, 500);
        }
        String upload = sync.requests.get(sync.requests.size() - 1);
        assertTrue(upload, upload.contains("reply: synevel 100") && upload.contains("=\"All fine\"")
                && upload.contains("repair=\"Needs repair\""));

        SyncManager manager = controller.get().session.managerFactory.syncManager;
        sync.server.stop(0);
        sync(controller, "Main menu");
        assertEquals("Could not connect to the server.", manager.getStatusText(true));
        // with the result shown (Options: show sync result) the result screen says so until the user goes on
        controller.get().session.managerFactory.pushProxy.syncSilentShowResult = true;
        assertTrue(sync(controller, "Could not connect to the server.").contains("Network failure."));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Start.wait(controller, 1500);
        assertTrue(Start.shown(controller).toString(), Start.shown(controller).contains("Main menu"));
        controller.get().session.managerFactory.pushProxy.syncSilentShowResult = false;
        sync = new SyncServer(SyncServer.PORT, new File("target/no-sync-data.txt")).start();
        sync(controller, "Main menu");
        assertEquals("HTTP error.", manager.getStatusText(true));
        sync.server.stop(0);

        // a server that takes the request and never answers: the progress screen counts the
        // errors going up (Options: sync counter), the user cancels (back, event 242) twice
        controller.get().session.managerFactory.pushProxy.syncCounter = true;
        try (ServerSocket silent = new ServerSocket(SyncServer.PORT, 5, InetAddress.getLoopbackAddress())) {
            Start.find(Start.top(controller.get()), "MAIN_MENU_BUTTON_0").performClick();
            Start.wait(controller, 3000);
            String progress = Start.shown(controller).toString();
            assertTrue(progress, progress.contains("Downloading") && progress.contains("Uploads"));
            for (int i = 0; i < 2; i++) {
                back(controller);
            }
            for (int i = 0; i < 20 && !Start.shown(controller).contains("Main menu"); i++) {
                Start.wait(controller, 500);
            }
            assertEquals("Sync aborted.", manager.getStatusText(true));
            assertTrue(Start.shown(controller).toString(), Start.shown(controller).contains("Main menu"));
        }

        sync = Start.serve();
        sync(controller, "Main menu");
        upload = sync.requests.get(sync.requests.size() - 1);
        assertTrue(upload, upload.contains("Synchronization failed: Network failure") && upload.contains("Synchronization failed: HTTP error"));
    }
}
