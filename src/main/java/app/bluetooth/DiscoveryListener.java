/*
 * Starts a Bluetooth scan once the needed permission is granted, or marks the scan as finished
 * when it is denied. onGranted resets the BluetoothDiscovery state and registers ClientProxy's
 * receiver for found-device and discovery-finished broadcasts. It then makes the discovery
 * ClientProxy's bluetoothListener and starts a DiscoveryThread, all while holding the discovery's
 * lock.
 */
package app.bluetooth;

import android.content.IntentFilter;

import app.camera3.ClientProxy;
import app.permission.PermissionCallback;

public class DiscoveryListener implements PermissionCallback
{
	public final BluetoothDiscovery discovery;
	public DiscoveryListener(final BluetoothDiscovery discovery)
	{
		this.discovery = discovery;
	}

	@Override
	public void onGranted()
	{
		synchronized (discovery)
		{
			discovery.devices.clear();
			discovery.startTime = System.currentTimeMillis();
			// finished must be cleared before the thread starts; otherwise its polling loop would
			// exit at once.
			BluetoothDiscovery.finished = false;
			ClientProxy sp = ClientProxy.getInstance();
			// listen for found devices and the end of the discovery
			final IntentFilter filter = new IntentFilter("android.bluetooth.device.action.FOUND");
			filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
			sp.activity.registerReceiver(sp.bluetoothReceiver, filter);
			sp.bluetoothListener = discovery;
			discovery.thread = new DiscoveryThread(discovery);
			discovery.thread.start();
			try
			{
				Thread.currentThread().sleep(500);
			} catch (Exception aX)
			{
			}
		}
	}

	@Override
	public void onDenied(final String[] permissions)
	{
		// Setting finished tells code that polls it that no scan will run.
		discovery.notified = true;
		BluetoothDiscovery.finished = true;
	}
}
