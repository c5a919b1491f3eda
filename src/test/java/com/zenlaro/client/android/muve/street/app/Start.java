package com.zenlaro.client.android.muve.street.app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.camera3.ClientProxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.camera3.ClientProxy;
import stubs.sync.SyncServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the app from its launcher in Robolectric, prints what each
 * screen shows and takes the steps given in -Dsteps, separated by ';':
 * tap:TEXT (a touch: see touch; TEXT may be a field's hint or label), type:TEXT (into the focused or first empty field),
 * back, key:NAME (a key press, e.g. key:N or key:7), wait:MILLIS, intent:WORDS (onNewIntent, see intent),
 * broadcast:WORDS (a system broadcast), swipe:left or swipe:right. It prints new notifications and the app's own end.
 * -Dlink=URI starts it from a link (a deep link's command, e.g. zenlaro://?action=info).
 * It starts the stand-in sync server (stubs/host/sync-data.txt) unless one already listens on its port.
 * Surefire runs it only by name: mvn -q test -Dtest=Start -Dsteps=...
 */
@RunWith(RobolectricTestRunner.class)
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
        // each launch is a new process: the app's singleton and the services of an earlier launch are gone
        for (Service service : SERVICES.values()) {
            service.onDestroy();
        }
        SERVICES.clear();
        ClientProxy.instance = null;
        bindServices(app);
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
            } else if (step.startsWith("wait:")) {
                wait(controller, Long.parseLong(step.substring(5)));
            } else if (step.startsWith("intent:")) {
                controller.newIntent(intent(step.substring(7)));
            } else if (step.startsWith("broadcast:")) {
                broadcast(intent(step.substring(10)));
            } else if (step.startsWith("swipe:")) {
                swipe(controller.get(), step.substring(6).equals("left"));
            }
            wait(controller, 1500);
            if (!exits.codes.isEmpty()) {
                return;
            }
            show(controller.get(), step);
            // what the app handed to other apps or screens (settings, a PDF app, a scanner's preview)
            for (Intent started; (started = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
                System.out.println("[started: " + started + "]");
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

    /** Another app on the device, with a launcher activity (so that the app can start it again). */
    public static void install(String pkg) throws Exception {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packages).addActivityIfNotPresent(main);
        shadowOf(packages).addIntentFilterForActivity(main, launcher);
    }

    /** A system broadcast as the device sends it: to each of the app's manifest receivers that takes it, and those it registered. */
    static void broadcast(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(intent);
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
}
