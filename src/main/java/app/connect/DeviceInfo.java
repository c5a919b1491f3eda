/*
 * Implements LicenseInfo with device facts: a display name built from brand or manufacturer plus
 * model, an integer device id, the CPU architecture from the os.arch system property, and a static
 * table of bundled library licenses. getDeviceId works down a chain of identifiers (Wi-Fi MAC
 * address, then Android ID, then IMEI) and returns the String hash code of the first usable one,
 * with a time-based value as the last resort. The only state is the Context given to the
 * constructor, and every system-service lookup goes through it.
 */
package app.connect;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.license.License;
import app.license.LicenseInfo;
import image.header.StringUtils2;

public class DeviceInfo
	implements LicenseInfo
{

	public Context context;

	/**
	 * Built once when the class loads; each License gets a name, a version string that is empty
	 * where none is recorded, a link, and a byte value passed through as given.
	 */
	public static final License[] OPEN_SOURCE_LIBRARIES = {
		new License("Conceal", "", "https://facebook.github.io/conceal/", (byte) 3),
		new License("android-serialport-api", "", "https://github.com/cepr/android-serialport-api", (byte) 1),
		new License("SmoothProgressBar", "", "https://github.com/castorflex/SmoothProgressBar", (byte) 1),
		new License("tree-view-list-android", "", "https://github.com/Polidea/tree-view-list-android", (byte) 3),
		new License("Calligraphy", "2.2.0", "https://github.com/chrisjenx/Calligraphy", (byte) 1),
		new License("zxing", "2.3.0", "https://github.com/zxing/zxing", (byte) 1),
		new License("Android-GoogleDirectionLibrary", "1.0.5", "https://github.com/akexorcist/Android-GoogleDirectionLibrary", (byte) 1),
		new License("TimePickerDialog", "1.0.1", "https://github.com/JZXiang/TimePickerDialog", (byte) 1),
		new License("FastBle", "2.1.7", "https://github.com/Jasonchenlijian/FastBle", (byte) 1),
		new License("MPAndroidChart", "3.0.2", "https://github.com/PhilJay/MPAndroidChart", (byte) 1),
		new License("CircularProgressView", "2.5.0", "https://github.com/rahatarmanahmed/CircularProgressView", (byte) 2),
		new License("adjustable-imageview", "1.0.0", "https://github.com/nuuneoi/AdjustableImageView", (byte) 1),
		new License("email-intent-builder", "1.0.0", "https://github.com/cketti/EmailIntentBuilder", (byte) 1)
		};


	public DeviceInfo(Context activityContext)
	{
		this.context = activityContext;
	}

	/**
	 * Upper-cases only the first character and leaves the rest as it is: "abc" gives "Abc", and
	 * "Abc" comes back unchanged. Null or empty input gives an empty string instead of throwing.
	 */
	public final String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }

        char first = str.charAt(0);
        if (!Character.isUpperCase(first)) {
            return Character.toUpperCase(first) + str.substring(1);
        }

        return str;
    }

    public String getDeviceName()
    {
    	String deviceName;
    	// Brand wins, and manufacturer is used only when brand is blank; for example, brand "abc"
    	// with model "X1" gives "Abc X1".
    	if (StringUtils2.isBlank(Build.BRAND))
    		deviceName = capitalize(Build.MANUFACTURER) + " " + Build.MODEL;
		else
    		deviceName = capitalize(Build.BRAND) + " " + Build.MODEL;

    	return deviceName;
    }

	public int getDeviceId()
	{
		/*
		 * Device id as hash code, tried in order:
		 * 1. MAC address.
		 */
		try
		{
			// Each source sits in its own try block, so a failure there, such as a missing
			// permission, only moves the search on to the next source.
			WifiManager mgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			if (mgr != null)
			{
				String macAddr = mgr.getConnectionInfo().getMacAddress();
				// A blank address is skipped, and so is the fixed 02:00:00:00:00:00 value that
				// Android reports when the real MAC is withheld, since that value would give every
				// such device the same id.
				if (!StringUtils2.isBlank(macAddr) && !"02:00:00:00:00:00".equals(macAddr))
					return macAddr.hashCode();
			}
		}
		catch (Exception e)
		{
		}

		/*
		 * 2. Android ID.
		 */
        try
        {
        	String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (!StringUtils2.isBlank(androidId) && androidId.length() > 1)
				return androidId.hashCode();
        }
        catch (Exception e)
        {
        }

		/*
		 * 3. IMEI.
		 */
		try
		{
			TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null)
			{
				String IMEI = manager.getDeviceId();
				if (!StringUtils2.isBlank(IMEI))
					return IMEI.hashCode();
			}
		}
		catch (Exception e)
		{
		}

		/*
		 * Otherwise derive an id from the current time.
		 */
		String androidId = "ST"  + String.valueOf(System.currentTimeMillis());

		// Unlike the three sources above, this value changes from call to call, so the id is not
		// stable when all of them fail.
		return new String(androidId).hashCode();
	}

	public String getArchitecture()
	{
		return System.getProperty("os.arch");
	}
}
