/*
 * Reports on the device's active network: whether it is connected, a connection type code, a rank
 * for the mobile technology, and a signal level from 0 to 4. Each byte query returns -1 when there
 * is no connected network. Each query asks ConnectivityManager for the active network again. For
 * mobile data the signal level comes from a one-shot PhoneStateListener: getSignalLevel starts a
 * helper thread that posts the listener's registration to the main looper, then waits up to 50 ms.
 * The listener unregisters itself, writes signalLevel and interrupts the helper, so signalLevel,
 * telephonyManager and phoneStateListener are shared across those threads.
 */
package app.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

public class SignalMonitor implements app.wire.link.Resolver {

	public final Context context;

	/*
	 * Last measured signal level, 0-4, or -1 when unknown.
	 */
	public int signalLevel = -1;
	/**
	 * Replaced on every mobile query in getSignalLevel; the listener interrupts whichever thread
	 * is stored here when its callback fires.
	 */
	public Thread listenerThread;
	public TelephonyManager telephonyManager;
	public PhoneStateListener phoneStateListener;

	/**
	 * Inner class so that it can read telephonyManager and write signalLevel on the enclosing
	 * monitor.
	 */
	public class SignalStrengthListener extends PhoneStateListener {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength)
		{
			super.onSignalStrengthsChanged(signalStrength);

			/*
			 * Stop listening and reset the signal level to unknown.
			 */
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			signalLevel = -1;

			// Only LTE takes the reflective path; every other network type, GSM or CDMA, falls to
			// the default branch.
			int networkType = telephonyManager.getNetworkType();
			switch (networkType)
			{
				case TelephonyManager.NETWORK_TYPE_LTE: {
					signalLevel = -1;

					/*
					 * getLteLevel is looked up by reflection.
					 */
					try
					{
						// Scans every public method of SignalStrength. If none is named
						// getLteLevel, signalLevel stays -1; a returned level above 4 also maps to
						// -1, and any value of 0 or below maps to 0.
						Method[] signalStrengthMethods = SignalStrength.class.getMethods();
						for (Method signalStrengthMethod: signalStrengthMethods)
						{
							if (signalStrengthMethod.getName().equals("getLteLevel"))
							{

								int lteLevel = (Integer)signalStrengthMethod.invoke(signalStrength);
								if (lteLevel==4)
									signalLevel = 4;
								else
								if (lteLevel==3)
									signalLevel = 3;
								else
								if (lteLevel==2)
									signalLevel = 2;
								else
								if (lteLevel==1)
									signalLevel = 1;
								else
								if (lteLevel<=0)
									signalLevel = 0;
								else
									signalLevel = -1;
							}
						}
					}
					catch (Exception e)
					{
						signalLevel = -1;
					}

					break;
				}

				default: {
					if (signalStrength.isGsm())
					{
						/*
						 * GSM signal strength in ASU: 99 means unknown, 2 or less means no usable signal.
						 */
						int levelRaw = signalStrength.getGsmSignalStrength();
						// Worked example: ASU 10 is not 12 or more but is at least 8, so the level
						// is 3; ASU 4 falls through to 1.
						if (levelRaw <= 2 || levelRaw == 99)
							signalLevel = 0;
						else
						if (levelRaw >= 12)
							signalLevel = 4;
						else
						if (levelRaw >= 8)
							signalLevel = 3;
						else
						if (levelRaw >= 5)
							signalLevel = 2;
						else
							signalLevel = 1;
					}
					else
					{
						/*
						 * CDMA and EvDo: rate the dBm and the Ec/Io values separately.
						 */
						int cdmaSignal = signalStrength.getCdmaDbm();
						// For example, -80 dBm gives 3; anything below -100 dBm leaves 0.
						int cdmaStrength = 0;
						if (cdmaSignal >= -75)
							cdmaStrength = 4;
						else
						if (cdmaSignal >= -85)
							cdmaStrength = 3;
						else
						if (cdmaSignal >= -95)
							cdmaStrength = 2;
						else
						if (cdmaSignal >= -100)
							cdmaStrength = 1;

						// getCdmaEcio reports dB times 10, so the -90 bound means -9.0 dB; a
						// reading of -120 gives 2.
						int cdmaEcioSignal = signalStrength.getCdmaEcio();
						int ecioStrength = 0;
						if (cdmaEcioSignal >= -90)
							ecioStrength = 4;
						else
						if (cdmaEcioSignal >= -110)
							ecioStrength = 3;
						else
						if (cdmaEcioSignal >= -130)
							ecioStrength = 2;
						else
						if (cdmaEcioSignal >= -150)
							ecioStrength = 1;

						/*
						 * Use the lower of the two levels.
						 */
						signalLevel = (cdmaStrength >= ecioStrength) ? ecioStrength : cdmaStrength;
					}

					break;
				}
			}

