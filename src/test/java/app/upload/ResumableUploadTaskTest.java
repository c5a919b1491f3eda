package app.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import io.tus.java.client.ProtocolException;
import io.tus.java.client.TusClient;
import io.tus.java.client.TusURLMemoryStore;
import io.tus.java.client.TusUpload;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.tus.TusServer;

/** A media file goes up in 1 MiB chunks to the tus endpoint (stand-in: stubs/host/stubs/tus). */
@RunWith(RobolectricTestRunner.class)
public class ResumableUploadTaskTest {

    File dir;
    TusServer tus;
    HttpServer http;
    final List<String> requests = new ArrayList<>();
    /** What the server does with the next requests, one entry a request: "fail" answers 503, "cut" takes only 1 MiB of the body. */
    final List<String> faults = new ArrayList<>();
    byte[] data = new byte[2_500_000];
    File file;

    @Before
    public void serve() throws Exception {
        dir = Files.createTempDirectory("upload").toFile();
        tus = new TusServer(0, new File(dir, "server"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", x -> {
            String method = x.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            requests.add(method != null ? method : x.getRequestMethod());
            String fault = faults.isEmpty() ? "" : faults.remove(0);
            if (fault.equals("fail")) {
                x.sendResponseHeaders(503, -1);
                x.close();
                return;
            }
            if (fault.equals("cut")) {
                byte[] part = new byte[1024 * 1024];
                new DataInputStream(x.getRequestBody()).readFully(part);
                x.setStreams(new ByteArrayInputStream(part), null);
            }
            tus.handle(x);
        });
        http.start();
        new Random(7).nextBytes(data);
        file = new File(dir, "photo.jpg");
        Files.write(file.toPath(), data);
    }

    @After
    public void stop() {
        http.stop(0);
    }

    /** A client as UploadService makes one on each pass: upload URLs kept in the "tus" preferences. */
    TusClient client() throws Exception {
        TusClient client = new TusClient();
        client.setUploadCreationURL(new URL("http://127.0.0.1:" + http.getAddress().getPort() + "/files/"));
        client.enableResuming(new PreferencesStore(RuntimeEnvironment.getApplication().getSharedPreferences("tus", Context.MODE_PRIVATE)));
        return client;
    }

    void assertUploadedOnce() throws IOException {
        File[] stored = new File(dir, "server").listFiles((d, name) -> !name.endsWith(".info"));
        assertEquals(1, stored.length);
        assertArrayEquals(data, Files.readAllBytes(stored[0].toPath()));
    }

    @Test
    public void uploadsTheWholeFile() throws Exception {
        TusClient client = new TusClient();
        client.setUploadCreationURL(new URL("http://127.0.0.1:" + http.getAddress().getPort() + "/files/"));
        client.enableResuming(new TusURLMemoryStore());
        ResumableUploadTask task = new ResumableUploadTask(null, file, client, new TusUpload(file));
        assertTrue(task.makeAttempts());
        assertUploadedOnce();
    }

    @Test
    public void anInterruptedUploadResumesFromTheStoredUrl() throws Exception {
        faults.add("");
        faults.add("cut");
        ResumableUploadTask task = new ResumableUploadTask(null, file, client(), new TusUpload(file));
        task.setDelays(new int[0]);
        try {
            task.makeAttempts();
            fail("the transfer was cut");
        } catch (IOException | ProtocolException e) {
            // the cut transfer fails this pass; the next one resumes
        }
        assertEquals(1024 * 1024, new File(dir, "server").listFiles((d, name) -> !name.endsWith(".info"))[0].length());
        assertTrue(new ResumableUploadTask(null, file, client(), new TusUpload(file)).makeAttempts());
        assertEquals("[POST, PATCH, HEAD, PATCH]", requests.toString());
        assertUploadedOnce();
    }

    @Test
    public void aServerErrorIsTriedAgainAfterTheDelay() throws Exception {
        faults.add("fail");
        ResumableUploadTask task = new ResumableUploadTask(null, file, client(), new TusUpload(file));
        task.setDelays(new int[] {10});
        assertTrue(task.makeAttempts());
        assertEquals("[POST, POST, PATCH]", requests.toString());
        assertUploadedOnce();
    }
}
