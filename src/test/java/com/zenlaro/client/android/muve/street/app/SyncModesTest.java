package com.zenlaro.client.android.muve.street.app;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.masterdata.SyncManager;
import app.synevel.screen.DeviceSettings;
import stubs.sync.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sync's result and its QoS monitor: the result of a sync that brought new forms plays the
 * ringtone (Options: ringtone), one that brought none doesn't; a download below the minimum rate
 * ends the sync with status 277.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncModesTest {

    SyncServer sync;

    @After
    public void stop() {
        if (sync != null) {
            sync.server.stop(0);
        }
    }

    @Test
    public void newFormsRingAtTheResult() throws Exception {
        sync = Start.serve();
        ActivityController<LauncherActivity> app = Start.mainMenu();
        app.get().session.managerFactory.pushProxy.ringtoneEnabled = true;
        app.get().session.managerFactory.pushProxy.syncSilentShowResult = true;
        ShadowSoundPool sounds = shadowOf(((DeviceSettings) app.get().session.managerFactory.screenManager).soundPool);
        // nothing new: no ringtone
        sync(app);
        assertFalse(sounds.wasResourcePlayed(R.raw.success));

        // the server has one more form
        sync.server.stop(0);
        File data = new File("target/sync-data-new-form.txt");
        Files.write(data.toPath(), (new String(Files.readAllBytes(Paths.get("stubs/host/sync-data.txt")), "UTF-8")
                + "\nsynevel 950 | Night check | Inspections\nquestion 0 | 3 | Remarks | Anything at night?\nanswer 1 | -1 | Remarks\n").getBytes("UTF-8"));
        sync = new SyncServer(SyncServer.PORT, data).start();
        sync(app);
        assertTrue(sounds.wasResourcePlayed(R.raw.success));
    }

    /** A menu sync, its result shown until the user goes on. */
    static void sync(ActivityController<LauncherActivity> app) throws Exception {
        Start.find(Start.top(app.get()), "MAIN_MENU_BUTTON_0").performClick();
        Start.wait(app, 1000);
        for (int i = 0; i < 30 && !app.get().session.managerFactory.syncManager.isStopped(); i++) {
            Start.wait(app, 500);
        }
        Start.wait(app, 1500);
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Sync successful."));
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Start.wait(app, 1500);
    }

    @Test
    public void aSlowDownloadEndsTheSyncWithItsQoSStatus() throws Exception {
        sync = Start.serve();
        ActivityController<LauncherActivity> app = Start.mainMenu();
        sync.server.stop(0);
        sync = null;
        SyncManager manager = app.get().session.managerFactory.syncManager;
        // at least 1 kB/s down; the server answers with the format's first byte, then a byte at a time
        app.get().session.managerFactory.pushProxy.syncQosMinDownloadRate = 1;
        try (ServerSocket slow = new ServerSocket(SyncServer.PORT, 5, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = slow.accept()) {
                    InputStream in = client.getInputStream();
                    int length = 0;
                    for (String line; !(line = readLine(in)).isEmpty(); ) {
                        if (line.toLowerCase().startsWith("content-length:")) {
                            length = Integer.parseInt(line.substring(15).trim());
                        }
                    }
                    new DataInputStream(in).readFully(new byte[length]);
                    OutputStream out = client.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: 100000\r\n\r\n\u0002".getBytes("ISO-8859-1"));
                    out.flush();
                    // then a byte (of the header's timestamp) every two seconds, until the client goes
                    for (int i = 0; i < 30; i++) {
                        Thread.sleep(2000);
                        out.write(0);
                        out.flush();
                    }
                } catch (Exception e) {
                    // the client went
                }
            }).start();
            Start.find(Start.top(app.get()), "MAIN_MENU_BUTTON_0").performClick();
            Start.wait(app, 3000);
            for (int i = 0; i < 60 && !manager.isStopped(); i++) {
                Start.wait(app, 500);
            }
            Start.wait(app, 1000);
        }
        assertEquals(277, manager.status);
        assertEquals("Sync aborted.", manager.getStatusText(true));
    }

    static String readLine(InputStream in) throws Exception {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
