package app.connect;

import android.location.Location;
import android.location.LocationManager;

import com.sun.net.httpserver.HttpServer;
import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import app.wire.key.ConnectionApi;
import app.wire.stream.RouteInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The peripheral calls of scripts, on the ConnectModule of a session started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ConnectModuleTest {

    static final RouteInfo DIRECT = new RouteInfo(null, 0, null, null, true, false, false, false, false, false);

    ConnectionApi calls;

    @Test
    public void scriptPeripheralsOfALaunchedSession() throws Exception {
        ActivityController<LauncherActivity> app = Start.launch();
        for (int i = 0; i < 50 && app.get().layoutHandler == null; i++) {
            Start.wait(app, 100);
        }
        calls = app.get().layoutHandler.sessionTracker;
        http();
        socket();
        file();
        gps();
    }

    String read(int slot) throws Exception {
        return new String(calls.readText((short) slot, 10000), "UTF-8");
    }

    void http() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            byte[] in = new byte[100];
            int n = Math.max(0, x.getRequestBody().read(in));
            byte[] out = (x.getRequestMethod() + " " + x.getRequestURI() + " " + x.getRequestHeaders().getFirst("X-Form")
                    + " " + new String(in, 0, n, "UTF-8")).getBytes("UTF-8");
            x.sendResponseHeaders(200, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Hashtable header = new Hashtable();
            header.put("X-Form", "site");
            calls.open((short) 0, (short) 0, base + "/find?q=a b", (short) 0, DIRECT, header, null, 1000, null, 5000, 5000);
            assertEquals("GET /find?q=a%20b site ", read(0));
            calls.close2((short) 0);

            calls.open((short) 0, (short) 1, base + "/save", (short) 1, DIRECT, header, null, 1000, null, 5000, 5000);
            calls.writeBinary((short) 1, "done=1".getBytes("UTF-8"));
            assertEquals("POST /save site done=1", read(1));
            calls.close2((short) 1);
            try {
                calls.open((short) 0, (short) 0, base.replace("127.0.0.1:", "") + "/x", (short) 0, DIRECT, header, null, 1000, null, 5000, 5000);
                fail();
            } catch (RuntimeException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Could not open a HTTP(S) connection via MEL"));
            }
        } finally {
            server.stop(0);
        }
    }

    void socket() throws Exception {
        ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            try (Socket s = server.accept()) {
                String line = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
                s.getOutputStream().write((line.toUpperCase() + "\n").getBytes("UTF-8"));
            } catch (Exception ignored) {
            }
        }).start();
        calls.open((short) 3, (short) -1, "socket://127.0.0.1:" + server.getLocalPort(), (short) 2, DIRECT, null, null, 0, null, 0, 0);
        calls.writeBinary((short) 2, "ping\n".getBytes("UTF-8"));
        assertEquals("PING", calls.readTextLine((short) 2, "UTF-8"));
        calls.close2((short) 2);
        server.close();
    }

    void file() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "script");
        String path = new File(dir, "notes.txt").getPath();
        calls.open((short) 8, (short) 2, path, (short) 0, DIRECT, null, null, 0, null, 0, 0);
        calls.writeBinary((short) 0, "one".getBytes("UTF-8"));
        calls.close2((short) 0);
        calls.open((short) 8, (short) 5, path, (short) 0, DIRECT, null, null, 0, null, 0, 0);
        calls.writeBinary((short) 0, ",two".getBytes("UTF-8"));
        calls.close2((short) 0);
        calls.open((short) 8, (short) 2, path, (short) 0, DIRECT, null, null, 0, null, 0, 0);
        assertEquals("one,two", read(0));
        calls.close2((short) 0);
        assertEquals("notes.txt", calls.discover((short) 8, dir.getPath(), null).get("0"));
        calls.open((short) 8, (short) 4, path, (short) 0, DIRECT, null, null, 0, null, 0, 0);
        assertTrue(calls.discover((short) 8, dir.getPath(), null).isEmpty());
    }

    void gps() throws Exception {
        calls.open((short) 5, (short) 0, "gps://start;1;0;2000", (short) 3, DIRECT, null, null, 0, null, 0, 0);
        Location at = new Location(LocationManager.GPS_PROVIDER);
        at.setLatitude(48.5);
        at.setLongitude(9.25);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location")).simulateLocation(at);
        assertEquals("48.5:9.25", read(3));
        calls.open((short) 5, (short) 0, "gps://stop", (short) 3, DIRECT, null, null, 0, null, 0, 0);
        calls.close2((short) 3);
        try {
            calls.available2((short) 3);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("open connections"));
        }
    }
}
