// Stand-in for the sync server, which can't be had: HTTP on 127.0.0.1:8180 (the app's SyncURL
// http://127.0.0.1:8180/sync). A POST to /sync?u=USER is a sync request as SyncPayloadWriter
// writes it; the server prints (and keeps in requests) its fields and uploads (finished replies
// with their answers, error log entries), and answers as
// DownloadProcessor reads it: the forms the client doesn't hold in their current version (or
// asks for), a delete for each held one the data file lacks, and the masterdata pools on a full
// sync or when this user and device haven't had the file's version yet, and the document pools
// whose entry in the client's document index is not of the file's version. The data file
// (SyncData) is read again on every request, so edits show on the next sync.
// A POST to /directions (DirectionsFetcher: waypoints=LAT,LNG|LAT,LNG...&mode=...) gets a
// straight line between each pair of waypoints, as the directions JSON that the fetcher reads.
// A GET of /media/NAME answers the file NAME of the folder media beside the data file (the
// documents and videos that forms link to).
package stubs.sync;

import app.io.BlobUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.zip.InflaterInputStream;

public class SyncServer implements HttpHandler {

    public static final int PORT = 8180;

    public final File data;
    public final HttpServer server;
    /** Each request as printed, oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** "user/device/version" of each masterdata delivery. */
    private final Set<String> delivered = Collections.synchronizedSet(new HashSet<String>());

