/*
 * Opens, tracks and serves numbered connections to network, Bluetooth, file, location and
 * app-launch targets. open chooses a transport from a numeric module ID and usually stores the
 * resulting StreamConnection in the connections slot the caller names. available2, readBinary,
 * readText, readTextLine, writeBinary and close2 then look up that slot and use its streams. Exec
 * requests that only start an activity leave the slot empty, because nothing is left to read.
 * discover handles Bluetooth device scans and directory listings separately, without using the
 * slots. A slot must be filled by open before any read or write on its ID.
 */
package app.connect;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import app.wire.key.ConnectionApi;
import app.session.engine.RequestConfig;
import app.wire.stream.RouteInfo;
import app.transport.StreamConnection;
import app.bluetooth.BluetoothConnection;
import app.bluetooth.BluetoothDiscovery;
import app.bluetooth.BluetoothEnabler;
import app.bluetooth.DiscoveryListener;
import c.g.d.a.h.bluetooth.BluetoothAddress;
import app.location.LocationSnapshot;
import app.location.LocationSource;
import app.net.service.ServiceInputStream;
import app.net.socket.SocketConnection;
import app.permission.BlockingPermissionCallback;
import app.permission.PermissionHelper;
import app.camera3.ClientProxy;
import app.util.system.ServiceUtil;
import app.util2.Sleeper;
import app.files.FileUtils;
import image.header.StringUtils2;
import net.valvovik.FileConnection;
import net.jalvovia.HttpConnection;
import net.jalvovia.HttpResponseException;

public class ConnectModule implements ConnectionApi {

	/**
	 * Module IDs handled by open; each value matches one of its switch cases, and every other ID
	 * falls to the default branch.
	 */
	public static final short[] protocols = new short[]{9, 2, 8, 5, 0, 1, 3};

	public final Context context;
	public final RequestConfig session;
	/**
	 * Indexed by connection ID with four entries, so only IDs 0 to 3 can hold a connection; a
	 * larger ID fails with an index error on first use.
	 */
	public final StreamConnection[] connections;

	/**
	 * Fetched once here and passed to the one-off location snapshot that open creates for GPS URLs
	 * without a recognized command.
	 */
	public final LocationManager locationManager;