			/*
			 * Interrupt signal listener thread.
			 */
			listenerThread.interrupt();
		}
	};


	public SignalMonitor(Context activity)
	{
		this.context = activity;
	}

	/**
	 * May return null when there is no active network; every caller passes the context field and
	 * checks for null.
	 */
	public final NetworkInfo getActiveNetworkInfo2(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo();
	}

	/**
	 * Ethernet counts as full strength (4). Wi-Fi maps RSSI into five buckets, 0 to 4, and copies
	 * the bucket. Mobile takes the listener's value. Any other connected type, or no connection,
	 * gives -1.
	 */
	public byte getSignalLevel()
	{
		byte res = -1;
		NetworkInfo info = getActiveNetworkInfo2(context);
		if (info != null && info.isConnected())
		{
			switch (info.getType()) {
			case ConnectivityManager.TYPE_ETHERNET:
				res = 4;
				break;
			case ConnectivityManager.TYPE_WIFI: {
				WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				int rssi = wifiInfo.getRssi();
				switch (WifiManager.calculateSignalLevel(rssi, 5)) {
				case 0:
					res = 0;
					break;
				case 1:
					res = 1;
					break;
				case 2:
					res = 2;
					break;
				case 3:
					res = 3;
					break;
				case 4:
					res = 4;
					break;
				default:
					break;
				}
				break; }
			case ConnectivityManager.TYPE_MOBILE:
				/*
				 * The level is set by a listener registered on the main thread.
				 */
				signalLevel = -1;
				listenerThread = new Thread()
				{
					@Override
				    public void run() {
				        try {
							Handler uiHandler = new Handler(Looper.getMainLooper());
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									try
									{
										telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
										phoneStateListener = new SignalStrengthListener();
										telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
									}
									catch (Exception e)
									{
										Log.e("NETCONSPI", "Exception:" + e.toString());
										e.printStackTrace();
									}
								}
							});
							// The helper sleeps 50 ms after posting; the listener's interrupt cuts
							// this short, and the resulting InterruptedException is only logged.
							Thread.sleep(50);
				        } catch(InterruptedException e) {
				            Log.i("NETCONSPI", "InterruptedException " + e.toString());
				        }
				    }
				};
				listenerThread.start();
				/*
				 * Wait briefly for the listener to report a level.
				 */
				try
				{
					// Waits until the helper ends or 50 ms pass; if the callback has not arrived
					// by then, signalLevel is still -1 and that is what the method returns.
					listenerThread.join(50);
				}
				catch (Exception e)
				{
				}
				res = (byte)signalLevel;
				break;
			default:
				break;
			}
		}
		else
		{
			res = -1;
		}

		return res;
	}

	/**
	 * Ranks the connection 0, 1 or 2: the listed older mobile subtypes get 0, the middle group
	 * gets 1, and LTE, HSPAP, Wi-Fi, Ethernet and WiMAX get 2. Unlisted subtypes and types give
	 * -1.
	 */
	public byte getNetworkGeneration()
	{
		byte res = -1;
		NetworkInfo info = getActiveNetworkInfo2(context);
		if (info != null && info.isConnected())
		{
			switch (info.getType()) {
			case ConnectivityManager.TYPE_ETHERNET:
			case ConnectivityManager.TYPE_WIMAX:
				res = 2;
				break;
			case ConnectivityManager.TYPE_WIFI:
				res = 2;
				break;
			case ConnectivityManager.TYPE_MOBILE:
			{
				switch (info.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_CDMA:		//CDMA: Either IS95A or IS95B
				case TelephonyManager.NETWORK_TYPE_EDGE:		//EDGE
				case TelephonyManager.NETWORK_TYPE_GPRS:		//GPRS
				case TelephonyManager.NETWORK_TYPE_IDEN:		//iDen
				case TelephonyManager.NETWORK_TYPE_1xRTT:		//1xRTT
					res = 0;
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD:		//eHRPD
				case TelephonyManager.NETWORK_TYPE_EVDO_0:		//EVDO revision 0
				case TelephonyManager.NETWORK_TYPE_EVDO_A:		//EVDO revision A
				case TelephonyManager.NETWORK_TYPE_EVDO_B:		//EVDO revision B
				case TelephonyManager.NETWORK_TYPE_HSDPA:		//HSDPA
				case TelephonyManager.NETWORK_TYPE_HSPA:		//HSPA
				case TelephonyManager.NETWORK_TYPE_HSUPA:		//HSUPA
				case TelephonyManager.NETWORK_TYPE_UMTS: 		//UMTS
					res = 1;
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:			//LTE
				case TelephonyManager.NETWORK_TYPE_HSPAP:		//HSPAP
					res = 2;
					break;
				default:
					break;
				}
				break; }
			default:
				break;
			}
		}
		return res;
	}

	/**
	 * Codes: mobile 0, Wi-Fi 1, WiMAX 2, Ethernet 3; any other type, or no connection, gives -1.
	 */
	public byte getConnectionType()
	{
		byte res = -1;
		NetworkInfo info = getActiveNetworkInfo2(context);
		if (info != null && info.isConnected())
		{
			switch (info.getType())
			{
			case ConnectivityManager.TYPE_WIFI:
				res = 1;
				break;
			case ConnectivityManager.TYPE_MOBILE:
			{
				res = 0;
				break; }
			case ConnectivityManager.TYPE_WIMAX:
				res = 2;
				break;
			case ConnectivityManager.TYPE_ETHERNET:
				res = 3;
				break;
			default:
				break;
			}
		}

		return res;
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public boolean isConnected()
	{
		boolean res = false;
		NetworkInfo info = getActiveNetworkInfo2(context);
		if (info != null && info.isConnected())
		{
			res = true;
		}

		return res;
	}

}
