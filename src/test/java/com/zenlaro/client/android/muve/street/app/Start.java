package com.zenlaro.client.android.muve.street.app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import app.camera3.ClientProxy;

import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.camera3.ClientProxy;
import stubs.sync.SyncServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the app from its launcher in Robolectric, prints what each
 * screen shows and takes the steps given in -Dsteps, separated by ';':
 * tap:TEXT (a touch: see touch), type:TEXT (into the focused or first empty field), back, key:NAME (a key press, e.g. key:N
 * or key:7), wait:MILLIS, load (the web engine's load of each web view's page), tapview:CLASS[:N] (a touch on a view
 * that shows no text, by its class). External storage is mounted, as on a device.
 * -Dlink=URI starts it from a link (a deep link's command, e.g. zenlaro://?action=info).
 * It starts the stand-in sync server (stubs/host/sync-data.txt) unless one already listens on its port.
 * Surefire runs it only by name: mvn -q test -Dtest=Start -Dsteps=...
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        SyncServer sync = null;
        try {
            sync = new SyncServer(SyncServer.PORT, new File("stubs/host/sync-data.txt")).start();
        } catch (IOException e) {
            System.out.println("[sync server: " + e.getMessage() + "; using the one already running]");
        }
        try {
            steps();
        } finally {
            if (sync != null) {
                sync.server.stop(0);
            }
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
        // each launch is a new process: the app's singleton and the services of an earlier launch are gone
        for (Service service : SERVICES.values()) {
            service.onDestroy();
        }
        SERVICES.clear();
        ClientProxy.instance = null;
        bindServices(app);
        // a device has its external storage mounted (Robolectric's is unmounted)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
        show(controller.get(), "start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            if (step.startsWith("tap:")) {
                View view = find(top(controller.get()), step.substring(4));
                if (view == null) {
                    System.out.println("[no view shows '" + step.substring(4) + "']");
                } else {
                    touch(view);
                }
            } else if (step.startsWith("type:")) {
                EditText field = field(top(controller.get()));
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
            } else if (step.startsWith("wait:")) {
                wait(controller, Long.parseLong(step.substring(5)));
            } else if (step.equals("load")) {
                load(controller.get());
            } else if (step.startsWith("tapview:")) {
                tapView(controller.get(), step.substring(8));
            }
            wait(controller, 1500);
            show(controller.get(), step);
            // what the app handed to other apps or screens (settings, a PDF app, a scanner's preview)
            for (Intent started; (started = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
                System.out.println("[started: " + started + "]");
            }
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

    /** A bind to one of the app's services connects to that service's binder. */
    static void bindServices(Application app) throws Exception {
        ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services) {
            if (info.name.startsWith("com.zenlaro.")) {
                Intent intent = new Intent().setComponent(new ComponentName(app.getPackageName(), info.name));
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                        service(intent).onBind(intent));
            }
        }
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
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.trim().isEmpty()) {
                out.add((view instanceof EditText ? "[" + shown + "]" : shown));
            }
        } else if (view.getContentDescription() != null) {
            out.add("<" + view.getContentDescription() + ">");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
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
}