    public SyncServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    /** Starts serving; a test calls this and server.stop(0). */
    public SyncServer start() {
        server.start();
        return this;
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        try {
            byte[] body = read(x.getRequestBody());
            String path = x.getRequestURI().getPath();
            byte[] answer;
            if ("HEAD".equals(x.getRequestMethod())) {
                // a client's look for a redirect (HttpHelper.findRedirectedUrl): none here
                x.sendResponseHeaders(200, -1);
                return;
            } else if (path.endsWith("/directions"))
                answer = directions(new String(body, StandardCharsets.UTF_8));
            else if (path.startsWith("/media/") && "GET".equals(x.getRequestMethod()))
                answer = java.nio.file.Files.readAllBytes(new File(new File(data.getParentFile(), "media"), new File(path).getName()).toPath());
            else if ("POST".equals(x.getRequestMethod()))
                answer = sync(x.getRequestURI().getRawQuery(), body);
            else {
                x.sendResponseHeaders(405, -1);
                return;
            }
            x.sendResponseHeaders(200, answer.length);
            OutputStream o = x.getResponseBody();
            o.write(answer);
            o.close();
        } catch (Exception e) {
            System.out.println("sync: " + e);
            x.sendResponseHeaders(400, -1);
        } finally {
            x.close();
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    /** Reads the request (SyncPayloadWriter's order), prints it and builds the answer. */
    public byte[] sync(String query, byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        StringBuilder s = new StringBuilder("sync: request ").append(query).append(", ")
                .append(body.length).append(" bytes");
        int version = BlobUtils.readInt(in);
        if (version != 1)
            throw new IOException("unknown request format " + version);
        byte mode = in.readByte();
        boolean full = in.readBoolean();
        s.append("\n  mode ").append(mode).append(", full sync ").append(full)
                .append(", attempt ").append(BlobUtils.readInt(in))
                .append(", read timeout ").append(BlobUtils.readInt(in)).append(" ms")
                .append(", client time ").append(BlobUtils.readLong(in));
        long user = BlobUtils.readLong(in);
        int session = BlobUtils.readInt(in);
        int device = BlobUtils.readInt(in);
        s.append("\n  user ").append(user).append(", session ").append(session).append(", device ").append(device)
                .append(", signature ").append(hex(BlobUtils.readBytes(in)));
        Set<Integer> pending = new HashSet<Integer>();
        for (int n = BlobUtils.readInt(in); n > 0; n--)
            pending.add(BlobUtils.readInt(in));
        Hashtable held = BlobUtils.readHashtable(in);
        s.append("\n  pending ").append(pending).append(", held (synevel=ack time) ").append(held);
        List<Integer> acked = new ArrayList<Integer>();
        for (int n = BlobUtils.readInt(in); n > 0; n--)
            acked.add(BlobUtils.readInt(in));
        s.append("\n  deletions acknowledged ").append(acked);
        Hashtable<Long, Long> index = new Hashtable<Long, Long>(); // document pool -> stamp
        if (in.readBoolean()) {
            if (in.readByte() != 'H')
                throw new IOException("cache index without 'H'");
            int n = BlobUtils.readInt(in);
            s.append("\n  cache index, ").append(n).append(" entries (key/offset/stamp):");
            for (; n > 0; n--) {
                long key = BlobUtils.readLong(in);
                s.append(' ').append(key).append('/').append(BlobUtils.readLong(in)).append('/');
                long stamp = BlobUtils.readLong(in);
                index.put(key, stamp);
                s.append(stamp);
            }
            if (in.readByte() != 'I')
                throw new IOException("cache index without 'I'");
        }
        int op;
        while ((op = in.readUnsignedByte()) != 0x3B) {
            if (op == 0x52) {
                reply(in, s);
                continue;
            }
            if (op != 0x14)
                throw new IOException("unknown upload record " + op);
            s.append("\n  error: time ").append(BlobUtils.readLong(in)).append(", code ").append(BlobUtils.readInt(in))
                    .append(", message ").append(BlobUtils.readString(in))
                    .append(", class ").append(BlobUtils.readString(in)).append(", severity ").append(in.readByte())
                    .append(", module ").append(BlobUtils.readInt(in)).append('/').append(BlobUtils.readLong(in))
                    .append(", document ").append(BlobUtils.readLong(in));
            for (String trace : new String[] {"inner trace", "trace"})
                for (int i = 0; i < 16; i++) {
                    String line = BlobUtils.readString(in);
                    if (line != null)
                        s.append("\n    ").append(trace).append(' ').append(i).append(": ").append(line);
                }
            if (in.readUnsignedByte() != 0x15)
                throw new IOException("error record without 0x15");
        }
        if (in.read() >= 0)
            throw new IOException("bytes after the end 0x3B");

        SyncData d = new SyncData(data);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        BlobUtils.writeInt(1, out);
        BlobUtils.writeLong(System.currentTimeMillis(), out);
        out.writeBoolean(false);                   // needsResync
        out.writeBoolean(false);                   // needsFullSync
        out.writeBoolean(false);                   // forced
        BlobUtils.writeInt(0, out);                // no wait
        BlobUtils.writeString(null, out);          // no label
        s.append("\n  answer:");
        for (SyncData.Form form : d.forms) {
            Object time = held.get(Integer.valueOf(form.uid));
            if (pending.contains(form.uid) || time == null || ((Long) time).longValue() != d.time) {
                d.writeSynevel(form, out);
                s.append(" synevel ").append(form.uid).append(',');
            }
        }
        for (Object uid : held.keySet())
            if (d.form(((Integer) uid).intValue()) == null) {
                out.writeByte(0x2D);
                BlobUtils.writeInt(((Integer) uid).intValue(), out);
                out.writeByte(0x2D);
                s.append(" delete ").append(uid).append(',');
            }
        if (full || delivered.add(user + "/" + device + "/" + d.time))
            for (SyncData.Pool pool : d.pools) {
                d.writePool(pool, out);
                s.append(" pool ").append(pool.id).append('/').append(pool.group)
                        .append(" (").append(pool.records.size()).append(" records),");
            }
        for (SyncData.Documents docs : d.documents)
            if (full || !Long.valueOf(d.time).equals(index.get(docs.id))) {
                d.writeDocuments(docs, out);
                s.append(" documents ").append(docs.id).append(" (").append(docs.documents.size()).append("),");
            }
        out.writeByte(0x3B);
        out.flush();
        s.append(" end, ").append(bytes.size()).append(" bytes");
        requests.add(s.toString());
        System.out.println(s);
        return bytes.toByteArray();
    }

    /**
     * A finished reply as SyncPayloadWriter writes it (ReplySet.write, then each Reply.write, then
     * 0x52), printed with its answers: the payloads are zlib (DeflateCodec) in Reply's field order,
     * the answers' client keys and texts plain under cipher version 0.
     */
    static void reply(DataInputStream in, StringBuilder s) throws IOException {
        s.append("\n  reply: synevel ").append(BlobUtils.readInt(in)).append(", run ").append(BlobUtils.readInt(in))
                .append(", host ").append(BlobUtils.readInt(in));
        BlobUtils.readBytes(in);
        for (int n = BlobUtils.readInt(in); n > 0; n--) {
            int question = BlobUtils.readInt(in);
            BlobUtils.readInt(in);
            int entries = BlobUtils.readInt(in);
            while (in.readUnsignedByte() != 64)
                BlobUtils.readBytes(in);
            for (int i = 0; i < entries; i++)
                BlobUtils.readBytes(in);
            DataInputStream p = new DataInputStream(new ByteArrayInputStream(inflate(BlobUtils.readBytes(in))));
            s.append("\n    question ").append(question).append(" (previous ").append(BlobUtils.readInt(p))
                    .append(", next ").append(BlobUtils.readInt(p)).append("):");
            BlobUtils.readInt(p);
            BlobUtils.readDate(p);
            for (int i = 0; i < entries; i++) {
                s.append(" answer ").append(BlobUtils.readInt(p));
                BlobUtils.readInt(p);
                String key = utf8(BlobUtils.readBytes(p));
                p.readByte();
                s.append(" ").append(key).append("=").append(quote(utf8(BlobUtils.readBytes(p)))).append(';');
            }
        }
        if (in.readUnsignedByte() != 0x52)
            throw new IOException("reply without 0x52");
    }

    static byte[] inflate(byte[] data) throws IOException {
        return read(new InflaterInputStream(new ByteArrayInputStream(data)));
    }

    static String utf8(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /** {"directionsResult": [one directions document, as a string, per pair of waypoints]}. */
    public byte[] directions(String form) throws IOException {
        String waypoints = null;
        String mode = null;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if ("waypoints".equals(key))
                waypoints = value;
            else if ("mode".equals(key))
                mode = value;
        }
        System.out.println("sync: directions " + waypoints + ", mode " + mode);
        String[] points = waypoints == null ? new String[0] : waypoints.split("\\|");
        StringBuilder s = new StringBuilder("{\"directionsResult\":[");
        for (int i = 1; i < points.length; i++) {
            String[] a = points[i - 1].split(",");
            String[] b = points[i].split(",");
            double lat1 = Double.parseDouble(a[0].trim()), lng1 = Double.parseDouble(a[1].trim());
            double lat2 = Double.parseDouble(b[0].trim()), lng2 = Double.parseDouble(b[1].trim());
            int meters = (int) Math.round(distance(lat1, lng1, lat2, lng2));
            String line = "{\"points\":" + quote(encode(new double[] {lat1, lng1, lat2, lng2})) + "}";
            String distance = "{\"value\":" + meters + ",\"text\":\"" + meters + " m\"}";
            String start = "{\"lat\":" + lat1 + ",\"lng\":" + lng1 + "}";
            String end = "{\"lat\":" + lat2 + ",\"lng\":" + lng2 + "}";
            String step = "{\"start_location\":" + start + ",\"end_location\":" + end + ",\"distance\":" + distance
                    + ",\"html_instructions\":" + quote("Straight to <b>" + points[i] + "</b>")
                    + ",\"polyline\":" + line + ",\"travel_mode\":" + quote(mode) + "}";
            String leg = "{\"start_address\":" + quote(points[i - 1]) + ",\"end_address\":" + quote(points[i])
                    + ",\"start_location\":" + start + ",\"end_location\":" + end
                    + ",\"distance\":" + distance + ",\"steps\":[" + step + "]}";
            String doc = "{\"status\":\"OK\",\"routes\":[{\"summary\":\"straight line\",\"copyrights\":\"sync stand-in\","
                    + "\"warnings\":[\"A straight line, not a road route\"],\"overview_polyline\":" + line
                    + ",\"legs\":[" + leg + "]}]}";
            s.append(i > 1 ? "," : "").append(quote(doc));
        }
        return s.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Great-circle distance in meters. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /**
     * The encoded polyline of lat,lng pairs: each delta in 1e-5 degrees, shifted left one bit
     * (inverted if negative), in 5-bit groups from the low end, 0x20 on all but the last, plus 63.
     */
    static String encode(double[] latLng) {
        StringBuilder s = new StringBuilder();
        long[] last = new long[2];
        for (int i = 0; i < latLng.length; i++) {
            long v = Math.round(latLng[i] * 1e5);
            long delta = v - last[i % 2];
            last[i % 2] = v;
            delta = delta < 0 ? ~(delta << 1) : delta << 1;
            while (delta >= 0x20) {
                s.append((char) ((0x20 | (delta & 0x1f)) + 63));
                delta >>= 5;
            }
            s.append((char) (delta + 63));
        }
        return s.toString();
    }

    static String quote(String text) {
        if (text == null)
            return "null";
        StringBuilder s = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\')
                s.append('\\').append(c);
            else if (c < 0x20)
                s.append(String.format("\\u%04x", (int) c));
            else
                s.append(c);
        }
        return s.append('"').toString();
    }

    static String hex(byte[] data) {
        if (data == null)
            return "null";
        StringBuilder s = new StringBuilder();
        for (byte b : data)
            s.append(String.format("%02x", b & 0xFF));
        return s.toString();
    }

    /** Arguments: [port [data file]], by default 8180 and stubs/host/sync-data.txt. */
    public static void main(String[] args) throws IOException {
        SyncServer sync = new SyncServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT,
                new File(args.length > 1 ? args[1] : "stubs/host/sync-data.txt"));
        SyncData d = new SyncData(sync.data);
        sync.start();
        System.out.println("sync: listening on http://127.0.0.1:" + sync.server.getAddress().getPort()
                + "/sync, serving " + d.forms.size() + " forms and " + d.pools.size() + " pools from " + sync.data);
    }
}
