package app.connect;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;
import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import app.bluetooth.BluetoothConnection;
import app.camera3.ClientProxy;
import app.job.LogJob;

import app.wire.key.ConnectionApi;
import app.wire.stream.RouteInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        calls = Start.session().layoutHandler.sessionTracker;
        http(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "http", 0);
        http(Start.localHttps(0), "https", 1);
        socket();
        file();
        gps();
        bluetooth();
        exec();
    }

    @Test
    public void bluetoothThatTheUserSwitchesOnConnects() throws Exception {
        LauncherActivity activity = Start.session();
        calls = activity.layoutHandler.sessionTracker;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        Hashtable quick = new Hashtable();
        quick.put("closeDelay", 0L);
        FutureTask<Object> open = onWorker(() -> {
            calls.open((short) 2, (short) -1, "btspp://001122334455:1", (short) 1, DIRECT, quick, null, 0, null, 0, 0);
            return null;
        });
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> (asked[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE + " 2", asked[0].intent.getAction() + " " + asked[0].requestCode);
        // the user allows it
        shadowOf(adapter).setEnabled(true);
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        idleUntil(open::isDone);
        open.get();
        calls.close2((short) 1);
    }

    String read(int slot) throws Exception {
        return new String(calls.readText((short) slot, 10000), "UTF-8");
    }

    void http(HttpServer server, String scheme, int module) throws Exception {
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
            String base = scheme + "://127.0.0.1:" + server.getAddress().getPort();
            Hashtable header = new Hashtable();
            header.put("X-Form", "site");
            calls.open((short) module, (short) 0, base + "/find?q=a b", (short) 0, DIRECT, header, null, 1000, null, 5000, 5000);
            assertEquals("GET /find?q=a%20b site ", read(0));
            calls.close2((short) 0);

            calls.open((short) module, (short) 1, base + "/save", (short) 1, DIRECT, header, null, 1000, null, 5000, 5000);
            calls.writeBinary((short) 1, "done=1".getBytes("UTF-8"));
            assertEquals("POST /save site done=1", read(1));
            calls.close2((short) 1);
            try {
                calls.open((short) module, (short) 0, base.replace("127.0.0.1:", "") + "/x", (short) 0, DIRECT, header, null, 1000, null, 5000, 5000);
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
        ShadowLocationManager manager = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"));
        manager.simulateLocation(at);
        assertEquals("48.5:9.25", read(3));
        calls.open((short) 5, (short) 0, "gps://stop", (short) 3, DIRECT, null, null, 0, null, 0, 0);
        calls.open((short) 5, (short) 0, "gps://get", (short) 3, DIRECT, null, null, 0, null, 0, 0);
        assertEquals("48.5:9.25", read(3));
        calls.close2((short) 3);
        // a plain gps:// waits for the next position
        calls.open((short) 5, (short) 0, "gps://", (short) 2, DIRECT, null, null, 0, null, 0, 0);
        FutureTask<String> next = onWorker(() -> read(2));
        at.setLatitude(48.75);
        manager.simulateLocation(at);
        idleUntil(next::isDone);
        assertEquals("48.75:9.25", next.get());
        calls.close2((short) 2);
        try {
            calls.available2((short) 3);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("open connections"));
        }
        // after the periodic job restarts a running capture, a read waits for a new position
        calls.open((short) 5, (short) 0, "gps://start;1;0;5000", (short) 3, DIRECT, null, null, 0, null, 0, 0);
        Method restart = LogJob.class.getDeclaredMethod("checkGPSCapture");
        restart.setAccessible(true);
        restart.invoke(new LogJob());
        FutureTask<String> fresh = onWorker(() -> read(3));
        Thread.sleep(1000);
        at.setLatitude(49.25);
        manager.simulateLocation(at);
        idleUntil(fresh::isDone);
        assertEquals("49.25:9.25", fresh.get());
        calls.open((short) 5, (short) 0, "gps://stop", (short) 3, DIRECT, null, null, 0, null, 0, 0);
        calls.close2((short) 3);
    }

    /** Starts a script call on a worker thread, as scripts run. */
    static <T> FutureTask<T> onWorker(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task;
    }

    /** Lets the main looper run until the condition holds (5 s at most). */
    static void idleUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    void bluetooth() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        FutureTask<Hashtable> found = onWorker(() -> calls.discover((short) 2, "btspp://", null));
        idleUntil(() -> ClientProxy.getInstance().bluetoothListener != null && adapter.isDiscovering());
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Printer");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idleUntil(found::isDone);
        assertEquals("Printer", found.get().get("001122334455"));

        Hashtable quick = new Hashtable();
        quick.put("closeDelay", 0L);
        calls.open((short) 2, (short) -1, "btspp://001122334455:1", (short) 1, DIRECT, quick, null, 0, null, 0, 0);
        BluetoothSocket socket = ((BluetoothConnection) ((ConnectModule) calls).connections[1]).socket;
        calls.writeBinary((short) 1, "PRINT\n".getBytes("UTF-8"));
        byte[] sent = new byte[6];
        new DataInputStream(shadowOf(socket).getOutputStreamSink()).readFully(sent);
        assertEquals("PRINT\n", new String(sent, "UTF-8"));
        shadowOf(socket).getInputStreamFeeder().write("OK\n".getBytes("UTF-8"));
        assertEquals("OK", calls.readTextLine((short) 1, "UTF-8"));
        calls.close2((short) 1);
    }

    void exec() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String page = "http://127.0.0.1/report";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser());
        calls.open((short) 9, (short) 0, "exec:" + page, (short) 0, DIRECT, new Hashtable(), null, 0, null, 0, 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + page, started.getAction() + " " + started.getData());
        // an installed viewer gets an image's link as the link, with the image's type
        Start.install("org.example.viewer");
        calls.open((short) 9, (short) 0, "exec:%org.example.viewer%" + page + ".png", (short) 0, DIRECT, new Hashtable(), null, 0, null, 0, 0);
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(page + ".png image/png", started.getData() + " " + started.getType());

        Hashtable mail = new Hashtable();
        mail.put("setType", "text/plain");
        mail.put("mailSubject", "Site check");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), browser());
        calls.open((short) 9, (short) 0, "exec:ACTION_SEND", (short) 0, DIRECT, mail, null, 0, null, 0, 0);
        assertEquals("Site check", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        calls.open((short) 9, (short) 0, "exec:%WIFI%=off", (short) 0, DIRECT, new Hashtable(), null, 0, null, 0, 0);
        assertFalse(wifi.isWifiEnabled());
        calls.open((short) 9, (short) 0, "exec:%WIFI%=on", (short) 0, DIRECT, new Hashtable(), null, 0, null, 0, 0);
        assertTrue(wifi.isWifiEnabled());

        // as on a device, the public picture folder lies on the external storage (Robolectric keeps two folders)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        calls.open((short) 9, (short) 0, "exec:ACTION_IMAGE_CAPTURE:site", (short) 0, DIRECT, new Hashtable(), null, 0, null, 0, 0);
        Uri photo = shadowOf(app).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(String.valueOf(photo), photo.getPath().contains("/site_"));

        Hashtable call = new Hashtable();
        call.put("JSON", "{\"print\":1}");
        call.put("synchronousServiceCall", Boolean.TRUE);
        call.put("synchronousServiceCallID", "com.example.PRINTED");
        ResolveInfo printer = new ResolveInfo();
        printer.serviceInfo = new ServiceInfo();
        printer.serviceInfo.packageName = "org.example.printer";
        printer.serviceInfo.name = "org.example.printer.PrintService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.example.PRINT"), printer);
        Intent[] asked = new Intent[1];
        FutureTask<Object> open = onWorker(() -> {
            calls.open((short) 9, (short) 0, "exec:*com.example.PRINT*", (short) 1, DIRECT, call, null, 0, null, 0, 0);
            return null;
        });
        idleUntil(() -> open.isDone() || (asked[0] = shadowOf(app).getNextStartedService()) != null && "com.example.PRINT".equals(asked[0].getAction()));
        if (open.isDone()) {
            open.get();
        }
        assertEquals("{\"print\":1}", asked[0].getStringExtra("JSON"));
        app.sendBroadcast(new Intent("com.example.PRINTED").putExtra("synchronousServiceCallJSONData", "{\"printed\":1}"));
        idleUntil(open::isDone);
        open.get();
        assertEquals("{\"printed\":1}", read(1));
        calls.close2((short) 1);
    }

    static ResolveInfo browser() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.viewer";
        info.activityInfo.name = "org.example.viewer.Main";
        return info;
    }
}