	public ConnectModule(RequestConfig session, Context context) {
		this.context = context;
		this.session = session;
		connections = new StreamConnection[4];
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public int available2(short connID) throws Exception {
		if (connID >= 0) {
			try {
				return connections[connID].openInputStream().available();
			} catch (Exception ex) {
				throw new RuntimeException("Calling available on connection ID " + connID + " caused an exception. " + "Please make sure you call available on open connections");
			}
		} else {
			return -1;
		}
	}

	@Override
	public void close2(short connID) {
		if (connections[connID] != null) {
			try {
				connections[connID].close();
			} catch (Exception ex) {
				throw new RuntimeException("An exception occured during closing of connection " + connID + " by MEL", ex);
			} finally {
				connections[connID] = null;
			}
		}
	}

	@Override
	public void open(short moduleID, short requestMethod, String requestURL, short connectionID, RouteInfo route, Hashtable header, Hashtable params, int connTimeoutMs, String proxyURL, int keepAlive, int blockSize) throws Exception {
		StreamConnection connection = null;
		switch (moduleID) {
			case 0:
			case 1:
				try {
					connection = new HttpConnection(session, requestMethod, requestURL, route, header, connTimeoutMs, proxyURL, keepAlive, blockSize);
				} catch (HttpResponseException r) {
					throw new RuntimeException("Could not open a HTTP(S) connection via MEL to URL: " + requestURL + " ( " + r.getMessage() + ")", r);
				} catch (Exception e) {
					throw new RuntimeException("Could not open a HTTP(S) connection via MEL to URL: " + requestURL + "(" + e.getMessage() + ")", e);
				}
				break;
			case 3:
				try {
					SocketConnection socketConnection = new SocketConnection(requestURL, header);
					connection = socketConnection;
					socketConnection.connect();
				} catch (IOException ex) {
					throw new RuntimeException("Could not open a Socket connection via MEL to address: " + requestURL, ex);
				}
				break;
			case 2:
				try {
					// Android handler-based calls need a Looper on the calling thread, and a
					// second prepare on the same thread throws, so prepare only runs when none
					// exists.
					if (Looper.myLooper() == null) {
						Looper.prepare();
					}
					BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
					if (adapter == null) {
						throw new RuntimeException("No bluetooth adapter available - could not open a Bluetooth connection via MEL to address: " + requestURL);
					}
					// When the adapter is off, the user is asked to turn it on and this thread
					// blocks until the enabler reports enabled; a cancelled request then aborts
					// the open.
					if (!adapter.isEnabled()) {
						BluetoothEnabler enabler = BluetoothEnabler.getInstance();
						enabler.requestEnable();
						while (!enabler.isEnabled()) {
						}
						if (enabler.isCancelled()) {
							throw new RuntimeException("Bluetooth adapter not enabled - could not open a Bluetooth connection via MEL to address: " + requestURL);
						}
					}
					BluetoothAddress address;
					try {
						// A malformed address throws here and reaches the outer catch, which adds
						// the URL to the message.
						address = new BluetoothAddress(requestURL);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					BluetoothConnection bluetoothConnection = new BluetoothConnection(adapter, address.format(":", true), header);
					connection = bluetoothConnection;
					bluetoothConnection.connect();
				} catch (Exception ex) {
					throw new RuntimeException("Could not open a Bluetooth connection via MEL to address: " + requestURL, ex);
				}
				break;
			case 8:
				try {
					connection = new FileConnection(requestURL, requestMethod);
				} catch (Exception e) {
					throw new RuntimeException("Could not process: " + requestURL + ", requestMethod= " + requestMethod + " / " + e.getMessage(), e);
				}
				break;
			case 5:
				// The permission check sits outside the try, so a denial propagates as a plain
				// Exception rather than the wrapped RuntimeException the rest of this branch
				// throws.
				boolean hasPermissions = BlockingPermissionCallback.requestBlocking(PermissionHelper.LOCATION_PERMISSIONS, ClientProxy.getInstance().getActivity());
				if (!hasPermissions) {
					throw new Exception("User permission for location access not granted");
				}

				try {
					String gpsParams = requestURL.substring(6);// skip the scheme prefix gps://
					if (gpsParams != null && gpsParams.length() > 0 && (gpsParams.toLowerCase().startsWith("start") || gpsParams.toLowerCase().startsWith("stop") || gpsParams.toLowerCase().startsWith("get"))) {
						LocationSource loc = LocationSource.getInstance((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
						connection = loc;
						// When no command is recognized, the else branch below stores a snapshot
						// instead of the shared location source.
						StringTokenizer st = new StringTokenizer(gpsParams, ";", false);
						if (st.countTokens() > 0) {
							gpsParams = st.nextToken();// first token is the command
						}
						// The exact token is compared now, so a command such as "getx" passes the
						// prefix check above but matches none of these; only the shared source is
						// stored.
						if (gpsParams.equalsIgnoreCase("start")) {
							// Defaults apply to missing trailing tokens, and the values are
							// positional, so a distance can only be given together with a time.
							// Tracing "start;30;5;8000" gives time 30, distance 5 and timeout
							// 8000. A non-numeric token makes parseInt throw, which the catch
							// below wraps.
							String minTime = "20";
							String minDistance = "10";
							String timeOut = "10000";
							if (st.hasMoreTokens()) {
								minTime = st.nextToken();
								if (st.hasMoreTokens()) {
									minDistance = st.nextToken();
									if (st.hasMoreTokens()) {
										timeOut = st.nextToken();
									}
								}
							}
							loc.startUpdates(Integer.parseInt(minTime), Integer.parseInt(minDistance), Integer.parseInt(timeOut));
						} else if (gpsParams.equalsIgnoreCase("stop")) {
							loc.stopUpdates();
						} else if (gpsParams.equalsIgnoreCase("get")) {

						}
						// Every GPS request, including get, blocks for one second before the
						// connection is stored.
						Sleeper.sleep(1000L);
					} else {
						LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
						boolean gpsIsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
						// Any other GPS URL gets a one-off snapshot that records whether the GPS
						// provider is currently enabled.
						connection = new LocationSnapshot(this.locationManager, -1L, gpsIsEnabled);
						Sleeper.sleep(1000L);
					}
				} catch (Exception ex) {
					throw new RuntimeException("Could not open a GPS connection via MEL to address: ", ex);
				}
				break;
			case 9:
				try {
					// BLE requests close the connection, handing over the JSON parameter
					if (requestURL.contains("BLE")) {
						// Only the JSON key matters: its value must be a String and triggers
						// disconnect on this ID. The return below leaves the slot to that close,
						// and nothing new is stored.
						Enumeration bleParams = header.keys();
						while (bleParams != null && bleParams.hasMoreElements()) {
							if (((String) bleParams.nextElement()).equals("JSON")) {
								Object jsonValue = header.get("JSON");
								if (jsonValue != null && !(jsonValue instanceof String)) {
									throw new RuntimeException("Android Intent Param with key JSON must be of type String.");
								}
								String jsonString = (String) jsonValue;
								Log.i("movii", "jsonString =" + jsonString);
								disconnect(connectionID, jsonString);
							}
						}
						return;
					}
					int address_cut_prefix_index;
					if (requestURL.startsWith("exec://")) {
						address_cut_prefix_index = "exec://".length();
					} else if (requestURL.startsWith("exec:")) {
						address_cut_prefix_index = "exec:".length();
					} else {
						throw new RuntimeException("Invalid Exec URL:" + requestURL);
					}
					// Tested before the generic '%' form, which would otherwise read WIFI as a
					// package name. "exec:%WIFI%=on" turns Wi-Fi on and "=off" turns it off, and
					// the slot is left untouched.
					if (requestURL.substring(address_cut_prefix_index).startsWith("%WIFI%")) {
						String wifiAction = requestURL.substring(address_cut_prefix_index);
						if (wifiAction.contains("=")) {
							if (wifiAction.endsWith("on")) {
								WifiManager wifiManager = (WifiManager) ClientProxy.getInstance().getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
								wifiManager.setWifiEnabled(true);
							} else if (wifiAction.endsWith("off")) {
								WifiManager wifiManager = (WifiManager) ClientProxy.getInstance().getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
								wifiManager.setWifiEnabled(false);
							}
						}
						return;
					}
					// The first character after the prefix picks the form:
					// '%package[:class]%target', '*serviceAction*', or a bare target URL.
					char firstChar = requestURL.charAt(address_cut_prefix_index);
					String packageName = null;
					String className = null;
					String destURL = null;
					if (firstChar == '%') {
						// The search for the closing '%' starts two characters past the prefix, so
						// the package part has at least one character. For
						// "exec:%pkg.demo:Main%content/1" the package is pkg.demo, the class is
						// Main and the target is content/1.
						if (requestURL.indexOf("%", address_cut_prefix_index + 2) < 0) {
							throw new RuntimeException("Invalid package definition " + packageName);
						}
						packageName = requestURL.substring(address_cut_prefix_index + 1, requestURL.indexOf("%", address_cut_prefix_index + 2));
						String[] packageItems = StringUtils2.split(packageName, ":");
						if (packageItems.length > 1) {
							packageName = packageItems[0];
							className = packageItems[1];
						}
						destURL = requestURL.substring(requestURL.indexOf("%", address_cut_prefix_index + 2) + 1);
					} else if (firstChar == '*') {// '*' marks a service intent call
						// A blank action between the asterisks, or a missing closing asterisk, is
						// rejected before any intent is sent.
						if (requestURL.indexOf("*", address_cut_prefix_index + 2) < 0) {
							throw new RuntimeException("Invalid package definition " + packageName);
						}
						String serviceAction = requestURL.substring(address_cut_prefix_index + 1, requestURL.indexOf("*", address_cut_prefix_index + 2));
						if (StringUtils2.isBlank(serviceAction)) {
							throw new RuntimeException("Invalid package definition " + packageName);
						}
						Intent argumentIntent = new Intent(serviceAction);
						// Only the listed keys are read; others are ignored in this form. Each
						// value is type-checked and a mismatch throws. synchronousServiceCallID
						// becomes both an extra and the action of the filter that catches the
						// reply broadcast.
						Enumeration iParams = header.keys();
						Object Ovalue = null;
						IntentFilter syncResponseFilter = null;
						boolean syncServiceCall = false;
						long synchronousServiceCallTimeout = 5000;
						//parse the request parameters
						while (iParams != null && iParams.hasMoreElements()) {
							String key = (String) iParams.nextElement();
							if (key.equals("JSON")) {
								Ovalue = header.get(key);
								if (Ovalue != null && !(Ovalue instanceof String)) {
									throw new RuntimeException("Android Intent Param with key " + key + " must be of type String.");
								}
								String value = (String) Ovalue;
								argumentIntent.putExtra("JSON", value);
							} else if (key.equals("synchronousServiceCallJSONData")) {
								Ovalue = header.get(key);
								if (Ovalue != null && !(Ovalue instanceof String)) {
									throw new RuntimeException("Android Intent Param with key " + key + " must be of type String.");
								}
								String value = (String) Ovalue;
								argumentIntent.putExtra("synchronousServiceCallJSONData", value);
							}
							else if (key.equals("synchronousServiceCallBinaryData")) {
								Ovalue = header.get(key);
								byte[] value = null;
								if (Ovalue != null && !(Ovalue instanceof byte[])) {
									throw new RuntimeException("Android Intent Param with key " + key + " must be of type binary.");
								}
								value = (byte[]) Ovalue;
								argumentIntent.putExtra("synchronousServiceCallBinaryData", value);
							}
							else if (key.equals("synchronousServiceCallID")) {
								Ovalue = header.get(key);
								if (Ovalue != null && !(Ovalue instanceof String)) {
									throw new RuntimeException("Android Intent Param with key " + key + " must be of type String.");
								}
								String value = (String) Ovalue;
								syncResponseFilter = new IntentFilter(value);
								argumentIntent.putExtra(key, value);
							}
							else if (key.equals("synchronousServiceCall")) {
								Ovalue = header.get(key);
								if (Ovalue != null && !(Ovalue instanceof Boolean)) {
									throw new RuntimeException("Android Intent Param with key " + key + " must be of type Boolean.");
								}
								syncServiceCall = (Boolean) Ovalue;
							}
							else if (key.equals("synchronousServiceCallTimeout")) {
								Ovalue = header.get(key);
								if (Ovalue != null && !(Ovalue instanceof Long)) {
									throw new RuntimeException("Android Intent Param with key " + key + " must be of type Long.");
								}
								synchronousServiceCallTimeout = (Long) Ovalue;
							}
						}
						// add caller information to the intent
						argumentIntent.putExtra("callerAppID", context.getPackageName());
						Activity host = ClientProxy.getInstance().getActivity();
						// ServiceUtil turns the action intent into the intent that is first
						// stopped and then started, so each call begins a fresh service run.
						Intent serviceIntent = ServiceUtil.resolveServiceIntent(argumentIntent, context);

						//stop all acitive services with this action
						host.stopService(serviceIntent);

						//create a connection for itercepting and storing the response
						ServiceInputStream serviceInputStream = new ServiceInputStream(serviceAction);
						// The break after this block falls through to the slot assignment at the
						// end of open, so this stream is the connection that later reads on this
						// ID consume.
						connection = serviceInputStream;

						if (!syncServiceCall) {
							//we throw the event without waiting for the response
							//if the called service sends a response, it will be ignored here.
							ContextCompat.startForegroundService(host.getApplicationContext(), serviceIntent);
						}
						else {
							// we throw the event and wait for the response:
							SyncResponseReceiver receiver = new SyncResponseReceiver(serviceInputStream);
							// Registering before the service starts ensures that a reply sent
							// right away is not missed.
							host.registerReceiver(receiver, syncResponseFilter);
							//send Intent
							ContextCompat.startForegroundService(host.getApplicationContext(), serviceIntent);
							// Polls every 100 ms until the receiver has filled the stream or the
							// timeout passes; with the default 5000 ms that is about 50 checks. On
							// timeout the receiver is unregistered before the exception, and the
							// outer catch wraps it.
							long startTime = System.currentTimeMillis();
							boolean inThreadSleep = true;
							long myTimeout = synchronousServiceCallTimeout;
							do {
								Thread t = Thread.currentThread();
								Thread.sleep(100);
								if (serviceInputStream.hasResponse()) {
									inThreadSleep = false;
								}
								long nowTime = System.currentTimeMillis();
								if ((nowTime - startTime) > myTimeout) {
									inThreadSleep = false;
									host.unregisterReceiver(receiver);
									throw new Exception( "Timeout occured on synchronousService call.");
								}
							} while (inThreadSleep);
							host.unregisterReceiver(receiver);
						}
						break;
					} else {
						// Without a marker character, everything after the prefix is the target
						// URL, and no package is known.
						destURL = requestURL.substring(address_cut_prefix_index);
					}
					PackageManager pm = ClientProxy.getInstance().getActivity().getPackageManager();
					Intent intent = null;
					// A send intent starts without data; header keys such as mailRecipient,
					// mailSubject and mailText fill it in later.
					if (destURL.startsWith("ACTION_SEND")) {
						intent = new Intent(android.content.Intent.ACTION_SEND);
					} else if (destURL.startsWith("ACTION_IMAGE_CAPTURE")) {
						boolean hasCameraPermissions = BlockingPermissionCallback.requestBlocking(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"}, ClientProxy.getInstance().getActivity());
						if (!hasCameraPermissions) {
							throw new RuntimeException("Could not start native camera activity - user denied runtime permission.");
						}

						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// A suffix after ':' names the file, so "ACTION_IMAGE_CAPTURE:scan7"
						// yields scan7 followed by '_' and a yyyyMMdd_HHmmss timestamp. Without a
						// suffix the name starts with IMG.
						String id = null;
						if (destURL.contains(":")) {
							String[] mParts = StringUtils2.split(destURL, ":");
							if (mParts != null && mParts.length > 1) {
								id = mParts[1];
							}
						}
						String currentDateandTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
						// Tries the public Pictures directory first and then DCIM.
						File saveDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						if (saveDirectory == null) {
							saveDirectory = null;
						}
						if (saveDirectory == null) {
							saveDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
							if (saveDirectory != null) {
							}
						}
						// With neither directory available, open returns without starting the
						// camera and leaves the slot as it was.
						if (saveDirectory == null) {
							return;
						}
						String fileName = (id != null ? id : "IMG") + "_" + currentDateandTime;
						File imageFile = new File(saveDirectory, fileName + ".jpg");
						// The camera app receives a content Uri from FileProvider for the target
						// file, not a raw file path.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ClientProxy.getInstance().getActivity(), "com.zenlaro.client.android.muve.street.app.fileprovider", imageFile));
						Intent theIntent = intent;
						ClientProxy.getInstance().getHost().startActivity(theIntent);
						// This is an activity and therefore cannot be managed on the connections level
						connections[connectionID] = null;
						return;
					} else if (!StringUtils2.isBlank(packageName)) {
						// Uses break rather than return, so the slot ends up null through the
						// assignment at the end of open.
						if (packageName.startsWith("document.external")) {
							FileUtils.openFile(context, destURL);
							break;
						} else {
							// The view intent targets the class when one is given and otherwise
							// only the package.
							intent = new Intent(Intent.ACTION_VIEW);
							FileUtils.setIntentData(intent, destURL);
							if (!StringUtils2.isBlank(className)) {
								intent.setClassName(packageName, className);
							} else {
								intent.setPackage(packageName);
							}
							// When the targeted intent resolves to no activity, the package's
							// launch intent is retargeted to view the same data. If the package
							// has no launch intent, an untargeted view of the URL is used instead.
							if (intent.resolveActivityInfo(context.getPackageManager(), 0) != null) {
								// an activity resolves the intent directly
							} else {
								//find another way
								Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
								if (launchIntent != null) {
									intent = launchIntent;
									intent.setAction(Intent.ACTION_VIEW);
									FileUtils.setIntentData(intent, destURL);
								} else {
									intent = new Intent(Intent.ACTION_VIEW, Uri.parse(destURL));
								}
							}
						}
					} else if (!StringUtils2.isBlank(destURL)) {
						// With no package, any app that can view the URL may handle it.
						intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(destURL));
					}
					// Only String header values are applied. setType, setData and the mail keys
					// map to intent calls, callerAppID is replaced by this app's package name
					// whatever its value, and every other key becomes a string extra.
					if (header != null && intent != null) {
						Enumeration iParams = header.keys();
						while (iParams != null && iParams.hasMoreElements()) {
							String key = (String) iParams.nextElement();
							if (header.get(key) instanceof String) {
								Object value = header.get(key);
								if (key.equalsIgnoreCase("setType")) {
									intent.setType((String) value);
								} else if (key.equalsIgnoreCase("setData")) {
									intent.setData(Uri.parse((String) value));
								} else if (key.equalsIgnoreCase("mailRecipient")) {
									intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{(String) value});
								} else if (key.equalsIgnoreCase("mailSubject")) {
									intent.putExtra(Intent.EXTRA_SUBJECT, value.toString());
								} else if (key.equalsIgnoreCase("mailText")) {
									intent.putExtra(Intent.EXTRA_TEXT, value.toString());
								} else if (key.equalsIgnoreCase("callerAppID")) {
									intent.putExtra("callerAppID", context.getPackageName());
								} else {
									intent.putExtra(key, (String) header.get(key));
								}
							}
						}
					}
					// When nothing installed handles the intent but a package is known, the store
					// details page for that package opens instead.
					List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
					if (list.size() > 0) {
						// an installed activity handles the intent
					} else if (!StringUtils2.isBlank(packageName)) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					} else {
						throw new RuntimeException("No valid activity nore application package name found for url " + destURL);
					}
					try {
						//do the activity launch
						if (intent == null) {
							throw new Exception("Could not create intent.");
						}
						// Added last, so it overrides any callerAppID the header loop set.
						intent.putExtra("callerAppID", context.getPackageName());
						ClientProxy.getInstance().getActivity().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						throw new RuntimeException("Could not start activity for url: '" + destURL + "'. Activity not found.", e);
					}
					// This is an activity and therefore cannot be managed on the connections level
					connections[connectionID] = null;
					return;
				} catch (final Throwable t) {
					// Catches Throwable, so permission denials, the sync-call timeout and parse
					// errors in this branch all come out as one RuntimeException naming the URL
					// and method.
					throw new RuntimeException("Could not process: " + requestURL + " - " + requestMethod + " - " + t.getMessage(), t);
				}
			default:
				// Reached for any moduleID not in protocols, for example 4, 6 or 7.
				throw new IllegalArgumentException("ConnectModule: protocol not supported in peripheral access");
		}
		// Only reached through a break. The returning branches either clear the slot themselves or
		// leave it as it was.
		connections[connectionID] = connection;
	}

	@Override
	public Hashtable discover(short protocol, String discoveryString, Hashtable discoveryParams) throws Exception {
		Hashtable resultHash = new Hashtable();
		switch (protocol) {
			case 2:
				try {
					BluetoothDiscovery discovery;
					// Creates the shared discovery object under the class lock, so concurrent
					// callers cannot create two instances.
					synchronized (BluetoothDiscovery.class) {
						if (BluetoothDiscovery.instance == null) {
							BluetoothDiscovery.instance = new BluetoothDiscovery();
						}
						discovery = BluetoothDiscovery.instance;
					}
					// Reset before the permission request and read after the scan ends; a true
					// value is treated as a permission denial. The loop below blocks this thread
					// until BluetoothDiscovery.finished turns true.
					discovery.notified = false;
					PermissionHelper.request(PermissionHelper.LOCATION_PERMISSIONS, ClientProxy.getInstance().activity, null, new DiscoveryListener(discovery));
					while (BluetoothDiscovery.finished == false) {
					}
					if (discovery.notified) {
						throw new Exception("Cannot execute Bluetooth discovery since the user did not grant the required permission.");
					}
					resultHash = discovery.devices;
				} catch (Exception e) {
					throw new RuntimeException("An exception occured during bluetooth device discovery by MEL. (" + e.getMessage() + ")", e);
				}
				break;

			case 8:
				try {
					// Keys are running indices as strings, so a directory holding a.txt and b.txt
					// gives {"0": "a.txt", "1": "b.txt"} in the order File.list returns. A missing
					// path or a plain file yields an empty table.
					FileConnection fConnection = new FileConnection(discoveryString);
					resultHash = new Hashtable();
					File fDir = new File(fConnection.path);
					if (fDir.exists() && fDir.isDirectory()) {
						String[] dFiles = fDir.list();
						for (int i = 0; i < dFiles.length; i++) {
							resultHash.put("" + i, dFiles[i]);
						}
					}
				} catch (Exception e) {// return an empty result on any failure
					resultHash = new Hashtable();
				}
				break;
			default:
				throw new RuntimeException("On this platform you can only execute a discoveyr call with protocols btspp:// and file://");
		}
		return resultHash;
	}

	/**
	 * Frees the slot through close2. The BLE request in open calls this with the JSON header
	 * value.
	 */
	public final void disconnect(short connID, String resultHandler) throws Exception {
		close2(connID);
	}

	@Override
	public byte[] readBinary(short connectionID, byte[] buffer, int sizeLimit) throws Exception {
		byte[] tmpBytes;
		if (connectionID >= 0) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				InputStream inputStream = connections[connectionID].openInputStream();
				if (buffer != null) {
					long startTime = System.currentTimeMillis();
					final long MAX_DURATION = 5000;

					int counter = 0;
					long duration = 0;

					while (counter < buffer.length && duration < MAX_DURATION) {
						int readNow = inputStream.read(buffer, counter, buffer.length - counter);

						if (readNow >= 0) {
							counter += readNow;
						} else {
							return buffer;
						}
						long currTime = System.currentTimeMillis();
						duration = currTime - startTime;
					}
					return buffer;
				}
				// Without a buffer, the stream is read to its end in 8096-byte chunks. The limit
				// is checked after each write, so exactly sizeLimit bytes pass. With a limit of
				// 10000, the second chunk brings the total to 16192 and the read throws. That
				// exception is not an IOException, so it propagates unwrapped.
				final int BUFFER_SIZE = 8096;
				byte[] tmpBuffer = new byte[BUFFER_SIZE];
				int counter = 0;
				while (true) {
					int numBytes = inputStream.read(tmpBuffer, 0, BUFFER_SIZE);

					if (numBytes == -1) {
						break;
					}
					baos.write(tmpBuffer, 0, numBytes);
					counter += numBytes;
					if (counter > sizeLimit) {
						baos.close();
						throw new Exception("The read size limit of " + sizeLimit + " bytes has been exceeded.");
					}
				}
				tmpBytes = baos.toByteArray();
				return tmpBytes;
			} catch (IOException ex) {
				throw new RuntimeException("An exception occured during the attempt to read data via MEL from connection ID: " + connectionID + " (" + ex.getMessage() + ")", ex);
			} finally {
				try{
					baos.close();
				} catch (Exception ignored){}
			}
		} else {
			return null;
		}
	}

