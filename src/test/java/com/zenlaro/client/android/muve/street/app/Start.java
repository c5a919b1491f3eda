package com.zenlaro.client.android.muve.street.app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import com.honeywell.camera.HSMCameraPreview;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import app.bluetooth.BluetoothConnection;
import app.camera.CameraController;
import app.camera.CameraPreview;
import app.camera2.CaptureResultCallback;
import app.camera3.ClientProxy;
import app.connect.ConnectModule;
import app.connect.ServiceRegistry;
import app.controller.state.ControllerStateSynevelQuestion;
import app.controller.state.SynevelState;
import app.crypto.mode.NullCipherMode;
import app.customization.CustomizationManager;
import app.dataaccess.DataAccessManager;
import app.session.SessionContext;
import app.session.engine.SessionController;
import app.session.engine.SessionState;
import app.synevel.screen.DeviceSettings;
import app.synevel.screen.ShowDialogTask;
import app.synevel.screen.ShowImageDialogTask;
import app.ui.dialog.InputFormDialog;
import app.ui.dialog.MessageDialog;
import app.ui.style.delegate.StyleDelegate;
import app.ui.style.impl.ItemStyleAdapter;
import app.uom.check.ConditionEngine;
import app.uom.check.Document2;
import app.uom.check.HashtableUtils;
import app.uom.check.MessageLog;
import app.uom.check.RangeMapCheck;
import app.uom.check.StationPositionCheck;
import app.util.Serializer;
import app.variables.MelDataAccess;
import app.variables.VariableStore;
import app.wire.key.ConnectionApi;
import com.zenlaro.client.android.activities.Camera2Activity;
import com.zenlaro.client.android.extevents.ExternalEventListenerService;
import com.zenlaro.client.android.push.PushListenerService;
import signature.ui.SignatureView;
import stubs.sync.SyncServer;
import survey.screen.ScreenData;
import synevel.state.Answer;
import synevel.state.AnswerTable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the app from its launcher in Robolectric, prints what each
 * screen shows and takes the steps given in -Dsteps, separated by ';':
 * tap:TEXT (a touch: see touch; TEXT may be a field's hint or label), type:TEXT (into the focused or first empty field),
 * back, key:NAME (a key press, e.g. key:N or key:7), wait:MILLIS, intent:WORDS (onNewIntent, see intent),
 * broadcast:WORDS (a system broadcast), swipe:left or swipe:right, restart (the app started again), home (the app left);
 * the device's part: fix:LAT,LON, photo:FILE, scan:FORMAT,TEXT, stroke:X,Y X,Y ..., btreply:SLOT TEXT (see README);
 * notification:TEXT (a tap on a notification or its action);
 * load (the web engine's load of each web view's page), tapview:CLASS[:N] (a touch on a view that shows no text, by its class);
 * call:NAME ARGS (a form's script's calls: see call; message and input show its dialogs), event:SOURCE EVENT TYPE [JSON]. It prints new notifications and the app's own end.
 * External storage is mounted, as on a device; -Dcard=true adds a removable card, -Dprops=FILE the device's settings file,
 * -Dscreen=QUALIFIERS the device's screen (Robolectric's qualifiers).
 * -Dlink=URI starts it from a link (a deep link's command, e.g. zenlaro://?action=info).
 * It starts the stand-in sync server (stubs/host/sync-data.txt) unless one already listens on its port;
 * -Dhttps=PORT serves the stand-in's files over https too, on that port, with a certificate that the device trusts.
 * Surefire runs it only by name: mvn -q test -Dtest=Start -Dsteps=...
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Card.class)
public class Start {

    @Rule
    public final Exits exits = new Exits();

    @Test
    public void run() throws Exception {
        SyncServer sync = null;
        try {
            sync = new SyncServer(SyncServer.PORT, new File("stubs/host/sync-data.txt")).start();
        } catch (IOException e) {
            System.out.println("[sync server: " + e.getMessage() + "; using the one already running]");
        }
        HttpsServer https = System.getProperty("https") == null ? null : localHttps(Integer.parseInt(System.getProperty("https")));
        if (https != null) {
            https.createContext("/", sync != null ? sync : new SyncServer(0, new File("stubs/host/sync-data.txt")));
            https.start();
        }
        try {
            steps();
        } catch (SecurityException e) {
            if (exits.codes.isEmpty()) {
                throw e;
            }
        } finally {
            if (sync != null) {
                sync.server.stop(0);
            }
            if (https != null) {
                https.stop(0);
            }
        }
        if (!exits.codes.isEmpty()) {
            System.out.println("[the app ended itself: exit code " + exits.codes.get(0) + "]");
        }
    }

    /** Starts the launcher as Android would for a user who grants every permission the app asks for. */
    public static ActivityController<LauncherActivity> launch() throws Exception {
        return launch(null);
    }

