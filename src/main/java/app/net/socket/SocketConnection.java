/*
 * Opens a TCP client socket to a host and port parsed from a URL string, applying optional socket
 * settings from a Hashtable before connecting. The constructor only parses; connect creates,
 * configures and connects the socket. The stream getters throw until connect has set the socket.
 * Parse and connect errors are rethrown as plain Exceptions carrying a message.
 */
package app.net.socket;

import app.transport.StreamConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.SocketFactory;

public class SocketConnection implements StreamConnection {

  public Socket socket;
  public final String host;
  public final int port;
  public final Hashtable options;

  public SocketConnection(String connectionUrl, Hashtable connectionOptions) throws Exception {

    try {
      int colonIndex = connectionUrl.lastIndexOf(":");
      host = connectionUrl.substring(9, colonIndex);
      port = Integer.parseInt(connectionUrl.substring(colonIndex + 1, connectionUrl.length()));
    } catch (Exception e) {
      throw new Exception("Invalid format for socket Url!");
    }
    options = connectionOptions;

  }

  @Override
  public OutputStream openOutputStream() throws IOException {
    if (socket != null) {
      return socket.getOutputStream();
    } else {
      throw new IOException("No socket connection. OutputStream is null");
    }
  }

  @Override
  public InputStream openInputStream() throws IOException {
    if (socket != null) {
      return socket.getInputStream();
    } else {
      throw new IOException("No socket connection. InputStream is null");
    }
  }

  public void connect() throws Exception {
    try {
      SocketFactory socketfactory = SocketFactory.getDefault();
      socket = socketfactory.createSocket();
      InetSocketAddress address = new InetSocketAddress(host, port);

      if (options != null) {
        // Options are set on the still unconnected socket, so they apply before the handshake; an
        // error from applyOptions reaches the last catch and is rethrown unchanged.
        applyOptions(options);
      }

      // Waits up to 15000 ms, that is 15 s, for the connection to be made.
      socket.connect(address, 15000);
    } catch (UnknownHostException e) {
      throw new Exception("Could not connect socket: UnknownHostException: " + e.getMessage());
    } catch (IOException e) {
      throw new Exception("Could not connect socket: IOException: " + e.getMessage());
    } catch (SecurityException e) {
      throw new Exception("could not connect socket: SecurityException" + e.getMessage());
    } catch (Exception e) {
      throw e;
    }

  }

  @Override
  public void close() throws IOException {
    try {
      if (socket != null) {
        socket.close();
      }
    } catch (Exception e) {
      throw new IOException("Could not close socket: " + e.getMessage());
    }

  }

  public final void applyOptions(Hashtable socketOptions) throws Exception {

    Enumeration keys = socketOptions.keys();

    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();

      // Each value must be a String holding an integer; it is parsed outside the try, so a bad
      // value escapes as NumberFormatException or ClassCastException, and unknown keys are
      // skipped.
      int value = Integer.parseInt((String) socketOptions.get(key));

      // application of connection parameters
      try {

        if (key.equalsIgnoreCase("KeepAlive")) {
          if (value == 1) {
            // turn on
            socket.setKeepAlive(true);
          } else {
            // turn off
            socket.setKeepAlive(false);
          }
        } else if (key.equalsIgnoreCase("LingerState")) {
          // Linger is always switched on here; the value is the linger time in seconds.
          socket.setSoLinger(true, value);
        } else if (key.equalsIgnoreCase("NoDelay")) {
          if (value == 1) {
            socket.setTcpNoDelay(true);
          } else {
            socket.setTcpNoDelay(false);
          }
        } else if (key.equalsIgnoreCase("ReceiveBufferSize")) {
          socket.setReceiveBufferSize(value);
        } else if (key.equalsIgnoreCase("SendBufferSize")) {
          socket.setSendBufferSize(value);
        } else if (key.equalsIgnoreCase("ReceiveTimeout")) {
          socket.setSoTimeout(value);
        } else if (key.equalsIgnoreCase("SendTimeout")) {
          // ReceiveTimeout and SendTimeout both set the same read timeout, so when both are
          // present, the one enumerated last decides.
          socket.setSoTimeout(value);
        } else if (key.equalsIgnoreCase("TrafficClass")) {
          socket.setTrafficClass(value);
        }
      } catch (Exception e) {
        throw new IllegalArgumentException("Error trying to set connection parameter "
            + key + " with value " + value);
      }
    }
  }
}
