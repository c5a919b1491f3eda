/*
 * Asks the user to switch Bluetooth on. requestEnable() starts a thread that makes this singleton
 * ClientProxy's photoCallback, launches the system enable request with request code 2, and then
 * polls every 100 ms until enabled becomes true. enabled and cancelled are volatile so that
 * DiscoveryThread can read them from another thread through isEnabled() and isCancelled().
 */
package app.bluetooth;

import android.content.Intent;

import app.camera.listener.CameraErrorListener;
import app.camera3.ClientProxy;

public class BluetoothEnabler implements CameraErrorListener
{
	public static BluetoothEnabler instance;

	public volatile boolean enabled = false;
	public volatile boolean cancelled = false;
	public volatile Thread thread;

	/**
	 * Creates the shared instance on first use; the method is synchronized so that concurrent
	 * first calls get the same object.
	 */
	public static synchronized BluetoothEnabler getInstance()
	{
		if(instance == null)
		{
			instance = new BluetoothEnabler();
		}
		return instance;
	}

	public synchronized void requestEnable()
	{
		thread = new Thread()
		{
			@Override
			public void run()
			{
				// Both flags are reset when the request starts, so an answer to an earlier request
				// does not end this wait.
				enabled = false;
				final long start = System.currentTimeMillis();
				cancelled = false;

				final ClientProxy sp = ClientProxy.getInstance();

				sp.photoCallback = BluetoothEnabler.this;

				final Intent enableBluetoothIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
				sp.activity.startActivityForResult(enableBluetoothIntent, 2);
				sp.galleryActivityOpen = true;

				while(enabled == false)
				{
					try
					{
						Thread.currentThread().sleep(100);
					} catch(Exception aX)
					{
					}
				}
			}
		};

		thread.start();
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

}
