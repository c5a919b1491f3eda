package com.zenlaro.client.android.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.zenlaro.client.android.muve.street.app.Start;

import java.io.File;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubs.sync.SyncServer;
import stubs.tus.TusServer;

/**
 * A media file with its .meta sidecar in the app's media folder goes up to the tus server (stand-in
 * stubs/host/stubs/tus) at the upload URL of the masterdata that the sync (stand-in) brings.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    static final String LOGIN = "zenlaro://?action=register&7&AB";

    SyncServer sync;
    HttpServer http;
    TusServer tus;
    final List<String> requests = new ArrayList<>();
    final byte[] data = new byte[2_500_000];
    File photo;
    File meta;

    @Before
    public void serve() throws Exception {
        tus = new TusServer(0, Files.createTempDirectory("tus").toFile());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), TusServer.PORT), 0);
        http.createContext("/", x -> {
            synchronized (requests) {
                requests.add(x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Cookie") + " "
                        + TusServer.decode(x.getRequestHeaders().getFirst("Upload-Metadata")));
            }
            tus.handle(x);
        });
        http.start();
        File media = new File(RuntimeEnvironment.getApplication().getFilesDir(), "media");
        media.mkdirs();
        new Random(7).nextBytes(data);
        photo = new File(media, "photo.jpg");
        Files.write(photo.toPath(), data);
        meta = new File(media, "photo.jpg.meta");
        Files.write(meta.toPath(), ("fileName=" + photo.toURI() + "\ncaption=Site\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(media, "token").toPath(), "s3cr3t\n".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stop() {
        if (sync != null)
            sync.server.stop(0);
        http.stop(0);
    }

    /** Starts the app (with the login link or without) against the sync stand-in; returns once the sync is through. */
    ActivityController<?> start(String login, boolean wifiOnly) throws Exception {
        File data = Files.createTempFile("sync", ".txt").toFile();
        Files.write(data.toPath(), new String(Files.readAllBytes(new File("stubs/host/sync-data.txt").toPath()), StandardCharsets.UTF_8)
                .replace("wifi_only=false", "wifi_only=" + wifiOnly).getBytes(StandardCharsets.UTF_8));
        for (int i = 0; sync == null; i++) {
            try {
                sync = new SyncServer(SyncServer.PORT, data).start();
            } catch (BindException e) {
                if (i == 120)
                    throw e;
                Thread.sleep(1000); // another run holds the port
            }
        }
        ActivityController<?> app = Start.launch(login == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(login)));
        String user = login == null ? "user 0," : "user 7,";
        for (int i = 0; i < 20 && !sync.requests.toString().contains(user); i++) {
            if (login == null && Start.find(Start.top(app.get()), "English") != null)
                Start.find(Start.top(app.get()), "English").performClick();
            Start.wait(app, 500);
        }
        assertTrue(sync.requests.toString(), sync.requests.toString().contains(user));
        Start.wait(app, 3000);
        return app;
    }

    static void network(int transport) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /** One pass of the upload thread, as UploadService runs it every minute. */
    static void pass() throws Exception {
        Robolectric.buildService(UploadService.class).create().get().new UploadThread().uploadPendingFiles();
    }

    @Test
    public void uploadsTheMediaFileWithTheCookieThenDeletesIt() throws Exception {
        ActivityController<?> app = start(LOGIN, false);
        for (int i = 0; i < 150 && meta.exists(); i++) {
            Start.wait(app, 500);
        }
        assertFalse(photo.exists());
        assertFalse(meta.exists());
        File[] stored = tus.folder.listFiles((d, name) -> !name.endsWith(".info"));
        assertEquals(1, stored.length);
        assertArrayEquals(data, Files.readAllBytes(stored[0].toPath()));
        assertTrue(requests.toString(), requests.get(0).matches("POST auth=s3cr3t \\{.*fileName=photo.jpg.*"));
    }

    @Test
    public void waitsForWifiWhenTheSettingAsksForIt() throws Exception {
        network(NetworkCapabilities.TRANSPORT_CELLULAR);
        start(LOGIN, true);
        pass();
        assertTrue(meta.exists() && photo.exists());
        assertTrue(requests.isEmpty());
        network(NetworkCapabilities.TRANSPORT_WIFI);
        pass();
        assertFalse(meta.exists() || photo.exists());
    }

    @Test
    public void doesNothingBeforeALogin() throws Exception {
        start(null, false);
        pass();
        assertTrue(meta.exists() && photo.exists());
        assertTrue(requests.isEmpty());
    }
}
