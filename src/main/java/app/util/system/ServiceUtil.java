/*
 * Provides two system helpers: one turns an implicit service intent into an explicit one, and the
 * other reports whether the device is interactive.
 */
package app.util.system;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.PowerManager;

import app.camera3.ClientProxy;

import java.util.List;

public class ServiceUtil {

	public static Intent resolveServiceIntent(Intent launchIntent, Context activity) {
		PackageManager pm = activity.getPackageManager();
		List<ResolveInfo> ris = pm.queryIntentServices(launchIntent, 0);
		if (ris == null || ris.size() < 1) {
			return launchIntent;
		}
		ResolveInfo ri = ris.get(0);
		// Prefers the service whose package matches ClientProxy's activity. If none matches, the
		// loop ends with ri at the last resolved entry, not the first.
		for (int i = 0; i < ris.size(); i++) {
			ri = ris.get(i);
			if (ri.serviceInfo.packageName.equals(ClientProxy.getInstance().activity.getPackageName())) {
				break;
			}
		}
		ComponentName cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
		// A copy is returned, so the caller's intent gains no component.
		Intent explicitIntent = new Intent(launchIntent);
		explicitIntent.setComponent(cn);
		return explicitIntent;
	}

	public static boolean isScreenOn(Context ctx) {
		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		// isInteractive exists from API 20; older releases use isScreenOn.
		if (Build.VERSION.SDK_INT >= 20)
			return pm.isInteractive(); // API >= 20
		else {
			return pm.isScreenOn();
		}
	}

}
