package app.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import io.tus.java.client.TusClient;
import io.tus.java.client.TusURLMemoryStore;
import io.tus.java.client.TusUpload;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;

import stubs.tus.TusServer;

/** A media file goes up in 1 MiB chunks to the tus endpoint (stand-in: stubs/host/stubs/tus). */
public class ResumableUploadTaskTest {

    @Test
    public void uploadsTheWholeFile() throws Exception {
        File dir = Files.createTempDirectory("upload").toFile();
        TusServer server = new TusServer(0, new File(dir, "server"));
        server.server.start();
        try {
            byte[] data = new byte[2_500_000];
            new Random(7).nextBytes(data);
            File file = new File(dir, "photo.jpg");
            Files.write(file.toPath(), data);
            TusClient client = new TusClient();
            client.setUploadCreationURL(new URL("http://127.0.0.1:" + server.server.getAddress().getPort() + "/files/"));
            client.enableResuming(new TusURLMemoryStore());
            ResumableUploadTask task = new ResumableUploadTask(null, file, client, new TusUpload(file));
            assertTrue(task.makeAttempts());
            File[] stored = new File(dir, "server").listFiles((d, name) -> !name.endsWith(".info"));
            assertArrayEquals(data, Files.readAllBytes(stored[0].toPath()));
        } finally {
            server.server.stop(0);
        }
    }
}