    /** The same, with the intent that starts the launcher (a link's data carries a command). */
    public static ActivityController<LauncherActivity> launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (asked != null) {
            shadowOf(app).grantPermissions(asked);
        }
        // the device's camera app, which takes a photo for the app (photo:FILE gives its picture)
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // each launch is a new process: the app's singleton and the services of an earlier launch are gone
        for (Service service : SERVICES.values()) {
            service.onDestroy();
        }
        SERVICES.clear();
        PushListenerService.notifiedIds.clear();
        bindServices(app);
        // (after the services' start, which lets the earlier launch's posted work run on its own singleton)
        ClientProxy.instance = null;
        // a device has its external storage mounted (Robolectric's is unmounted)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // -Dcard=true: a mounted removable card beside it; -Dprops=FILE: the device's own settings file, where
        // PropertiesStore reads it (placed once: the app saves its settings there too)
        if (Boolean.getBoolean("card") && Card.dir == null) {
            Card.dir = RuntimeEnvironment.getTempDirectory().create("sdcard").toFile();
            File cache = new File(Card.dir, "Android/data/" + app.getPackageName() + "/cache");
            cache.mkdirs();
            ShadowEnvironment.setExternalStorageRemovable(cache, true);
            ShadowEnvironment.setExternalStorageState(cache, Environment.MEDIA_MOUNTED);
        }
        File props = System.getProperty("props") == null ? null : new File(app.getExternalFilesDir(null), "properties.properties");
        if (props != null && !props.exists()) {
            Files.copy(new File(System.getProperty("props")).toPath(), props.toPath());
        }
        // -Dscreen=QUALIFIERS: the device's screen (e.g. w1280dp-h800dp-land, a tablet)
        if (System.getProperty("screen") != null) {
            RuntimeEnvironment.setQualifiers(System.getProperty("screen"));
        }
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup();
    }

    /** The launched app once its start thread has built the shared services and the session's managers and ended. */
    public static LauncherActivity session() throws Exception {
        ActivityController<LauncherActivity> app = launch();
        for (int i = 0; i < 100 && (app.get().session == null || app.get().session.managerFactory == null
                || app.get().loaderThread == null || app.get().loaderThread.isAlive()); i++) {
            wait(app, 100);
        }
        return app.get();
    }

    void steps() throws Exception {
        String link = System.getProperty("link");
        ActivityController<LauncherActivity> controller = launch(link == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        show(controller.get(), "launch");
        wait(controller, 6000);
        if (!exits.codes.isEmpty()) {
            return;
        }
        show(controller.get(), "start");
        notices();
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            if (step.startsWith("tap:")) {
                View view = tapped(top(controller.get()), step.substring(4));
                if (view == null) {
                    System.out.println("[no view shows '" + step.substring(4) + "']");
                } else {
                    touch(view);
                }
            } else if (step.startsWith("type:")) {
                EditText field = typed(top(controller.get()));
                if (field == null) {
                    System.out.println("[no field to type into]");
                } else {
                    // The user touches the field before typing into it.
                    field.requestFocus();
                    field.setText(step.substring(5));
                }
            } else if (step.equals("back") || step.startsWith("key:")) {
                Activity activity = controller.get();
                int key = step.equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.keyCodeFromString("KEYCODE_" + step.substring(4).toUpperCase());
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            } else if (step.equals("ime")) {
                // the soft keyboard's action key (Done, Next...) in the focused field
                View focused = ime(controller.get());
                List<String> texts = new ArrayList<>();
                if (focused != null) {
                    texts(focused, texts);
                }
                System.out.println("[focus: " + (focused == null ? "none" : texts.isEmpty() ? focused.getClass().getSimpleName() : texts.get(0)) + "]");
            } else if (step.startsWith("wait:")) {
                wait(controller, Long.parseLong(step.substring(5)));
            } else if (step.startsWith("fix:")) {
                fix(step.substring(4));
            } else if (step.startsWith("photo:")) {
                photo(controller, step.substring(6));
            } else if (step.startsWith("scan:")) {
                scan(controller, step.substring(5));
            } else if (step.startsWith("stroke:")) {
                stroke(controller, step.substring(7));
            } else if (step.startsWith("call:")) {
                call(controller, step);
            } else if (step.startsWith("event:")) {
                event(controller, step.substring(6).split(" ", 4));
            } else if (step.startsWith("intent:")) {
                controller.newIntent(intent(step.substring(7)));
            } else if (step.startsWith("broadcast:")) {
                broadcast(intent(step.substring(10)));
            } else if (step.startsWith("swipe:")) {
                swipe(controller.get(), step.substring(6).equals("left"));
            } else if (step.equals("restart")) {
                // the user ends the app and starts it again: a new process on the data that the app stored
                controller = launch();
                wait(controller, 6000);
            } else if (step.equals("load")) {
                load(controller.get());
            } else if (step.startsWith("tapview:")) {
                tapView(controller.get(), step.substring(8));
            } else if (step.equals("home")) {
                // the user leaves the app with the device's Home button: it goes on in the background
                controller.pause().stop();
            } else if (step.startsWith("btreply:")) {
                btreply(controller, step.substring(8));
            } else if (step.startsWith("notification:")) {
                notification(controller, step.substring(13));
            }
            wait(controller, 1500);
            if (!exits.codes.isEmpty()) {
                return;
            }
            answered();
            show(controller.get(), step);
            // what the app handed to other apps or screens (settings, a PDF app, a scanner's preview)
            for (Intent started; (started = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
                System.out.println("[started: " + started + "]");
                if ("content".equals(started.getScheme()) && (started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0) {
                    reads(started.getData());
                }
            }
            notices();
        }
    }

    static final Map<String, Service> SERVICES = new HashMap<>();

    /** The app's own services, as the system would run them: one instance each, created once. */
    static Service service(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        Service service = SERVICES.get(name);
        if (service == null) {
            service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
            SERVICES.put(name, service);
        }
        return service;
    }

    /**
     * A bind to one of the app's services reaches its one instance as the system binds it: the first bind of an intent
     * (its extras aside) gets the binder of the service's onBind with that intent, each later bind of it the same binder.
     */
    static void bindServices(Application app) throws Exception {
        ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services) {
            if (info.name.startsWith("com.zenlaro.")) {
                service(new Intent().setComponent(new ComponentName(app.getPackageName(), info.name)));
            }
        }
        // Robolectric answers a bind from its table of binders by intent: this table asks the service on a first bind.
        ReflectionHelpers.setField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "serviceConnectionDataForIntent",
                new HashMap<Intent.FilterComparison, Object>() {
                    @Override
                    public synchronized Object getOrDefault(Object key, Object other) {
                        Intent intent = ((Intent.FilterComparison) key).getIntent();
                        Service service = intent.getComponent() == null ? null : SERVICES.get(intent.getComponent().getClassName());
                        if (service != null && !containsKey(key)) {
                            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
                        }
                        return super.getOrDefault(key, other);
                    }
                });
    }

    /** Lets the app's threads and the main looper run for the given time; started services get their start. */
    public static void wait(ActivityController<?> controller, long millis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (long done = 0; done < millis; done += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getComponent() != null && started.getComponent().getClassName().startsWith("com.zenlaro.")) {
                    service(started).onStartCommand(started, 0, 1);
                }
            }
        }
    }

    /** The stand-in sync server with stubs/host/sync-data.txt, once its port is free (other runs may hold it a while). */
    public static SyncServer serve() throws Exception {
        for (int tries = 0; ; tries++) {
            try {
                return new SyncServer(SyncServer.PORT, new File("stubs/host/sync-data.txt")).start();
            } catch (IOException e) {
                if (tries == 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** The stand-in sync server around each test of a class: {@code @Rule public final Start.Served sync = new Start.Served();} */
    public static class Served extends ExternalResource {
        SyncServer server;
        /** What the stand-in was sent. */
        public List<String> requests;

        @Override
        protected void before() throws Exception {
            start();
        }

        /** A new stand-in, after stop. */
        public void start() throws Exception {
            server = serve();
            requests = server.requests;
        }

        @Override
        protected void after() {
            stop();
        }

        public void stop() {
            server.server.stop(0);
        }
    }

    /** Keeps the codes of the app's System.exit calls (a command or a restore may end the process) around each test. */
    public static class Exits extends ExternalResource {
        public final List<Integer> codes = new ArrayList<>();

        @Override
        protected void before() {
            System.setSecurityManager(new SecurityManager() {
                public void checkPermission(Permission permission) {
                }

                public void checkExit(int status) {
                    codes.add(status);
                    throw new SecurityException("exit " + status);
                }
            });
        }

        @Override
        protected void after() {
            System.setSecurityManager(null);
        }
    }

    /** A first run from the launcher: the language English, then the sync, up to the main menu. */
    public static ActivityController<LauncherActivity> mainMenu() throws Exception {
        ActivityController<LauncherActivity> controller = launch();
        wait(controller, 3000);
        if (shown(controller).contains("English")) {
            tap(controller, "English");
        }
        for (int i = 0; i < 20 && !shown(controller).contains("Main menu"); i++) {
            wait(controller, 500);
        }
        if (!shown(controller).contains("Main menu")) {
            throw new AssertionError("no main menu: " + shown(controller));
        }
        return controller;
    }

    /** Taps the view showing the text (or described by it) and lets the app answer. */
    public static void tap(ActivityController<?> controller, String text) throws Exception {
        find(top((Activity) controller.get()), text).performClick();
        wait(controller, 1500);
    }

    /** A tap as a finger gives it: the window enters touch mode (as a touch does on a device), a field takes the focus, then the click. */
    public static void touch(View view) {
        view.getViewRootImpl().touchModeChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        if (view.isFocusableInTouchMode()) {
            view.requestFocus();
        }
        view.performClick();
    }

    /**
     * The soft keyboard's action key, as a keyboard sends it to the focused field: the action that the
     * field's editor info asks for (Done, Next...). Gives the view that holds the focus then, or null.
     */
    public static View ime(Activity activity) {
        View field = top(activity).findFocus();
        if (field != null && field.onCheckIsTextEditor()) {
            EditorInfo info = new EditorInfo();
            field.onCreateInputConnection(info).performEditorAction(
                    info.actionId != 0 ? info.actionId : info.imeOptions & EditorInfo.IME_MASK_ACTION);
        }
        return top(activity).findFocus();
    }

    /** The texts of the window on top. */
    public static List<String> shown(ActivityController<?> controller) {
        List<String> texts = new ArrayList<>();
        texts(top((Activity) controller.get()), texts);
        return texts;
    }

    /** The window on top: a dialog that shows, else the activity's. */
    public static View top(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** Prints the texts of the visible views. */
    static void show(Activity activity, String step) {
        List<String> texts = new ArrayList<>();
        texts(top(activity), texts);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View screen = content != null && content.getChildCount() > 0 ? content.getChildAt(content.getChildCount() - 1) : null;
        String name = screen != null && screen.getId() > 0 ? " (" + activity.getResources().getResourceEntryName(screen.getId()) + ")" : "";
        System.out.println("== after " + step + name + ":");
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    public static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // a check box without text, whose row takes the tap: its tick
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")"
                    : text instanceof CompoundButton && !text.isClickable() ? (text.isSelected() ? "[x]" : "[ ]") : "";
            if (!shown.trim().isEmpty()) {
                out.add((view instanceof EditText ? "[" + shown + "]" : shown));
            }
        } else if (view.getContentDescription() != null) {
            out.add("<" + view.getContentDescription() + ">");
        } else if (view.getClass().getName().startsWith("app.ui.gauge.")) {
            drawn(view, out);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** The texts that a tile's gauge (app.ui.gauge), which draws them on its canvas, draws at its size. */
    static void drawn(View view, List<String> out) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.add(text);
            }
        };
        try {
            view.getClass().getMethod("onDraw", Canvas.class).invoke(view, canvas);
        } catch (NoSuchMethodException e) {
            // a gauge of text views (ProgressBarTile), which print as they are
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The views of the class in the view's tree, depth first. */
    public static <T> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /** The first view of the class in the view's tree, or null. */
    public static <T> T view(View view, Class<T> type) {
        List<T> found = views(view, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The visible view showing the text, or the nearest clickable parent of it. */
    public static View find(View view, String wanted) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(wanted)
                || wanted.equals(String.valueOf(view.getContentDescription()))) {
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            return target.isClickable() ? target : view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static EditText field(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText && (view.isFocused() || ((EditText) view).getText().length() == 0)) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = field(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** fix:LAT,LON: the location provider (GPS) gets a fix at that place, now. */
    public static void fix(String place) {
        String[] at = place.split(",");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(at[0].trim()));
        fix.setLongitude(Double.parseDouble(at[1].trim()));
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /**
     * photo:FILE: the activity that the app waits for gives the picture back: the camera app writes
     * it where the app asked, the gallery's pick returns it, the app's camera activity saves it as its
     * capture (as its image saver does) and the capture completes.
     */
    public static void photo(ActivityController<?> controller, String file) throws Exception {
        Activity app = (Activity) controller.get();
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        if (started == null) {
            System.out.println("[no activity waits for a picture]");
            return;
        }
        Intent result = new Intent();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) {
            try (OutputStream out = app.getContentResolver().openOutputStream((Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                out.write(Files.readAllBytes(new File(file).toPath()));
            }
        } else if (Intent.ACTION_CHOOSER.equals(started.intent.getAction())) {
            result.setData(Uri.fromFile(new File(file).getAbsoluteFile()));
        } else {
            Camera2Activity camera = Robolectric.buildActivity(Camera2Activity.class, started.intent).setup().get();
            // the camera's JPEG of what it sees
            BufferedImage seen = ImageIO.read(new File(file));
            BufferedImage jpeg = new BufferedImage(seen.getWidth(), seen.getHeight(), BufferedImage.TYPE_INT_RGB);
            jpeg.getGraphics().drawImage(seen, 0, 0, null);
            ImageIO.write(jpeg, "jpg", camera.tempImageFile);
            new CaptureResultCallback(camera).onCaptureCompleted(null, null, null);
            shadowOf(app).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
            return;
        }
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    /** scan:FORMAT,TEXT: the scanner's preview that the app started gets a camera frame with a code of zxing's FORMAT holding TEXT. */
    public static void scan(ActivityController<?> controller, String code) throws Exception {
        int comma = code.indexOf(',');
        BarcodeFormat format = BarcodeFormat.valueOf(code.substring(0, comma).trim());
        boolean square = format == BarcodeFormat.QR_CODE || format == BarcodeFormat.DATA_MATRIX || format == BarcodeFormat.AZTEC;
        BitMatrix drawn = new MultiFormatWriter().encode(code.substring(comma + 1), format, square ? 200 : 300, square ? 200 : 80);
        ShadowActivity.IntentForResult scan = shadowOf((Activity) controller.get()).getNextStartedActivityForResult();
        if (scan == null) {
            System.out.println("[no scanner waits for a frame]");
            return;
        }
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // the system makes the preview's surface; the device's back camera gives it a frame
        ActivityController<HSMCameraPreview> preview = Robolectric.buildActivity(HSMCameraPreview.class, scan.intent).setup();
        CameraPreview surface = view(preview.get().getWindow().getDecorView(), CameraPreview.class);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        wait(controller, 1000);
        Camera camera = CameraController.instance.camera;
        shadowOf(camera).invokePreviewCallback(frame(camera, drawn));
        wait(controller, 1500);
    }

    /** A preview frame (NV21) of the camera's preview size with the code on white, in its middle. */
    static byte[] frame(Camera camera, BitMatrix code) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(y + top) * size.width + x + left] = 0;
                }
            }
        }
        return frame;
    }

    /** stroke:X,Y X,Y ...: a finger draws through the points on the signature pad, then lifts. */
    public static void stroke(ActivityController<?> controller, String points) {
        SignatureView pad = view(top((Activity) controller.get()), SignatureView.class);
        if (pad == null) {
            System.out.println("[no signature pad shows]");
            return;
        }
        String[] at = points.trim().split("\\s+");
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= at.length; i++) {
            String[] xy = at[Math.min(i, at.length - 1)].split(",");
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < at.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
        }
    }

    /** An https server on this machine (port 0: any free one), with a certificate made for it that the device trusts. */
    public static HttpsServer localHttps(int port) throws Exception {
        File store = new File(RuntimeEnvironment.getApplication().getCacheDir(), "local.p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "local", "-keyalg", "RSA",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "secret", "-keypass", "secret").inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory mine = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        mine.init(keys, "secret".toCharArray());
        TrustManagerFactory trusted = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trusted.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(mine.getKeyManagers(), trusted.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        return server;
    }

    static short s(String number) {
        return Short.parseShort(number);
    }

    /** The KEY=VALUE arguments after open's URL. */
    static Hashtable header(String[] a) {
        Hashtable header = new Hashtable();
        for (int i = 5; i < a.length; i++) {
            header.put(a[i].substring(0, a[i].indexOf('=')), a[i].substring(a[i].indexOf('=') + 1));
        }
        return header;
    }

    /** The read size limit of call's open and read (a script's). */
    static final int LIMIT = 1 << 20;

    /**
     * The script engine's worker threads, which live for the run (Robolectric's bluetooth socket, a pipe, fails a transfer
     * once the thread that last read its other end has ended; a device's doesn't).
     */
    static final ExecutorService SCRIPT = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 1, TimeUnit.DAYS, new SynchronousQueue<>(), run -> {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        return thread;
    });

    /** What the bluetooth device on the other end of the slot received. */
    static String received(ConnectionApi io, short slot) throws Exception {
        if (!(((ConnectModule) io).connections[slot] instanceof BluetoothConnection)) {
            return "";
        }
        InputStream sink = shadowOf(((BluetoothConnection) ((ConnectModule) io).connections[slot]).socket).getOutputStreamSink();
        byte[] got = new byte[sink.available()];
        sink.read(got);
        return ", the device got: " + new String(got, "UTF-8");
    }

    /** The device's bluetooth, switched on, finds the devices (MAC=NAME) once a discovery runs, then ends the discovery. */
    static void inRange(ActivityController<?> controller, FutureTask<Object> discovery, String[] devices) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        for (int i = 0; i < 100 && !adapter.isDiscovering() && !discovery.isDone(); i++) {
            wait(controller, 100);
        }
        Application app = RuntimeEnvironment.getApplication();
        for (String device : devices) {
            BluetoothDevice found = adapter.getRemoteDevice(device.substring(0, device.indexOf('=')));
            shadowOf(found).setName(device.substring(device.indexOf('=') + 1));
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    /**
     * event:SOURCE EVENT TYPE [JSON]: another app binds the app's ExternalEventListenerService and sends it the event as a
     * Messenger message; prints (and returns) the app's answer (1 taken, -2 no form listens to the source, -3 no activity) and what
     * the screens of the open form got from the source.
     */
    public static List<Message> event(ActivityController<LauncherActivity> controller, String[] e) throws Exception {
        Messenger[] service = new Messenger[1];
        List<Message> answers = new ArrayList<>();
        Application other = RuntimeEnvironment.getApplication();
        other.bindService(new Intent().setComponent(new ComponentName(other, ExternalEventListenerService.class)), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = new Messenger(binder);
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        wait(controller, 200);
        Message event = Message.obtain(null, Integer.parseInt(e[0]), Integer.parseInt(e[1]), Integer.parseInt(e[2]));
        event.getData().putString("json", e.length > 3 ? e[3] : null);
        event.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message answer) {
                answers.add(Message.obtain(answer));
            }
        });
        service[0].send(event);
        wait(controller, 1000);
        System.out.println("[event " + e[0] + ": the app answered " + (answers.isEmpty() ? "nothing" : answers.get(0).arg2) + "]");
        SessionState state = ((SessionController) controller.get().session.managerFactory.listener).state;
        for (int i = 0; state instanceof ControllerStateSynevelQuestion && i < ((ControllerStateSynevelQuestion) state).screens.length; i++) {
            Object got = ((ControllerStateSynevelQuestion) state).screens[i].answerCache.get(Long.valueOf(e[0]));
            if (got != null) {
                System.out.println("[the form's screen " + i + " got from " + e[0] + ": " + got + "]");
            }
        }
        return answers;
    }

    /**
     * call:NAME ARGS: in the stead of the script engine (app.variables.AbstractSessionClient and app.util.Serializer
     * refuse script code), the calls that a form's script makes for NAME, on the launched app's own objects; prints what
     * comes back. A script runs on a worker thread, so the calls do, while the app's main looper goes on.
     * {media} in ARGS is the app's media folder (where UploadService looks for files and their .meta).
     */
    static void call(ActivityController<LauncherActivity> controller, String step) throws Exception {
        LauncherActivity app = controller.get();
        String[] a = step.substring(5).replace("{media}", app.layoutHandler.getEngine().getMediaStorage().getPath()).split(" ");
        ConnectionApi io = app.layoutHandler.sessionTracker;
        Callable<Object> call;
        switch (a[0]) {
            case "open": // open MODULE METHOD SLOT URL [KEY=VALUE...]: the peripheral's connection in the slot (0-3)
                call = () -> {
                    io.open(s(a[1]), s(a[2]), a[4], s(a[3]), app.session.managerFactory.pushProxy.getProxySettings(), header(a), null, LIMIT, null, 5000, 5000);
                    return "opened";
                };
                break;
            case "write": // write SLOT TEXT (\r, \n: CR, LF)
                byte[] text = String.join(" ", Arrays.copyOfRange(a, 2, a.length)).replace("\\r", "\r").replace("\\n", "\n").getBytes("UTF-8");
                call = () -> {
                    io.writeBinary(s(a[1]), text);
                    return text.length + " bytes";
                };
                break;
            case "read": // read SLOT: the text to the end
                call = () -> new String(io.readText(s(a[1]), LIMIT), "UTF-8");
                break;
            case "readline": // readline SLOT
                call = () -> io.readTextLine(s(a[1]), "UTF-8");
                break;
            case "close": // close SLOT
                call = () -> {
                    io.close2(s(a[1]));
                    return "closed";
                };
                break;
            case "discover": // discover PROTOCOL WHERE [MAC=NAME...]: 2 bluetooth (with the devices in range), 8 a folder's files
                call = () -> io.discover(s(a[1]), a[2], null);
                break;
            case "message": // message TITLE|TEXT: a message box; the script goes on once it shows
            case "input": // input TITLE|KEY...: an input form with the open form's answers of those client keys as its fields
                call = dialog(app, a[0], step.substring(5 + a[0].length()).trim().split("\\|"));
                if (call == null) {
                    System.out.println("[call input: no form is open]");
                    return;
                }
                break;
            case "listen": // listen SOURCE: the open form's (first) screen waits on the outside source, whose events the session takes
                if (!(((SessionController) app.session.managerFactory.listener).state instanceof ControllerStateSynevelQuestion)) {
                    System.out.println("[call listen: no form is open]");
                    return;
                }
                ControllerStateSynevelQuestion form = (ControllerStateSynevelQuestion) ((SessionController) app.session.managerFactory.listener).state;
                form.screens[0].answerCache.put(Long.valueOf(a[1]), "");
                form.screens[0].dirty = true;
                app.session.managerFactory.listener.addPending(Long.parseLong(a[1]));
                call = () -> "listening to " + a[1];
                break;
            default:
                script(controller, step.substring(5).trim());
                return;
        }
        FutureTask<Object> run = new FutureTask<>(call);
        SCRIPT.execute(run);
        if (a[0].equals("discover") && a[1].equals("2")) {
            inRange(controller, run, Arrays.copyOfRange(a, 3, a.length));
        }
        DeviceSettings device = app.splashController;
        for (int i = 0; i < 600 && !run.isDone() && !(a[0].equals("input") && device.inputDialog != null && device.inputDialog.isShowing()); i++) {
            wait(controller, 100);
        }
        if (!run.isDone() && a[0].equals("input")) {
            // the script waits while its form shows: what it reads back prints after the step that ends the form (answered)
            System.out.println("[call input: the script waits while its form shows]");
            WAITING.add(run);
            return;
        }
        try {
            // the device's end of a bluetooth link reads what came on the run's own thread, which lives as long as the link
            System.out.println("[call " + a[0] + ": " + (run.isDone() ? run.get() + (a[0].equals("write") ? received(io, s(a[1])) : "") : "no answer in 60 s") + "]");
        } catch (ExecutionException e) {
            System.out.println("[call " + a[0] + " failed: " + e.getCause() + "]");
        }
    }

    /**
     * message TITLE|TEXT, input TITLE|KEY...: a script's dialogs, posted as a script posts them to the main thread, on the
     * app's screen manager (DeviceSettings): a message box (ShowImageDialogTask, with the app's OK) and an input form
     * (ShowDialogTask) over the open form's first screen's answers of the client keys, which AnswerTable makes from the
     * question's definitions; the script waits while the form shows (inputDialogShowing, which the form's end clears)
     * and reads its fields' values back. Null for an input with no form open.
     */
    static Callable<Object> dialog(LauncherActivity app, String name, String[] args) {
        DeviceSettings device = app.splashController;
        SessionContext session = app.session.managerFactory;
        String ok = ClientProxy.getInstance().translator.getText("command-ok");
        if (name.equals("message")) {
            return () -> {
                MessageDialog before = device.messageDialog;
                device.activity.mainHandler.post(new ShowImageDialogTask(device, null, args[0], args.length > 1 ? args[1] : null, false, ok,
                        new StyleDelegate(session.stateManager, session.pushProxy)));
                // the task sets messageDialog to null before it makes the next: read it once a turn
                for (MessageDialog shown = before; shown == before || shown == null || !shown.isShowing(); shown = device.messageDialog) {
                    Thread.sleep(50);
                }
                return "shows " + args[0];
            };
        }
        SessionState state = ((SessionController) session.listener).state;
        if (!(state instanceof ControllerStateSynevelQuestion)) {
            return null;
        }
        ScreenData screen = ((ControllerStateSynevelQuestion) state).screens[0];
        return () -> {
            List<app.dns.reply.Answer> fields = new ArrayList<>();
            for (int i = 1; i < args.length; i++) {
                for (app.dns.reply.Answer answer : screen.question.getAnswers()) {
                    if (args[i].equals(answer.clientKey)) {
                        fields.add(answer);
                    }
                }
            }
            Answer[] items = new AnswerTable(screen.question.number, fields.toArray(new app.dns.reply.Answer[0])).items;
            device.inputDialogShowing = true;
            device.activity.mainHandler.post(new ShowDialogTask(device,
                    new ItemStyleAdapter((byte) 0, items, null, args[0], null, false, null, ok, screen.valueMap, session), null, null));
            while (device.inputDialogShowing) {
                Thread.sleep(50);
            }
            FutureTask<Object> read = new FutureTask<>(() -> values(device.inputDialog));
            device.activity.mainHandler.post(read);
            return read.get();
        };
    }

    /** An input form's values as a script reads them: each field's answer client key and the text of its boxes. */
    static String values(InputFormDialog form) {
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < form.inputViews.size(); i++) {
            values.append(i > 0 ? " " : "").append(form.answerViews.get(i).getTag(R.id.tag_answer_client_key)).append('=');
            for (EditText box : views(form.inputViews.get(i), EditText.class)) {
                values.append(box.getText());
            }
        }
        return values.toString();
    }

    /** The input calls whose script waits for the user (its form shows). */
    static final List<FutureTask<Object>> WAITING = new ArrayList<>();

    /** Prints and returns what each waiting input call's script read back once the user ended its form. */
    public static List<String> answered() throws Exception {
        List<String> lines = new ArrayList<>();
        for (FutureTask<Object> input : new ArrayList<>(WAITING)) {
            if (input.isDone()) {
                try {
                    lines.add("[call input: " + input.get() + "]");
                } catch (ExecutionException e) {
                    lines.add("[call input failed: " + e.getCause() + "]");
                }
                WAITING.remove(input);
            }
        }
        lines.forEach(System.out::println);
        return lines;
    }

    /** What a tap on the text reaches: the view showing it (find), else the empty field it is the hint of, or the one field of the row it labels. */
    static View tapped(View root, String text) {
        View view = find(root, text);
        if (view != null && view.isClickable()) {
            return view;
        }
        for (EditText field : views(root, EditText.class)) {
            if (field.isShown() && field.getText().length() == 0 && field.getHint() != null && field.getHint().toString().trim().equalsIgnoreCase(text)) {
                return field;
            }
        }
        for (View row = view; row != null && row.getParent() instanceof View; ) {
            row = (View) row.getParent();
            List<EditText> fields = views(row, EditText.class);
            fields.removeIf(field -> !field.isShown());
            if (!fields.isEmpty()) {
                return fields.size() == 1 ? fields.get(0) : view;
            }
        }
        return view;
    }

    /** The field that typing goes into: the focused one, else the first empty one (field). */
    static EditText typed(View root) {
        View focused = root.findFocus();
        return focused instanceof EditText && focused.isShown() ? (EditText) focused : field(root);
    }

    /**
     * An intent in the words of Android's am command: [PACKAGE] -a ACTION [--es|--ei|--ez|--esa KEY VALUE]...
     * (--esa: values separated by commas; "..." holds spaces). A first word PACKAGE is the other app that sends it,
     * installed on the device.
     */
    static Intent intent(String command) throws Exception {
        List<String> words = new ArrayList<>();
        for (Matcher word = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(command); word.find(); ) {
            words.add(word.group(1) != null ? word.group(1) : word.group(2));
        }
        Intent intent = new Intent();
        int i = 0;
        if (!words.isEmpty() && !words.get(0).startsWith("-")) {
            install(words.get(i++));
        }
        while (i + 1 < words.size()) {
            String option = words.get(i++), key = words.get(i++);
            if (option.equals("-a")) {
                intent.setAction(key);
            } else if (option.equals("--ei")) {
                intent.putExtra(key, Integer.parseInt(words.get(i++)));
            } else if (option.equals("--ez")) {
                intent.putExtra(key, Boolean.parseBoolean(words.get(i++)));
            } else if (option.equals("--esa")) {
                intent.putExtra(key, words.get(i++).split(","));
            } else {
                intent.putExtra(key, words.get(i++));
            }
        }
        return intent;
    }

    /** Another app on the device, with a launcher activity (so that the app can start it again) that views http, https and file links, as a viewer does. */
    public static void install(String pkg) throws Exception {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packages).addActivityIfNotPresent(main);
        shadowOf(packages).addIntentFilterForActivity(main, launcher);
        // a link without a type (a page), and one with any type (a file's, by its extension)
        for (IntentFilter viewer : new IntentFilter[] {new IntentFilter(Intent.ACTION_VIEW), new IntentFilter(Intent.ACTION_VIEW, "*/*")}) {
            viewer.addCategory(Intent.CATEGORY_DEFAULT);
            viewer.addCategory(Intent.CATEGORY_BROWSABLE);
            for (String scheme : new String[] {"http", "https", "file"}) {
                viewer.addDataScheme(scheme);
            }
            shadowOf(packages).addIntentFilterForActivity(main, viewer);
        }
    }

    /** A system broadcast as the device sends it: to each of the app's manifest receivers that takes it (as Android lets it), and those it registered. */
    static void broadcast(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // the device has booted: its status bar starts empty
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            NOTICES.clear();
        }
        app.sendBroadcast(intent);
        // Android 7 and later give CONNECTIVITY_CHANGE to none of the manifest's receivers of an app that targets them
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && app.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
            return;
        }
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            if (receiver.activityInfo.packageName.equals(app.getPackageName())) {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
            }
        }
    }

    /** A fast horizontal fling across the screen, as the user's finger gives it (left: from right to left). */
    public static void swipe(Activity activity, boolean left) {
        float from = left ? 600 : 100, to = left ? 100 : 600;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, from + (to - from) * i / 3, 500, 0));
        }
    }

    static final Map<Integer, String> NOTICES = new HashMap<>();

    /** Prints each notification that the status bar shows anew: its title, text and actions. */
    static void notices() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            Notification notification = shown.getNotification();
            String line = notification.extras.getCharSequence(Notification.EXTRA_TITLE, notification.extras.getCharSequence(Notification.EXTRA_TITLE_BIG))
                    + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            for (int i = 0; notification.actions != null && i < notification.actions.length; i++) {
                line += " [" + notification.actions[i].title + "]";
            }
            if (!line.equals(NOTICES.put(shown.getId(), line))) {
                System.out.println("[notification: " + line.replace("\n", "\\n") + "]");
            }
        }
    }

    /**
     * The calls of call: that work on the session's data (the script engine can't run script code): the call NAME with the
     * step's ARGS on the launched app's objects, and what comes back. The script's session has the
     * open form's variables (in the main menu, its own).
     */
    static void script(ActivityController<LauncherActivity> controller, String line) throws Exception {
        String[] args = line.split("\\s+");
        SessionContext session = controller.get().session.managerFactory;
        ServiceRegistry core = (ServiceRegistry) session.spiFactory;
        SessionState state = controller.get().session.manager.state;
        DataAccessManager form = state instanceof SynevelState ? ((SynevelState) state).dataAccessManager : null;
        Serializer script = form != null ? new Serializer(form.melDataAccess, form.storage.getMasterdata(), form.environment, form.decoder)
                : new Serializer(new MelDataAccess(new VariableStore(null, core.appConfig, core.fileLogger, (byte) 1), null),
                core.getEngine().getMasterdata(), core.fileLogger, new NullCipherMode());
        Object result;
        try {
            switch (args[0]) {
                case "searchTable": { // POOL COLUMN OP VALUE [RESULT]: records of the pool whose column matches
                    Hashtable condition = new Hashtable(), options = new Hashtable();
                    condition.put("col", args[2]);
                    condition.put("op", args[3]);
                    condition.put("val", args[4]);
                    options.put("result", args.length > 5 ? args[5] : "all");
                    result = script.searchTable(Long.valueOf(args[1]), null, condition, options);
                    break;
                }
                case "readKeyRecord": // POOL KEY
                    result = script.readKeyRecord(Long.valueOf(args[1]), args[2]);
                    break;
                case "customize": { // ID NAME VALUE: sets the customizing value, gives it back as read
                    CustomizationManager custom = session.getCustomization();
                    custom.setCustomValue(Short.parseShort(args[1]), args[2], line.split("\\s+", 4)[3]);
                    result = custom.getCustomization(Short.parseShort(args[1]), args[2]);
                    break;
                }
                case "pricing": // POOL PROCEDURE DATE MATERIAL:QUANTITY...: each item's net value (NETWR)
                case "check": { // the same: each item's PRSOK, false where a record of the procedure excludes it
                    Hashtable tables = (Hashtable) ((Hashtable) script.readKeyRecord(Long.valueOf(args[1]), args[2])).get("data");
                    for (Object name : tables.keySet()) {
                        script.setValue((String) name, tables.get(name));
                    }
                    Document2 order = new Document2(args[2], new Hashtable(Collections.singletonMap("KALAU", args[2])), new Hashtable(), new String[args.length - 4]);
                    for (int i = 0; i < order.itemIds.length; i++) {
                        String[] item = args[i + 4].split(":");
                        Hashtable values = (Hashtable) ((Hashtable) script.readKeyRecord(Long.valueOf(args[1]), item[0])).get("data");
                        values.put("MATNR", item[0]);
                        values.put("MGAME", Double.valueOf(item[1]));
                        values.put("PRSDT", args[3]);
                        order.itemMap.put(order.itemIds[i] = item[0], values);
                    }
                    ConditionEngine engine = args[0].equals("pricing")
                            ? new RangeMapCheck(script, "V", args[2], args[2], null, (Hashtable) tables.get("keyLengths"), new Hashtable(), null)
                            : new StationPositionCheck(script, "V", args[2], args[2], null, (Hashtable) tables.get("keyLengths"), new Hashtable(), null);
                    engine.document = order;
                    engine.messageLog = new MessageLog(10, null);
                    engine.resetWorkData();
                    engine.evaluateItems();
                    engine.calculateConditions();
                    String field = args[0].equals("pricing") ? "NETWR" : "PRSOK";
                    result = "";
                    for (String id : order.itemIds) {
                        result = result + id + " " + field + "=" + order.getFieldValue(id, field) + "; ";
                    }
                    result = result + "messages " + engine.messageLog.messages + ", mpe_error=" + HashtableUtils.readValue(script, "mpe_error");
                    break;
                }
                case "login": // USER SECONDS FORM [CODE]: logged in until SECONDS from now; FORM's CODE runs at the logout
                    if (args.length > 1) {
                        session.userName = args[1];
                        session.deadline = System.currentTimeMillis() + 1000 * Long.parseLong(args[2]);
                        session.status = Integer.parseInt(args[3]);
                        session.hash = args.length > 4 ? args[4].getBytes("UTF-8") : null;
                    }
                    result = "userName=" + session.userName + " status=" + session.status + " timeLeft=" + session.timeLeft();
                    break;
                case "backup": // TRANSACTIONAL-FILE MASTERDATA-FILE ("-": none), written at the form's end
                    session.transactionalBackup = args[1].equals("-") ? null : args[1];
                    session.masterdataBackup = args[2].equals("-") ? null : args[2];
                    result = "transactionalBackup=" + session.transactionalBackup + " masterdataBackup=" + session.masterdataBackup;
                    break;
                case "restore": // TRANSACTIONAL-FILE MASTERDATA-FILE ("-": none), read at the form's end
                    session.deviceName = args[1].equals("-") ? null : args[1];
                    session.region = args[2].equals("-") ? null : args[2];
                    result = "transactional=" + session.deviceName + " masterdata=" + session.region;
                    break;
                case "reset": // FLAG...: needsSync (soft), dirty (hard), masterdataReset, documentsReset, active, closed
                    for (int i = 1; i < args.length; i++) {
                        SessionContext.class.getField(args[i]).setBoolean(session, true);
                    }
                    result = "needsSync=" + session.needsSync + " dirty=" + session.dirty + " masterdataReset=" + session.masterdataReset
                            + " documentsReset=" + session.documentsReset + " active=" + session.active + " closed=" + session.closed;
                    break;
                default:
                    result = "no such call";
            }
        } catch (Exception e) {
            result = e;
        }
        System.out.println("[call " + line + ": " + result + "]");
    }

    /**
     * The web engine's part, which Robolectric's WebView lacks: each web view of the screen fetches the page it was
     * last given and tells the app's clients of the load's start, its failure if the page can't be had, its progress
     * up to 100 and its end.
     */
    static void load(Activity activity) {
        for (WebView view : views(activity.getWindow().getDecorView(), WebView.class)) {
            String url = shadowOf(view).getLastLoadedUrl();
            WebViewClient client = shadowOf(view).getWebViewClient();
            WebChromeClient chrome = shadowOf(view).getWebChromeClient();
            if (url == null || client == null || chrome == null) {
                continue;
            }
            client.onPageStarted(view, url, null);
            try (InputStream page = new URL(url).openStream()) {
                while (page.read() >= 0) {
                }
            } catch (IOException e) {
                client.onReceivedError(view, WebViewClient.ERROR_CONNECT, e.toString(), url);
            }
            chrome.onProgressChanged(view, 100);
            client.onPageFinished(view, url);
        }
    }

    /** A touch on a view that shows no text (an image): CLASS[:N], the Nth (from 1) visible clickable view of that class. */
    static void tapView(Activity activity, String wanted) {
        String[] parts = wanted.split(":");
        int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
        for (View view : views(top(activity), View.class)) {
            Class<?> type = view.getClass();
            while (type != null && !type.getSimpleName().equals(parts[0])) {
                type = type.getSuperclass();
            }
            if (type != null && view.isShown() && view.isClickable() && --n == 0) {
                touch(view);
                return;
            }
        }
        System.out.println("[no view of class '" + wanted + "']");
    }

    /** The device's removable card (-Dcard=true): its app cache dir comes after the primary storage's. */
    @Implements(Environment.class)
    public static class Card extends ShadowEnvironment {
        static File dir;

        @Implementation
        protected static File[] buildExternalStorageAppCacheDirs(String packageName) {
            File[] primary = ShadowEnvironment.buildExternalStorageAppCacheDirs(packageName);
            return dir == null ? primary : new File[] {primary[0], new File(dir, "Android/data/" + packageName + "/cache")};
        }
    }

    /** What the started app reads from the URI it was granted: its size and SHA-256. */
    static void reads(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            byte[] bytes = in.readAllBytes();
            StringBuilder sha = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                sha.append(String.format("%02x", b));
            }
            System.out.println("[it reads " + uri + ": " + bytes.length + " bytes, sha256 " + sha + "]");
        } catch (IOException e) {
            System.out.println("[it can't read " + uri + ": " + e.getMessage() + "]");
        }
    }

    /**
     * btreply:SLOT TEXT: the bluetooth device on the other end of the slot sends TEXT (\r, \n: CR, LF); btreply:SLOT alone:
     * it ends what it sends (a read to the end returns). Its end is written on the run's own thread, which lives as long as the link.
     */
    static void btreply(ActivityController<LauncherActivity> controller, String reply) throws Exception {
        String[] a = reply.split(" ", 2);
        Object link = ((ConnectModule) controller.get().layoutHandler.sessionTracker).connections[s(a[0])];
        if (!(link instanceof BluetoothConnection)) {
            System.out.println("[no bluetooth link in slot " + a[0] + "]");
            return;
        }
        PipedOutputStream device = shadowOf(((BluetoothConnection) link).socket).getInputStreamFeeder();
        if (a.length < 2) {
            device.close();
            return;
        }
        device.write(a[1].replace("\\r", "\r").replace("\\n", "\n").getBytes("UTF-8"));
        device.flush();
    }

    /**
     * notification:TEXT: the user taps the notification whose title or text is TEXT, or its action TEXT, and the status bar sends
     * its intent; the app's running activity (singleTask) comes to the front with it (onNewIntent).
     */
    static void notification(ActivityController<LauncherActivity> controller, String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (StatusBarNotification shown : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            Notification notification = shown.getNotification();
            CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE, notification.extras.getCharSequence(Notification.EXTRA_TITLE_BIG));
            PendingIntent tapped = text.equals(String.valueOf(title)) || text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))
                    ? notification.contentIntent : null;
            for (int i = 0; notification.actions != null && i < notification.actions.length; i++) {
                if (text.equals(String.valueOf(notification.actions[i].title))) {
                    tapped = notification.actions[i].actionIntent;
                }
            }
            if (tapped == null) {
                continue;
            }
            tapped.send();
            Intent started = shadowOf(app).peekNextStartedActivity();
            if (started != null && started.getComponent() != null && started.getComponent().getClassName().equals(controller.get().getClass().getName())) {
                shadowOf(app).getNextStartedActivity();
                boolean stopped = ReflectionHelpers.getField(controller.get(), "mStopped");
                if (stopped) {
                    controller.restart();
                }
                controller.newIntent(started);
                if (stopped) {
                    controller.resume();
                }
            }
            return;
        }
        System.out.println("[no notification shows '" + text + "']");
    }
}
