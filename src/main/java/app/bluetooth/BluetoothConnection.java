/*
 * Opens an RFCOMM link to a remote Bluetooth device using the service UUID in SERIAL_UUID, and
 * exposes the link's streams through StreamConnection. The constructor resolves the device from
 * its address and reads an optional close delay. connect() must run before openInputStream or
 * openOutputStream, because both throw IOException while socket is null. close() flushes pending
 * output, waits closeDelay milliseconds, closes the socket and resets it to null, so a later
 * connect() can open a new link.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.transport.StreamConnection;
import app.util2.Sleeper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.UUID;

public class BluetoothConnection implements StreamConnection
{
    public BluetoothSocket socket = null;
    public BluetoothAdapter adapter  = null;

    public BluetoothDevice device = null;

    public static final String SERIAL_UUID = "00001101-0000-1000-8000-00805F9B34FB";

    /**
     * Milliseconds close() waits after flushing and before closing the socket; the default is
     * 2000, and the "closeDelay" params entry can replace it.
     */
    public long closeDelay = 2000l;

    public BluetoothConnection(BluetoothAdapter adapter, String btAdress, Hashtable params)
    {
        super();
        this.adapter = adapter;

        device = adapter.getRemoteDevice(btAdress);

        if(params != null)
        {
            Long cd = null;
            try
            {
                // The entry must be a Long: any other type makes the cast throw, and the catch
                // keeps the 2000 ms default, as a null value also does.
                if(params.containsKey("closeDelay"))
                {
                    cd = (Long) params.get("closeDelay");
                    if(cd != null)
                    {
                        this.closeDelay = cd.longValue();
                    }
                }
            } catch(Exception e)
            {
                //use default value
            }
        }
    }

    @Override
    public OutputStream openOutputStream() throws IOException
    {
        if(socket == null)
        {
            throw new IOException("No socket connection. OutputStream is null");
        }
        return socket.getOutputStream();
    }

    @Override
    public InputStream openInputStream() throws IOException
    {
        if(socket == null)
        {
            throw new IOException("No socket connection. InputStream is null");
        }
        return socket.getInputStream();
    }

    public void connect() throws IOException
    {
        BluetoothSocket googleSocket = null;
        BluetoothDevice btDevice = device;

        //Wait 500ms before connecting
        Sleeper.sleep(500);

        // The insecure socket is tried first, and the secure one is built only if creating it
        // throws; if both fail, connect() throws an IOException without a message or cause.
        try
        {
            //try the insecure socket first
            googleSocket = btDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString(BluetoothConnection.SERIAL_UUID));
        } catch(Exception e)
        {
            //fall back to the secure socket
            try
            {
                googleSocket = btDevice.createRfcommSocketToServiceRecord(UUID.fromString(BluetoothConnection.SERIAL_UUID));
            } catch(Exception e2)
            {
                throw new IOException();
            }
        }

        if(googleSocket != null)
        {
            // A running discovery scan slows a connection attempt, so it is stopped before
            // connecting.
            adapter.cancelDiscovery();

            try
            {
                googleSocket.connect();
            } catch(IOException ioX)
            {
                // On a failed connect the half-open socket is closed and the original exception is
                // rethrown; the socket field is not assigned on this path.
                try
                {
                    googleSocket.close();
                } catch(IOException closeX)
                {
                    throw new IOException();
                }
                throw ioX;
            }
        }

        socket = googleSocket;
    }

    @Override
    public void close() throws IOException
    {
        try
        {
            if(socket != null)
            {
                // The inner finally closes the socket even when flush or the sleep throws, and the
                // outer finally sets socket to null in every case, so a failed close still leaves
                // the object disconnected.
                try
                {
                    socket.getOutputStream().flush();
                    Sleeper.sleep(closeDelay);
                } finally
                {
                    socket.close();
                }
            }
        } catch(IOException X)
        {
            throw X;
        } finally
        {
            socket = null;
        }
    }
}
