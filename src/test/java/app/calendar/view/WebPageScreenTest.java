package app.calendar.view;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Form 704: the web page screen loads a page of a server on this machine that asks for a login
 * (the HTTP authentication dialog), then gets a certificate error (the SSL error dialog). The
 * test plays the browser engine, which Robolectric's WebView lacks: it fetches what the view loads
 * and reports to the view's clients.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageScreenTest {

    static final String LOGIN = "Basic " + Base64.getEncoder().encodeToString("inspector:site42".getBytes(StandardCharsets.UTF_8));

    @Rule
    public final Start.Served sync = new Start.Served();
    HttpServer pages;

    @Before
    public void serve() throws Exception {
        pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 8182), 0);
        pages.createContext("/manual.html", x -> {
            byte[] page = "<html><title>Site manual</title><body>Wear a helmet.</body></html>".getBytes(StandardCharsets.UTF_8);
            if (!LOGIN.equals(x.getRequestHeaders().getFirst("Authorization"))) {
                x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"Site manuals\"");
                x.sendResponseHeaders(401, -1);
            } else {
                x.sendResponseHeaders(200, page.length);
                try (OutputStream out = x.getResponseBody()) {
                    out.write(page);
                }
            }
            x.close();
        });
        pages.start();
    }

    @After
    public void stop() {
        pages.stop(0);
    }

    /** The engine's request: the status and, for 200, the page. */
    static String fetch(String url, String authorization) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (authorization != null) {
            c.setRequestProperty("Authorization", authorization);
        }
        if (c.getResponseCode() != 200) {
            return c.getResponseCode() + " " + c.getHeaderField("WWW-Authenticate");
        }
        try (InputStream in = c.getInputStream()) {
            return "200 " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void loadsAPageBehindALoginAndShowsACertificateError() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        MainMenuTest.tap(controller, "Field library", "Manual page");
        MainMenuTest.tap(controller, "Manual page", "Loading page...");
        WebPageScreen screen = (WebPageScreen) Start.find(controller.get().getWindow().getDecorView(), "WebScreenView");
        WebView view = screen.webView;
        ShadowWebView engine = shadowOf(view);
        String url = engine.getLastLoadedUrl();
        assertEquals("http://127.0.0.1:8182/manual.html", url);

        // the server asks for a login: the view asks the user
        assertEquals("401 Basic realm=\"Site manuals\"", fetch(url, null));
        List<String> page = new ArrayList<>();
        HttpAuthHandler login = new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                try {
                    page.add(fetch(url, "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8))));
                } catch (Exception e) {
                    page.add(e.toString());
                }
            }
        };
        engine.getWebViewClient().onReceivedHttpAuthRequest(view, login, "127.0.0.1", "Site manuals");
        Start.wait(controller, 500);
        List<String> dialog = Start.shown(controller);
        System.out.println("auth dialog: " + dialog);
        assertTrue(dialog.toString(), dialog.contains("127.0.0.1") && dialog.contains("Site manuals") && dialog.contains("Password"));
        List<EditText> fields = Start.views(Start.top(controller.get()), EditText.class);
        fields.get(0).setText("inspector");
        fields.get(1).setText("site42");
        Start.tap(controller, "OK");
        assertEquals("200 <html><title>Site manual</title><body>Wear a helmet.</body></html>", page.get(0));
        engine.getWebChromeClient().onProgressChanged(view, 100);
        Start.wait(controller, 500);
        System.out.println("page loaded: " + Start.shown(controller));
        // loaded: the progress dialog is gone, the page shows in the screen
        assertTrue(Start.shown(controller).toString(), !Start.shown(controller).contains("Loading page...")
                && Start.shown(controller).contains("<WebScreenView>"));

        // a certificate the engine doesn't trust: the view tells the user and cancels the load
        List<String> ssl = new ArrayList<>();
        SslErrorHandler certificate = new SslErrorHandler() {
            @Override
            public void cancel() {
                ssl.add("cancel");
            }

            @Override
            public void proceed() {
                ssl.add("proceed");
            }
        };
        engine.getWebViewClient().onReceivedSslError(view, certificate,
                new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("127.0.0.1", "127.0.0.1", "20260101000000Z", "20270101000000Z"), url));
        Start.wait(controller, 500);
        List<String> error = Start.shown(controller);
        System.out.println("ssl dialog: " + error);
        assertTrue(error.toString(), error.contains("The secure connection failed.\n\nThe certificate is not trusted."));
        Start.tap(controller, "Cancel");
        assertEquals("[cancel]", ssl.toString());
    }
}