	@Override
	public byte[] readText(short connectionID, int sizeLimit) throws Exception {
		byte[] result;
		if (connectionID < 0) {
			throw new RuntimeException("Client tries to readTextAll from a connection that was not successfully established");
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			InputStream inputStream = connections[connectionID].openInputStream();
			final int BUFFER_SIZE = 8096;
			byte[] tmpBuffer = new byte[BUFFER_SIZE];
			int counter = 0;
			while (true) {
				int numBytes = inputStream.read(tmpBuffer, 0, BUFFER_SIZE);
				if (numBytes == -1) {
					break;
				}
				baos.write(tmpBuffer, 0, numBytes);
				counter += numBytes;
				if (counter > sizeLimit) {
					baos.close();
					throw new Exception("The read size limit of " + sizeLimit + " bytes has been exceeded.");
				}
			}
			result = baos.toByteArray();
			return result;
		} catch (IOException e) {
			throw new RuntimeException("An exception occured during the attempt to read data via MEL from connection ID " + connectionID + " (" + e.getMessage() + ")", e);
		} finally {
			try{
				baos.close();
			} catch (Exception ignored){}
		}
	}

	@Override
	public String readTextLine(short connectionID, String charEncoding) throws Exception {

		if (connectionID < 0) {
			throw new RuntimeException("Client tries to readTextLine from a connection that was not successfully established");
		}

		String response = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			InputStream in = connections[connectionID].openInputStream();
			while (in != null) {
				int val = in.read();
				if (val < 0) {
					break;
				}
				if (((char) val) == '\n' || ((char) val) == '\r') {
					break;
				}
				baos.write((byte) val);
			}
			Charset charSet;
			try {
				if (StringUtils2.isBlank(charEncoding)) {
					charSet = Charset.defaultCharset();
				} else {
					charSet = Charset.forName(charEncoding);
				}
			} catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
				charSet = Charset.defaultCharset();
			}
			CharsetDecoder decoder = charSet.newDecoder();
			CharBuffer charBuffer = decoder.decode(ByteBuffer.wrap(baos.toByteArray()));
			response = charBuffer.toString();
		} catch (IOException e) {
			throw new RuntimeException("An exception occured during the attempt to read data via MEL from connection ID: " + connectionID + " (" + e.getMessage() + ")", e);
		} finally {
			baos.close();
		}
		return response;
	}

	@Override
	public void writeBinary(short connectionID, byte[] data) throws Exception {
		if (connectionID < 0) {
			throw new RuntimeException("Client tries to writeBinary (\"" + data + "\") to a connection that was not successfully established");
		}
		try {
			OutputStream out = connections[connectionID].openOutputStream();
			if (out != null) {
				out.write(data, 0, data.length);
				out.flush();
			}
		} catch (Exception ex) {
			throw new RuntimeException("An exception occured during the attempt to write binary data via MEL to a connection: " + ex.getMessage());
		}

	}

	/**
	 * Receives the reply broadcast for a synchronous service call and copies its payload into the
	 * stream that open polls through hasResponse. When both extras are present, only the JSON
	 * string is taken, and a broadcast without extras is ignored.
	 */
	public class SyncResponseReceiver  extends BroadcastReceiver {
		public ServiceInputStream result;

		public SyncResponseReceiver(ServiceInputStream r) {
			this.result = r;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getExtras() == null) {
				return;
			}
			if (intent.getExtras().containsKey("synchronousServiceCallJSONData")) {
				result.response = intent.getStringExtra("synchronousServiceCallJSONData");
			}
			else if (intent.getExtras().containsKey("synchronousServiceCallBinaryData")) {
				result.responseBytes = intent.getByteArrayExtra("synchronousServiceCallBinaryData");
			}
		}
	}
}
