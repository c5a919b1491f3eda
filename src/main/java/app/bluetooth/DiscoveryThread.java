/*
 * Runs one Bluetooth scan for a BluetoothDiscovery. It takes the default adapter and asks
 * BluetoothEnabler to switch Bluetooth on if it is off. It then starts discovery and polls every
 * 100 ms until finished is set or TIMEOUT has passed since startTime. A missing adapter or a
 * refused discovery start leads to stop().
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;

public class DiscoveryThread extends Thread
{
	public final BluetoothDiscovery discovery;

	public DiscoveryThread(final BluetoothDiscovery discovery)
	{
		super();
		this.discovery = discovery;
	}

	@Override
	public void run()
	{
		discovery.adapter = BluetoothAdapter.getDefaultAdapter();
		if (discovery.adapter == null)
		{
			discovery.stop();
		} else
		{
			if (discovery.adapter.isEnabled() == false)
			{
				// The loop spins until the enabler reports enabled; if the request was cancelled,
				// the scan ends by setting finished, without starting discovery.
				BluetoothEnabler.getInstance().requestEnable();

				//wait for the enable request to be answered
				while (BluetoothEnabler.getInstance().isEnabled() == false)
				{

				}

				if (BluetoothEnabler.getInstance().isCancelled() == true)
				{
					BluetoothDiscovery.finished = true;
					return;
				}
			}

			if (discovery.adapter.startDiscovery())
			{
				long curtime = 0;
				while (BluetoothDiscovery.finished == false)
				{
					curtime = System.currentTimeMillis();
					final long delta = curtime - discovery.startTime;
					// startTime is set by DiscoveryListener before this thread starts. For
					// example, with a start at 0 ms, at 120100 ms delta exceeds 120000 and stop()
					// sets finished, which ends the loop.
					if (delta > BluetoothDiscovery.TIMEOUT) //time out
					{
						discovery.stop();
					}
					try
					{
						Thread.currentThread().sleep(100);
					} catch (Exception aX)
					{
					}
				}
				BluetoothDiscovery.finished = true;
			} else
			{
				discovery.stop();
			}
		}
	}
}
