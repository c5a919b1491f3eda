/*
 * Holds the state of one Bluetooth device scan, which DiscoveryListener starts and DiscoveryThread
 * watches: the found-device map, the start time, the running thread and the static finished flag
 * that the thread polls. stop() ends a scan by setting finished, cancelling discovery on the
 * adapter, removing itself as ClientProxy's bluetoothListener and unregistering ClientProxy's
 * broadcast receiver.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;

import app.camera.listener.CameraStateListener;
import app.camera3.ClientProxy;

import java.util.Hashtable;

public class BluetoothDiscovery implements CameraStateListener
{
    public static volatile boolean finished;
    public boolean notified = false;
    public volatile Hashtable<String, String> devices = new Hashtable<>();

    public static BluetoothDiscovery instance;

    public BluetoothAdapter adapter;
    public volatile Thread thread;
    public long startTime;

    /**
     * Scan time limit in milliseconds (120 s), which DiscoveryThread measures from startTime.
     */
    public static final long TIMEOUT = 120 * 1000;

    public void stop()
    {
        finished = true;
        if(adapter != null)
        {
            if(adapter.isDiscovering())
            {
                adapter.cancelDiscovery();
            }
        }
        final ClientProxy sp = ClientProxy.getInstance();
        if(sp.bluetoothListener != null && sp.bluetoothListener.equals(this))	    {
            sp.bluetoothListener = null;
        }
        // Unregistering throws if the receiver is not registered, for example after an earlier
        // stop(); the catch ignores that.
        try
        {
            final BroadcastReceiver receiver = sp.bluetoothReceiver;
            if(receiver != null)
            {
                sp.activity.unregisterReceiver(receiver);
            }
        } catch(Exception iX)
        {
            //Ignore
        }
        // The caller is blocked for 1.5 s before the thread reference is cleared.
        try
        {
            Thread.currentThread().sleep(1500);
        } catch(Exception bX)
        {
        }
        thread = null;
    }
}
