package app.calendar.view;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.MainMenuTest;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.camera3.ClientProxy;
import app.wire.stream.RouteInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Form 705: no PDF keys ship, so the licence check keeps the in-app viewer closed; the screen
 * downloads the document from a server on this machine and hands it to a PDF app.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfScreenViewTest {

    static final byte[] PDF = "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);

    @Rule
    public final Start.Served sync = new Start.Served();
    HttpServer documents;

    @Before
    public void serve() throws Exception {
        documents = HttpServer.create(new InetSocketAddress("127.0.0.1", 8182), 0);
        documents.createContext("/safety.pdf", x -> {
            x.getResponseHeaders().add("Content-Type", "application/pdf");
            x.sendResponseHeaders(200, PDF.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(PDF);
            }
        });
        documents.start();
    }

    @After
    public void stop() {
        documents.stop(0);
    }

    @Test
    public void withoutKeysDownloadsTheDocumentForAPdfApp() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        assertFalse(ClientProxy.getInstance().licenseValid);
        MainMenuTest.tap(controller, "Field library", "Safety sheet");
        Start.tap(controller, "Safety sheet");
        PdfScreenView screen = (PdfScreenView) Start.find(controller.get().getWindow().getDecorView(), "PDFScreenView");
        for (int i = 0; i < 10 && screen.localPath == null; i++) {
            Start.wait(controller, 500);
        }
        System.out.println("pdf screen: " + Start.shown(controller));
        assertFalse(screen.useInternalCache);
        assertEquals(null, screen.pdfViewer);
        File file = new File(screen.localPath);
        assertEquals(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "127.0.0.1.safety.pdf"), file);
        assertArrayEquals(PDF, Files.readAllBytes(file.toPath()));
        assertTrue(Start.shown(controller).toString(), Start.shown(controller).contains("Safety"));

        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("pdf app: " + view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
    }

    @Test
    public void withAProxyTheDocumentComesThroughTheProxy() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        // the document server is reachable only through the proxy set in the options
        documents.stop(0);
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 8183), 0);
        proxy.createContext("/safety.pdf", x -> {
            x.sendResponseHeaders(200, PDF.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(PDF);
            }
        });
        proxy.start();
        try {
            ClientProxy.getInstance().activity.getSession().customizations.setProxySettings(
                    new RouteInfo("127.0.0.1", 8183, "", "", false, true, true, true, true, true));
            MainMenuTest.tap(controller, "Field library", "Safety sheet");
            Start.tap(controller, "Safety sheet");
            PdfScreenView screen = (PdfScreenView) Start.find(controller.get().getWindow().getDecorView(), "PDFScreenView");
            for (int i = 0; i < 10 && screen.localPath == null; i++) {
                Start.wait(controller, 500);
            }
            assertTrue("not downloaded", screen.localPath != null);
            assertArrayEquals(PDF, Files.readAllBytes(new File(screen.localPath).toPath()));
        } finally {
            proxy.stop(0);
        }
    }

    @Test
    public void aDownloadThatBreaksOffShowsAsFailed() throws Exception {
        // the server breaks off after half of the document
        documents.removeContext("/safety.pdf");
        documents.createContext("/safety.pdf", x -> {
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write(PDF, 0, PDF.length / 2);
            x.getResponseBody().flush();
            throw new IOException("broken off");
        });
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        MainMenuTest.tap(controller, "Field library", "Safety sheet");
        Start.tap(controller, "Safety sheet");
        for (int i = 0; i < 10 && !Start.shown(controller).toString().contains("Download failed"); i++) {
            Start.wait(controller, 500);
        }
        assertTrue(Start.shown(controller).toString(), Start.shown(controller).toString().contains("Download failed"));
        assertFalse(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "127.0.0.1.safety.pdf").exists());
    }
}
