/*
 * Bridges the app to the splash activity. At construction it probes device capabilities and the
 * license properties. It launches camera and full-size image activities for result under fixed
 * request codes, and keeps a callback slot and an open flag per request kind. Launch methods fill
 * a slot and set a flag; clearRequest, given the same code, finishes the matching activity when
 * its flag is set and empties the slot. A broadcast receiver passes Bluetooth discovery results to
 * the object held in bluetoothListener, and getInstance returns the static instance, throwing
 * until it has been assigned.
 */
package app.camera3;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.core.content.FileProvider;

import app.session.engine.RequestConfig;
import app.session.engine.Resolver;
import app.session.engine.StartupHost;
import app.session.engine.ShutdownAction;
import app.session.engine.UiHost;

import app.error.CodedException;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.camera.listener.CameraErrorListener;
import app.camera.listener.CameraFocusListener;
import app.camera.listener.CameraStateListener;
import app.camera.listener.CameraZoomListener;
import app.camera.listener.FlashListener;
import app.camera.listener.TorchListener;
import app.barcode2.ScanCallback;
import app.connect.Localizer;
import app.bluetooth.BluetoothDiscovery;
import app.ui.widget.WidgetDimens;
import app.ui.input.Size2;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.activities.Camera2Activity;
import com.zenlaro.client.android.activities.CameraActivity;
import com.zenlaro.client.android.activities.FullSizeImageActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ClientProxy {

    /**
     * Stays null until assigned from outside this class; getInstance throws while it is null.
     */
    public static ClientProxy instance = null;

    {
        // Defaults
        licenseValid = true;
        // The instance initializer runs before the constructor body, so licenseValid stays true
        // unless the properties check clears it, while these two defaults are always overwritten
        // by the constructor's probes.
        mapsAvailable = false;
        cameraAvailable = false;
    }

    // State flag
    public byte statusFlag;

    /**
     * Cleared only when the bundled properties resource exists and either fails to load or lacks a
     * non-blank value for any of the three PDF key entries; a missing resource leaves it true.
     */
    public boolean licenseValid;
    public boolean mapsAvailable;
    public boolean cameraAvailable;
    // reference to the activity associated with the context

    public final SplashActivity activity;
    // reference to the session
    public StartupHost session;
    public final ShutdownAction shutdownAction;
    // reference to the settings
    public final Resolver settings;
    // reference to the translator
    public final Localizer translator;
    // reference to the screen manager
    public UiHost screenManager;

    /**
     * bluetoothReceiver casts this to BluetoothDiscovery, so any non-null value stored here must
     * be a BluetoothDiscovery or the receiver throws ClassCastException.
     */
    public CameraStateListener bluetoothListener = null;
    /**
     * Dropped by clearRequest(2), after the gallery activity is finished if it is open.
     */
    public CameraErrorListener photoCallback = null;
    /**
     * Dropped by clearRequest(3), after the document activity is finished if it is open.
     */
    public TorchListener documentCallback = null;
    /**
     * Capture callback shared by request codes 0, 5, 6 and 8; clearRequest empties it for each of
     * them.
     */
    public CameraFocusListener imageListener = null;
    /**
     * Set by showFullSizeImage and dropped by clearRequest(1).
     */
    public FlashListener fullSizeCallback = null;
    public CameraZoomListener configurationListener = null;
    public ScanCallback barcodeListener = null;

    /**
     * These flags decide whether clearRequest calls finishActivity. In this class only
     * cameraActivityOpen and fullSizeActivityOpen are set to true, and only videoActivityOpen is
     * reset to false.
     */
    public boolean cameraActivityOpen = false;
    public boolean fullSizeActivityOpen = false;
    public boolean galleryActivityOpen = false;
    public boolean documentActivityOpen = false;
    public boolean videoActivityOpen = false;

    public static ClientProxy getInstance() {
        ClientProxy clientProxy = instance;
        if (clientProxy == null) {
            throw new RuntimeException("AppcoreClientProxy needs to be inialized in startUp in main");
        }
        return clientProxy;
    }

    public ClientProxy(SplashActivity splashActivity, ShutdownAction shutdownAction, Resolver resolver, RequestConfig requestConfig) {
        this.activity = splashActivity;
        this.shutdownAction = shutdownAction;
        this.settings = resolver;

        // getContext reads this.activity, so the activity must be assigned above before the
        // translator and the probes below run.
        this.translator = new Localizer(getContext());

        this.mapsAvailable = hasSystemLibrary(getContext(), "com.google.android.maps");
        this.cameraAvailable = getContext().getPackageManager().hasSystemFeature("android.hardware.camera");

        // The resource is looked up through the class loader; when it is absent the license check
        // is skipped and licenseValid keeps its default.
        InputStream keyPropStream = splashActivity.getClass().getClassLoader().getResourceAsStream("res/raw/properties.properties");
        if (keyPropStream != null) {
            try {
                Properties properties = new Properties();
                properties.load(keyPropStream);
                String company = properties.getProperty("PDF-Key-Company", "");
                String mail = properties.getProperty("PDF-Key-Mail", "");
                String pdfKey = properties.getProperty("PDF-Key-Serial", "");
                // Each key falls back to an empty string when it is missing, so a missing entry
                // counts as blank and clears licenseValid.
                if (StringUtils2.isBlank(company) || StringUtils2.isBlank(mail) || StringUtils2.isBlank(pdfKey)) {
                    licenseValid = false;
                }
            } catch (IOException e) {
                licenseValid = false;
            }
        }
    }

    /**
     * Returns true only when str is non-blank and exactly equals one of the system shared library
     * names. A null name list or a blank str gives false; for example, "com.google.android.maps"
     * matches only if that exact name is listed.
     */
    public static boolean hasSystemLibrary(Context context, String str) {
        String[] systemSharedLibraryNames = context.getPackageManager().getSystemSharedLibraryNames();
        if (systemSharedLibraryNames == null) {
            return false;
        }
        for (String str2 : systemSharedLibraryNames) {
            if (!StringUtils2.isBlank(str) && str.equals(str2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both the Ok button and cancelling the dialog finish the given activity through
     * ActivityFinisher, so the dialog cannot be dismissed without closing the activity.
     */
    public static void showMemoryError(String str, Activity activity) {
        // show error dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Java VM Memory exceeded!");
        builder.setMessage(str + "\n\nPlease shutdown the Appcore and restart.");
        builder.setPositiveButton("Ok", new ActivityFinisher(activity));
        builder.setOnCancelListener(new ActivityFinisher(activity));
        // show
        builder.show();
    }

    /**
     * On ACTION_FOUND it stores the device name in the discovery's devices map, keyed by the
     * address with colons removed; on ACTION_DISCOVERY_FINISHED it stops the discovery. Both
     * branches do nothing while bluetoothListener is null.
     */
    public final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                CameraStateListener bluetoothListener2 = ClientProxy.this.bluetoothListener;
                if (bluetoothListener2 != null) {
                    BluetoothDiscovery discovery = (BluetoothDiscovery) bluetoothListener2;
                    if (!(bluetoothDevice == null)) {
                        String address = bluetoothDevice.getAddress();
                        String name = bluetoothDevice.getName();
                        // Devices that report no address or no name are skipped and never reach
                        // the map.
                        if (!(address == null) && !(name == null)) {
                            address.replace(":", "");
                            bluetoothDevice.getName();
                            // Stripping the colons makes a colon-separated address of six byte
                            // pairs into a 12-character key, and a later report of the same device
                            // overwrites its earlier entry.
                            discovery.devices.put(address.replace(":", ""), bluetoothDevice.getName());
                        }
                    }
                }
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                CameraStateListener bluetoothListener3 = ClientProxy.this.bluetoothListener;
                if (bluetoothListener3 != null) {
                    ((BluetoothDiscovery) bluetoothListener3).stop();
                }
            }
        }
    };

    /**
     * Request codes map to cleanup steps. Codes 0 and 8 finish the camera activity if it is open
     * and drop imageListener. Code 1 finishes the full-size viewer, drops fullSizeCallback and
     * deletes its temporary file. Codes 2 and 3 handle the gallery and document activities. Code 5
     * handles video and resets its flag. Code 6 only drops imageListener, without calling
     * finishActivity. Any other code, such as 4 or 7, does nothing.
     */
    public void clearRequest(int i) {
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        if (i != 5) {
                            if (i != 6) {
                                if (i == 8) {
                                    if (cameraActivityOpen) {
                                        this.activity.finishActivity(8);
                                    }
                                    imageListener = null;
                                }
                            } else {
                                imageListener = null;
                            }
                        } else {
                            if (videoActivityOpen) {
                                this.activity.finishActivity(5);
                            }
                            this.imageListener = null;
                            this.videoActivityOpen = false;
                        }
                    } else {
                        if (documentActivityOpen) {
                            this.activity.finishActivity(3);
                        }
                        documentCallback = null;
                    }
                } else {
                    if (galleryActivityOpen) {
                        this.activity.finishActivity(2);
                    }

                    photoCallback = null;
                }
            } else {
                if (fullSizeActivityOpen) {
                    this.activity.finishActivity(1);
                }
                fullSizeCallback = null;
                // Removes the temporary image that showFullSizeImage wrote under the same name.
                this.activity.deleteFile("FullSizeImageTemp.jpg");
            }
        } else {
            if (cameraActivityOpen) {
                this.activity.finishActivity(0);
            }
            imageListener = null;
        }
    }

    public SplashActivity getHost() {
        return this.activity;
    }

    /**
     * Returns the activity's base context rather than the activity itself; the translator and the
     * probes are built from it.
     */
    public Context getContext() {
        return this.activity.getBaseContext();
    }

    /**
     * Returns the shorter display side, capped at WidgetDimens.dialogMaxWidth. For example, a 1080
     * x 1920 display gives 1080, unless dialogMaxWidth is smaller.
     */
    public int getScreenSize() {
        DisplayMetrics metric = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metric);

        int width = metric.widthPixels;
        int height = metric.heightPixels;

        if (width >= height) {
            width = height;
        }

        return Math.min(width, WidgetDimens.dialogMaxWidth);
    }

    public DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metric = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metric);

        return metric;
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(this.activity);
    }

    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Throws a checked Exception while screenManager is null, so it has to be assigned before this
     * is called.
     */
    public UiHost getScreenManager() throws Exception {
        if (this.screenManager == null) {
            throw new Exception("ScreenManager not initialized");
        }

        return this.screenManager;
    }

    /**
     * Swaps the decor view's width and height when needed so that the returned size has the same
     * orientation as the display. For example, a 1920 x 1080 display with a 1000 x 1800 decor view
     * takes the landscape branch and returns 1800 x 1000. A square display takes the portrait
     * branch.
     */
    public Size2 getDecorViewSize() {
        Window window = this.activity.getWindow();
        View decorView = window.getDecorView();
        DisplayMetrics displayMetrics = this.getDisplayMetrics();
        int realDisplayWidth = displayMetrics.widthPixels;
        int realDisplayHeight = displayMetrics.heightPixels;
        if (realDisplayWidth > realDisplayHeight) {
            if (decorView.getWidth() > decorView.getHeight())
                return new Size2(decorView.getWidth(), decorView.getHeight());
            else
                return new Size2(decorView.getHeight(), decorView.getWidth());

        } else {
            if (decorView.getHeight() > decorView.getWidth())
                return new Size2(decorView.getWidth(), decorView.getHeight());
            else
                return new Size2(decorView.getHeight(), decorView.getWidth());
        }
    }

    /**
     * Returns the orientation the activity requested, which may differ from the one currently
     * shown.
     */
    public int getScreenOrientation() {
        return this.activity.getRequestedOrientation();
    }

    /**
     * Only the eight listed constants are applied; any other value, such as
     * SCREEN_ORIENTATION_UNSPECIFIED, is ignored and leaves the requested orientation unchanged.
     */
    public void setOrientation(int newOrientation) {
        switch (newOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
            case ActivityInfo.SCREEN_ORIENTATION_LOCKED:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                this.activity.setRequestedOrientation(newOrientation);
                break;
            default:
                break;
        }
    }

    /** Name of the file that the system capture app writes its picture to (request code 6). */
    public String captureName;

    public String getCaptureName() {
        return captureName;
    }

    /**
     * The listener is stored before any launch. With z true, the CAMERA permission is requested
     * first, and on grant the system capture app is tried. If no app handles the intent, the URI
     * is null or any step throws, the in-app camera starts instead. With z false the in-app camera
     * starts at once.
     */
    public void startCamera(CameraFocusListener listener, boolean z) {
        imageListener = listener;

        if (z) {
            PermissionHelper.request(
                        new String[] {"android.permission.CAMERA"},
                        activity,
                        null,
                        new PermissionCallback() {

                    @Override
                    public void onDenied(String[] strArr) {
                        // Denial reports the error and leaves imageListener set.
                        activity.session.reportException(new CodedException((short) 292, "Error on starting camera due to missing permission access!", null, (byte) 3));
                    }

                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        try {
                            File file = ViewFactory.createImageFile(ClientProxy.this.getContext());
                            // The name is kept so that getCaptureName can report which file the
                            // capture app was asked to write.
                            captureName = file.getName();

                            // When no app handles the capture intent, the in-app camera starts
                            // instead.
                            if (intent.resolveActivity(ClientProxy.this.activity.getPackageManager()) != null) {
                                Uri uri;

                                if (Build.VERSION.SDK_INT >= 24) {
                                    uri = FileProvider.getUriForFile(
                                            ClientProxy.getInstance().activity,
                                            "com.zenlaro.client.android.muve.street.app.fileprovider",
                                            file
                                    );
                                } else {
                                    uri = Uri.fromFile(file);
                                }

                                if (uri != null) {
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // Request code 6 is the code for which clearRequest only drops
                                    // imageListener.
                                    activity.startActivityForResult(intent, 6);

                                    // This flag is set for the system capture app as well as for
                                    // the in-app camera.
                                    cameraActivityOpen = true;
                                } else {
                                    startCameraActivity();
                                }
                            } else {
                                startCameraActivity();
                            }
                        } catch (Exception e) {
                            // Catches any exception from creating the file or building the URI,
                            // for example the IllegalArgumentException getUriForFile throws for a
                            // path outside the provider's configured roots.
                            startCameraActivity();
                        }
                    }
                });
        } else {
            startCameraActivity();
        }
    }

    /**
     * Chooses Camera2Activity with request code 8 from API 21 on, or CameraActivity with code 0
     * below it; clearRequest treats both codes the same way. Localized option labels are passed as
     * intent extras.
     */
    public void startCameraActivity() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        int id;

        if (Build.VERSION.SDK_INT >= 21) {
            intent.setClassName(activity, Camera2Activity.class.getName());
            id = 8;
        } else {
            intent.setClassName(activity, CameraActivity.class.getName());
            id = 0;
        }

        intent.putExtra("cameraOptionsFlashText", translator.getText("camera-options-flash"));
        intent.putExtra("cameraOptionsAutoFocusText", translator.getText("camera-options-autofocus"));
        intent.putExtra("cameraOptionsZoomText", translator.getText("camera-options-zoom"));
        intent.putExtra("cameraOptionsBrightnessText", translator.getText("camera-options-brightness"));
        intent.putExtra("cameraOptionsResolutionText", translator.getText("camera-options-resolution"));

        // The flash off and on labels, and the autofocus labels below, reuse the generic
        // feature-off and feature-on texts.
        intent.putExtra("cameraOptionsFlashOffText", translator.getText("feature-off"));
        intent.putExtra("cameraOptionsFlashAutoText", translator.getText("camera-options-flash-mode-auto"));
        intent.putExtra("cameraOptionsFlashOnText", translator.getText("feature-on"));
        intent.putExtra("cameraOptionsFlashTorchText", translator.getText("camera-options-flash-mode-torch"));
        intent.putExtra("cameraOptionsFlashRedEyeText", translator.getText("camera-options-flash-mode-redeye"));

        intent.putExtra("cameraOptionsAutoFocusOnText", translator.getText("feature-on"));
        intent.putExtra("cameraOptionsAutoFocusOffText", translator.getText("feature-off"));

        activity.startActivityForResult(intent, id);
        cameraActivityOpen = true;
    }

    /**
     * The callback is stored, the bytes are written to FullSizeImageTemp.jpg, and whatever
     * ViewFactory.saveFile returns is passed as the "fullSizeImageStored" extra. The viewer then
     * starts under request code 1, whose clearRequest branch deletes that file.
     */
    public void showFullSizeImage(byte[] bArr, FlashListener flashListener) {
        fullSizeCallback = flashListener;

        Intent intent = new Intent(this.activity, FullSizeImageActivity.class);

        intent.putExtra(
                "fullSizeImageStored",
                ViewFactory.saveFile(this.activity, bArr, "FullSizeImageTemp.jpg")
        );

        this.activity.startActivityForResult(intent, 1);
        fullSizeActivityOpen = true;
    }
}
