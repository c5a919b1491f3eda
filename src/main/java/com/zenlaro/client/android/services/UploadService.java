/*
 * Runs a background thread that uploads media files waiting in the engine's media storage
 * directory to a resumable-upload (tus) endpoint, then waits up to a minute and repeats. Each
 * upload is described by a .meta file: its properties become tus metadata, and the shared
 * PropertiesReader finds the matching data file. Before uploading, a pass checks the network
 * against a Wi-Fi-only setting, reads the upload URL from decrypted masterdata pools, requires a
 * logged-in session and reads an auth cookie from a token file. Files go one at a time; a success
 * deletes both files, and the first failure ends the pass until the next cycle.
 */
package com.zenlaro.client.android.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import app.crypto.mode.CipherMode;
import app.session.ClientSettings;
import app.session.SessionContext;
import app.dns.reply.MasterdataRecord;
import app.wire.stream.RouteInfo;

import app.camera3.ClientProxy;
import app.connect.ServiceRegistry;
import app.upload.PreferencesStore;
import app.upload.PropertiesReader;
import app.upload.ResumableUploadTask;
import app.files.FileUtils;

import io.tus.java.client.TusClient;
import io.tus.java.client.TusExecutor;
import io.tus.java.client.TusUpload;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UploadService extends Service {
	public final static String TAG = UploadService.class.getSimpleName();
	/**
	 * The upload thread reads this before each file and each loop cycle; onCreate sets it and
	 * onDestroy clears it, which ends the loop.
	 */
	public boolean running;
	public Thread uploadThread;
	/**
	 * Shared by every pass: its enabled flag marks an upload in progress, and it maps meta files
	 * to data files and parses their properties.
	 */
	public PropertiesReader uploader = new PropertiesReader();
	
	public class UploadThread extends Thread {
		/**
		 * Finds the masterdata record for the pool id and key and decrypts it with the session
		 * keys. It then returns the entry under subkey inside the record's keyValuePairs map.
		 * Returns null when the record is missing, cannot be decoded, or lacks that map or entry;
		 * an entry that is not a String throws ClassCastException.
		 */
		public final String getPoolValue(long poolId, String key, String subkey) throws Exception {
			SessionContext sessionContext = ClientProxy.getInstance().activity.session.managerFactory;
			ServiceRegistry serviceRegistry = (ServiceRegistry) sessionContext.spiFactory;
			MasterdataRecord pool = serviceRegistry.getEngine().getMasterdata().findRecord(poolId, key);
			if (pool == null)
				return null;
			CipherMode decode = SessionContext.decodeWithKey(pool, null, sessionContext.keys);
			if (decode == null)
				return null;
			pool.decryptData(serviceRegistry.fileLogger, decode);
			Object value = pool.value;
			if (!(value instanceof Map<?, ?>))
				return null;
			Object value2 = ((Map<?, ?>) value).get("keyValuePairs");
			if (!(value2 instanceof Map<?, ?>))
				return null;
			Object value3 = ((Map<?, ?>) value2).get(subkey);
			if (value3 == null)
				return null;
			return (String) value3;
		}
		
		/**
		 * Scans every distinct pool id in MasterdataAck in ascending order and returns the first
		 * non-null value from getPoolValue, so the lowest pool id wins when several hold the
		 * setting. Any exception is logged and yields null, the same result as not found.
		 */
		public final String findSetting(String poolName, String poolItemName) {
			try {
				SessionContext sessionContext = ClientProxy.getInstance().activity.session.managerFactory;
				ServiceRegistry serviceRegistry = (ServiceRegistry) sessionContext.spiFactory;
				// Get the pool ids
				Cursor cursor = serviceRegistry.getEngine().getMasterdata().database.rawQuery("SELECT distinct(poolId) FROM MasterdataAck ORDER BY poolId", null);
				long[] poolIdList;
				try {
					// The array is sized from the row count before reading, giving one slot per
					// distinct pool id.
					poolIdList = new long[cursor.getCount()];
					int i = 0;
					while (cursor.moveToNext())
						poolIdList[i++] = cursor.getLong(0);
				} finally {
					cursor.close();
				}
				// Search pools for the value
				for (long poolId : poolIdList) {
					String value = getPoolValue(poolId, poolName, poolItemName);
					if (value != null)
						return value;
				}
				return null;
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage(), e);
				return null;
			}
		}

		/**
		 * A missing setting means Wi-Fi only; otherwise only "true" in any letter case allows
		 * other networks, since Boolean.parseBoolean returns false for anything else, e.g. "yes".
		 */
		public final boolean isWifiOnly() {
			String value = findSetting("HFIR_MEDIA_UPLOAD_WIFI_ONLY", "wifi_only");
			if (value == null)
				return true;
			return Boolean.parseBoolean(value);
		}
		
		public final void uploadPendingFiles() throws Exception {
			// Is network available for upload?
			ConnectivityManager cm = (ConnectivityManager)ClientProxy.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean networkAvailable = false;
			// API 23 and above check transports through NetworkCapabilities; older releases use
			// the NetworkInfo type.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Network activeNetwork = cm.getActiveNetwork();
				if (activeNetwork != null) {
					NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
					// Short-circuit evaluation means isWifiOnly, with its masterdata scan, runs
					// only when the active network is not Wi-Fi.
					if (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || !isWifiOnly()))
						networkAvailable = true;
				}
			} else {
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isConnected()) {
					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || !isWifiOnly())
						networkAvailable = true;
				}
			}
			if (!networkAvailable) {
				// Data connection is not available => no upload
				return;
			}
			
			// A set enabled flag means an upload is already using this uploader, so this pass is
			// skipped.
			if (uploader.enabled)
				return;
			String uploadUrl = findSetting("HFIR_MEDIA_UPLOAD_URL", "upload_url");
			if (uploadUrl == null || uploadUrl.isEmpty())
				return;
			ClientSettings settings = ClientProxy.getInstance().activity.session.managerFactory.pushProxy;
			String label = settings.logPath;
			long codepage = settings.secret;
			// The session cookie is the first line of the token file in the media directory
			String mediaDir = ((ServiceRegistry) ClientProxy.getInstance().activity.session.managerFactory.spiFactory).getEngine().getMediaStorage().getPath();
			File tokenFile = new File(mediaDir, "token");
			// Stays empty when the token file is missing or cannot be read, leaving a cookie of
			// just "auth=".
			String auth = "";
			if (tokenFile.exists()) {
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new InputStreamReader(new FileInputStream(tokenFile), "UTF-8"));
					auth = reader.readLine();
				} catch (Exception e) {
					// unreadable token file: no cookie
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							// ignored
						}
					}
				}
			}
			// The session counts as logged in only with a non-empty logPath and a secret other
			// than 0 and Long.MIN_VALUE.
			boolean login_succeeded = label != null && !label.isEmpty() && codepage != Long.MIN_VALUE && codepage != 0;
			if (!login_succeeded) {
				// Upload skipping - no login
				return;
			}
			
			// List all meta files with corresponding binary
			ArrayList<File> metaFileList = new ArrayList<>();
			File[] files = new File(((ServiceRegistry) ClientProxy.getInstance().activity.session.managerFactory.spiFactory).getEngine().getMediaStorage().getPath()).listFiles();
			if (files != null) {
				for (File file : files) {
					if (!file.isFile())
						continue;
					String name = file.getName();
					int dot = name.lastIndexOf('.');
					// dot > 0 gives names starting with a dot no extension, so ".meta" is skipped.
					// The match ignores case, so "a.META" qualifies.
					String extension = dot > 0 ? name.substring(dot + 1) : "";
					if (extension.equalsIgnoreCase("meta")) {
						// A meta file is queued only if its data file exists now.
						File dataFile = uploader.resolveFile(file);
						if (dataFile != null && dataFile.exists())
							metaFileList.add(file);
					}
				}
			}
			// Upload all files
			for (File metaFile : metaFileList) {
				// Checked before each file, so onDestroy ends the pass between uploads rather than
				// during one.
				if (!running)
					return;
				RouteInfo proxy = settings.encodingCodepageState;
				boolean uploaded = false;
				try {
					// Marks an upload in progress; the finally block clears it on success, failure
					// or exception.
					uploader.enabled = true;
					URL url = new URL(uploadUrl);
					SharedPreferences preferences = ClientProxy.getInstance().activity.getSharedPreferences("tus", Context.MODE_PRIVATE);
					TusClient client = new TusClient();
					client.setUploadCreationURL(url);
					PreferencesStore urlStore = new PreferencesStore(preferences);
										// Resuming stores upload URLs in the private "tus"
										// preferences, so an interrupted transfer can continue on
										// a later pass. The stored fingerprint is removed once an
										// upload completes.
										client.enableResuming(urlStore);
					client.enableRemoveFingerprintOnSuccess();
					HashMap<String, String> headers = new HashMap<>();
					headers.put("Cookie", "auth=" + auth);
					// Proxy credentials go as HTTP Basic: user and password joined by a colon,
					// UTF-8 encoded, then Base64 without line breaks.
					if (proxy.isAuthenticationEnabled() && proxy.hasCredentials()) {
						headers.put("Proxy-Authorization",
								"Basic " + Base64.encodeToString((proxy.user + ":" + proxy.password).getBytes("UTF-8"), Base64.NO_WRAP));
					}
					client.setHeaders(headers);
					File dataFile = uploader.resolveFile(metaFile);
					if (dataFile != null) {
						TusUpload upload = new TusUpload(dataFile);
						Map<String, String> metadata = uploader.loadProperties(metaFile);
						// The data file's name overwrites any fileName key read from the meta
						// file.
						metadata.put("fileName", dataFile.getName());
						upload.setMetadata(metadata);
						TusExecutor executor = new ResumableUploadTask(uploader, dataFile, client, upload);
						executor.setDelays(PropertiesReader.RETRY_DELAYS_MS);
						// makeAttempts retries with the configured delays; only a true result
						// deletes the data and meta files.
						if (executor.makeAttempts()) {
							FileUtils.tryDelete(dataFile);
							FileUtils.tryDelete(metaFile);
							uploaded = true;
						}
					}
				} catch (Exception e) {
					Log.e("FileUpload", "Upload fail for meta file " + metaFile.getAbsolutePath() + ": " + e.getLocalizedMessage(), e);
				} finally {
					uploader.enabled = false;
				}
				// The first failed file ends the pass, leaving it and the rest for the next cycle.
				if (!uploaded)
					break;
			}
		}
		
		@Override
		public void run() {
			while (running) {
				try {
					uploadPendingFiles();
				} catch (Exception e) {
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
				if (running)
					try {
						// wait needs this thread's monitor. No notify is issued in this class, so
						// each pass begins about 60 seconds after the previous one ends.
						synchronized (this) {
							wait(60000);
						}
					} catch (Exception e) {
						Log.e(TAG, "Exception: " + e.getMessage(), e);
					}
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start command reuses a live thread and creates a new one only when none exists or the
		// old one has ended.
		if (uploadThread == null || !uploadThread.isAlive()) {
			uploadThread = new UploadThread();
			uploadThread.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
