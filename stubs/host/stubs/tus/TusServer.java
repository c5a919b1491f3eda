// Stand-in for the media upload server, which can't be had: the tus 1.0.0 core protocol with the
// creation extension (what tus-java-client in UploadService uses), on 127.0.0.1. A POST with
// Upload-Length (and Upload-Metadata) makes an upload below the path it was sent to, HEAD tells its
// offset, PATCH (or POST with X-HTTP-Method-Override: PATCH) appends at the offset. Each upload is a
// file ID in the folder, with its length and metadata in ID.info; so uploads survive a restart.
package stubs.tus;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;
import java.util.UUID;

public class TusServer implements HttpHandler {

    public static final String VERSION = "1.0.0";
    public static final int PORT = 1080;

    public final File folder;
    public final HttpServer server;

    public TusServer(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        try {
            Headers in = x.getRequestHeaders();
            Headers out = x.getResponseHeaders();
            out.set("Tus-Resumable", VERSION);
            String method = x.getRequestMethod();
            if ("POST".equals(method) && in.getFirst("X-HTTP-Method-Override") != null)
                method = in.getFirst("X-HTTP-Method-Override");
            if ("OPTIONS".equals(method)) {
                out.set("Tus-Version", VERSION);
                out.set("Tus-Extension", "creation");
                answer(x, 204);
                return;
            }
            if (!VERSION.equals(in.getFirst("Tus-Resumable"))) {
                out.set("Tus-Version", VERSION);
                answer(x, 412);
                return;
            }
            String path = x.getRequestURI().getPath();
            String id = path.substring(path.lastIndexOf('/') + 1);
            Properties info = id.isEmpty() ? null : info(id);
            if ("POST".equals(method) && info == null)
                create(x, path);
            else if (info == null)
                answer(x, 404);
            else if ("HEAD".equals(method)) {
                out.set("Upload-Offset", String.valueOf(new File(folder, id).length()));
                out.set("Upload-Length", info.getProperty("length"));
                if (info.getProperty("metadata") != null)
                    out.set("Upload-Metadata", info.getProperty("metadata"));
                out.set("Cache-Control", "no-store");
                answer(x, 200);
            } else if ("PATCH".equals(method))
                append(x, id, info);
            else
                answer(x, 405);
        } catch (RuntimeException e) {
            System.out.println("tus: " + e);
            answer(x, 400);
        }
    }

    private void create(HttpExchange x, String path) throws IOException {
        Headers in = x.getRequestHeaders();
        long length = Long.parseLong(in.getFirst("Upload-Length"));
        if (length < 0)
            throw new NumberFormatException("Upload-Length " + length);
        String id = UUID.randomUUID().toString().replace("-", "");
        Properties info = new Properties();
        info.setProperty("length", String.valueOf(length));
        String metadata = in.getFirst("Upload-Metadata");
        if (metadata != null)
            info.setProperty("metadata", metadata);
        OutputStream o = new FileOutputStream(new File(folder, id + ".info"));
        try {
            info.store(o, null);
        } finally {
            o.close();
        }
        new FileOutputStream(new File(folder, id)).close();
        x.getResponseHeaders().set("Location", (path.endsWith("/") ? path : path + "/") + id);
        System.out.println("tus: created " + id + ": " + length + " bytes, metadata " + decode(metadata)
                + ", cookie " + in.getFirst("Cookie"));
        answer(x, 201);
    }

    private void append(HttpExchange x, String id, Properties info) throws IOException {
        Headers in = x.getRequestHeaders();
        if (!"application/offset+octet-stream".equals(in.getFirst("Content-Type"))) {
            answer(x, 415);
            return;
        }
        File file = new File(folder, id);
        long length = Long.parseLong(info.getProperty("length"));
        long offset = file.length();
        if (Long.parseLong(in.getFirst("Upload-Offset")) != offset) {
            answer(x, 409);
            return;
        }
        InputStream body = x.getRequestBody();
        OutputStream o = new FileOutputStream(file, true);
        try {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while (offset < length && (n = body.read(buffer, 0, (int) Math.min(buffer.length, length - offset))) > 0) {
                o.write(buffer, 0, n);
                offset += n;
            }
        } finally {
            o.close();
        }
        x.getResponseHeaders().set("Upload-Offset", String.valueOf(offset));
        System.out.println("tus: " + id + " at " + offset + " of " + length + " bytes"
                + (offset == length ? ", complete: " + file + ", metadata " + decode(info.getProperty("metadata")) : ""));
        answer(x, 204);
    }

    private Properties info(String id) throws IOException {
        File f = new File(folder, id + ".info");
        if (!f.isFile())
            return null;
        Properties info = new Properties();
        InputStream i = new FileInputStream(f);
        try {
            info.load(i);
        } finally {
            i.close();
        }
        return info;
    }

    private static void answer(HttpExchange x, int code) throws IOException {
        x.sendResponseHeaders(code, -1);
        x.close();
    }

    /** Upload-Metadata is "key base64value" pairs, comma separated; returns them as key=value. */
    public static String decode(String metadata) {
        if (metadata == null)
            return "{}";
        StringBuilder s = new StringBuilder("{");
        for (String pair : metadata.split(",")) {
            String[] kv = pair.trim().split(" ", 2);
            if (s.length() > 1)
                s.append(", ");
            s.append(kv[0]).append('=');
            if (kv.length > 1)
                s.append(new String(Base64.getDecoder().decode(kv[1]), StandardCharsets.UTF_8));
        }
        return s.append('}').toString();
    }

    /** Arguments: [port [folder]], by default 1080 and target/tus-uploads. */
    public static void main(String[] args) throws IOException {
        TusServer tus = new TusServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT,
                new File(args.length > 1 ? args[1] : "target/tus-uploads"));
        tus.server.start();
        System.out.println("tus: listening on http://127.0.0.1:" + tus.server.getAddress().getPort()
                + "/ (uploads in " + tus.folder + ")");
    }
}
