/*
 * Reports on external and secondary storage: whether it is mounted, where it lives, and two
 * first-run flags kept in a private SharedPreferences file. The flag methods write their key on
 * the first call and read it afterwards, so their answers are fixed from then on.
 * findSecondaryStorage gathers candidate mount roots and drops USB mounts, the primary external
 * directory and excluded markers. It returns the first root that survives.
 */
package app.files;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import image.header.StringUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StorageUtil {
	
	public final static String[] excludedMarkers = {"/IPSM"};
	
	/**
	 * The mount state is sampled only on the first call and stored. Later calls return that stored
	 * value even if the card has since been mounted or removed.
	 */
	public static boolean getExternalStorageFlag(Context ctx) {
		boolean flag = false;
		SharedPreferences sharedPref = ctx.getSharedPreferences("SharedPreferenceExternalStorage", Context.MODE_PRIVATE);
	    if (!sharedPref.contains("KeyExternalStorage")){
	    	SharedPreferences.Editor editor = sharedPref.edit();
	    	flag = StorageUtil.isExternalStorageMounted();
	    	editor.putBoolean("KeyExternalStorage", flag);
			editor.commit();
			return flag;
	    }
	    flag = sharedPref.getBoolean("KeyExternalStorage", false);
		return flag; 
	}

	/**
	 * Returns true exactly once per app data: the first call stores the key, and every later call
	 * finds it and returns false.
	 */
	public static boolean isFirstExternalCheck(Context ctx) {
		boolean flag = false;
		SharedPreferences sharedPref = ctx.getSharedPreferences("SharedPreferenceExternalStorage", Context.MODE_PRIVATE);
	    if (!sharedPref.contains("KeyExternalStorageExist")){
	    	SharedPreferences.Editor editor = sharedPref.edit();
	    	flag = true;
	    	editor.putBoolean("KeyExternalStorageExist", flag);
			editor.commit();
			return flag;
	    }
		return flag;
	}
	
	public static boolean isExternalStorageMounted() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		return false;
	}

	public static File getExternalFilesDir(Context ctx) throws Exception {
		if (!isExternalStorageMounted()) {
			throw new IOException("External file storage not mounted or not available.");
		}
		return ctx.getExternalFilesDir(null);
	}
	
	public static String getExternalStoragePath() throws Exception {
		if (!isExternalStorageMounted()) {
			throw new IOException("External file storage not mounted or not available.");
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * @return path of a removable secondary storage that is neither a USB mount,
	 *         the primary external storage nor an excluded mount, or null if none.
	 */
	public static String findSecondaryStorage(Context ctx) {
		try {
			Set<String> availableExternalMounts = new HashSet<>();
			List<String> externalMounts = new ArrayList<>();
			if (Build.VERSION.SDK_INT >= 23) {
				// On API 23 and later, each removable external cache dir is cut before its
				// /Android segment to get the volume root. For example,
				// /storage/1234-5678/Android/data/pkg/cache gives /storage/1234-5678.
				for (File f : ctx.getExternalCacheDirs()) {
					if (Environment.isExternalStorageRemovable(f))
						externalMounts.add(f.getPath().split("/Android")[0]);
	    		}
			} else {
				// Before API 23 the SECONDARY_STORAGE environment variable is used. It may hold
				// several roots joined by File.pathSeparator, which are split apart below.
				externalMounts.add(System.getenv("SECONDARY_STORAGE"));
			}
			for (int i = 0; i < externalMounts.size(); i++) {
				String externalMountPoints = externalMounts.get(i);
				if (!StringUtils2.isBlank(externalMountPoints)) {
					Collections.addAll(
							availableExternalMounts, externalMountPoints.split(File.pathSeparator));
				}
				// The set is rebuilt into an array on each outer pass, so a later pass also
				// rechecks roots added earlier. HashSet order is unspecified, so which of several
				// surviving roots is returned is not fixed.
				String[] availExtMounts = availableExternalMounts.
						toArray(new String[availableExternalMounts.size()]);
				ArrayList<String> availableMounts = new ArrayList<>(); 
				for (int i1 = 0; i1 < availExtMounts.length; i1++) {
		    		if (!availExtMounts[i1].toLowerCase().contains("usb")) {
		    			availableMounts.add(availExtMounts[i1]);
		    		}
				}
				for (int i1 = 0; i1 < availableMounts.size(); i1++) {
					if (!availableMounts.get(i1).equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath())) {
	    				boolean isMatchExcluded = false;
	    				String excludedMatch = availableMounts.get(i1);
	    				for (String markerExcludedParts : excludedMarkers) {
							if (excludedMatch.contains(markerExcludedParts)) {
								isMatchExcluded = true;
								break;
							}
						}
	    				if (!isMatchExcluded) {
	    					return excludedMatch;
	    				}
	    			}
				}
			}
		} catch (Exception e) {
		}
		// Reached when no candidate survives the filters or when any exception interrupts the
		// scan.
		return null;
	}
	
}
