// Stand-in for the push server, which can't be had: a plain UDP server on 127.0.0.1:31338 (the port
// PushListenerService registers to at the "pushHostAddress" preference). It takes the registrations,
// remembers the address each user registered from, prints them, and sends push packets to the
// registered clients: each line on its stdin is one packet in hex (or @FILE, the packet's bytes in a
// file), or "form USER SECRET ID TITLE", a form pushed to the user, which it builds as the server
// does (packet) with the app's own classes (run it with target/classes and bcprov: see README); a
// test calls send. A push packet is what the app's PushReceiver.decode reads.
package stubs.push;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import app.connect.DeflateCodec;
import app.dns.reply.FlaggedSynevel;
import app.io.BlobUtils;
import app.masterdata.PushReceiver;

public class PushServer implements Runnable {

    public static final int PORT = 31338;
    /** First byte of a registration (PushListenerService.buildPacket). */
    public static final int REGISTRATION = 0x10;

    public final DatagramSocket socket;
    /** The address each user last registered from, by user id. */
    public final Map<Long, SocketAddress> clients = new LinkedHashMap<Long, SocketAddress>();

    public PushServer(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    /** Receives registrations until the socket is closed. */
    @Override
    public void run() {
        byte[] buffer = new byte[64 * 1024];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                break;
            }
            received(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getSocketAddress());
        }
    }

    /**
     * A registration is 0x10, the user id (8 bytes, as BlobUtils writes a long), the nonce and the
     * encrypted device data (installation, device, client time), and 0xFF.
     */
    public void received(byte[] data, SocketAddress from) {
        if (data.length < 10 || (data[0] & 0xFF) != REGISTRATION || (data[data.length - 1] & 0xFF) != 0xFF) {
            System.out.println("push: ignored " + data.length + " bytes from " + from + ": " + hex(data));
            return;
        }
        long userId;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 1, 8));
            userId = in.readLong();
        } catch (IOException e) {
            return;
        }
        synchronized (clients) {
            clients.put(userId, from);
        }
        System.out.println("push: registration of user " + userId + " from " + from + ": " + hex(data));
    }

    /** Sends the packet to every registered client; returns how many it was sent to. */
    public int send(byte[] packet) throws IOException {
        int sent = 0;
        synchronized (clients) {
            for (Map.Entry<Long, SocketAddress> client : clients.entrySet()) {
                socket.send(new DatagramPacket(packet, packet.length, client.getValue()));
                System.out.println("push: sent " + packet.length + " bytes to user " + client.getKey() + " at " + client.getValue());
                sent++;
            }
        }
        return sent;
    }

    /**
     * A push packet announcing one form to the user: 0x20, the user id, a new nonce, the payload (the
     * number of forms and each form) encrypted with the user's secret, and 0xFF.
     */
    public static byte[] packet(long userId, long secret, FlaggedSynevel form) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(payload);
        BlobUtils.writeInt(1, p);
        form.writeTo(p);
        byte[] nonce = new byte[4];
        new SecureRandom().nextBytes(nonce);
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(packet);
        o.writeByte(0x20);
        BlobUtils.writeLong(userId, o);
        BlobUtils.writeBytes(nonce, o);
        BlobUtils.writeBytes(PushReceiver.crypt(payload.toByteArray(), nonce, secret), o);
        o.writeByte(0xFF);
        return packet.toByteArray();
    }

    /** A valid form (its notification is shown again after a boot) with its title and the names that its notification's text joins. */
    public static FlaggedSynevel form(int id, String title, String... names) {
        FlaggedSynevel form = new FlaggedSynevel();
        form.muid = id;
        form.urgent = true;
        form.title = title.getBytes(StandardCharsets.UTF_8);
        form.names = new byte[names.length][];
        form.entryKeys = new byte[names.length][];
        for (int i = 0; i < names.length; i++) {
            form.names[i] = names[i].getBytes(StandardCharsets.UTF_8);
            form.entryKeys[i] = new byte[0];
        }
        form.label = form.extName = form.caption = "";
        form.serialize(new DeflateCodec());
        return form;
    }

    public static String hex(byte[] data) {
        StringBuilder s = new StringBuilder();
        for (byte b : data)
            s.append(String.format("%02x", b & 0xFF));
        return s.toString();
    }

    public static byte[] unhex(String hex) {
        hex = hex.replaceAll("\\s", "");
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return data;
    }

    /** Arguments: [port]. Then reads packets to send from stdin, one a line. */
    public static void main(String[] args) throws IOException {
        PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        Thread receiver = new Thread(server, "push-server");
        receiver.setDaemon(true);
        receiver.start();
        System.out.println("push: listening on " + server.socket.getLocalSocketAddress()
                + "; each line on stdin: a packet in hex, @FILE or form USER SECRET ID TITLE, to send to the registered clients");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty())
                continue;
            try {
                String[] form = line.split("\\s+", 5);
                byte[] packet = line.startsWith("@") ? Files.readAllBytes(Paths.get(line.substring(1)))
                        : form[0].equals("form") ? packet(Long.parseLong(form[1]), Long.parseLong(form[2]), form(Integer.parseInt(form[3]), form[4]))
                        : unhex(line);
                if (server.send(packet) == 0)
                    System.out.println("push: no client has registered yet");
            } catch (Exception e) {
                System.out.println("push: not sent: " + e);
            }
        }
        server.socket.close();
    }
}
