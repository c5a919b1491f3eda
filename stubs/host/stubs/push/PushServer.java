// Stand-in for the push server, which can't be had: a plain UDP server on 127.0.0.1:31338 (the port
// PushListenerService registers to at the "pushHostAddress" preference). It takes the registrations,
// remembers the address each user registered from, prints them, and sends push packets to the
// registered clients: each line on its stdin is one packet in hex (or @FILE, the packet's bytes in a
// file); a test calls send. It makes no packets of its own: a push packet is what the app's
// PushReceiver.decode reads.
package stubs.push;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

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
                + "; each line on stdin: a packet in hex, or @FILE, to send to the registered clients");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty())
                continue;
            try {
                byte[] packet = line.startsWith("@") ? Files.readAllBytes(Paths.get(line.substring(1))) : unhex(line);
                if (server.send(packet) == 0)
                    System.out.println("push: no client has registered yet");
            } catch (Exception e) {
                System.out.println("push: not sent: " + e);
            }
        }
        server.socket.close();
    }
}
