/*
 * Runs the app's start-up work off the UI thread after a two-second pause. It builds the layout
 * handler and session, publishes the session, creates the push channel, and starts the foreground
 * service unless it is running and binds to it. It then hands the launch link or arguments to the
 * session as a command, or else runs an upgrade and a full sync. Last, it marks a
 * notification-opened item as resent, schedules its event and starts or binds the upload, push and
 * external-event services.
 */
package app.camera3;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;

import image.header.view.ViewFactory;
import app.dns.reply.FlaggedSynevel;
import app.session.engine.SessionControl;
import app.session.engine.SimplePayload;
import app.session.engine.StartupDelegate;
import app.connect.Localizer;
import app.push.notify.NotificationHelper;
import app.util.system.ServiceUtil;

import com.zenlaro.client.android.extevents.ExternalEventListenerService;
import com.zenlaro.client.android.services.ZenlaroForegroundService;
import com.zenlaro.client.android.services.UploadService;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class StartupThread extends Thread {

    public final SplashActivity activity;

    public StartupThread(SplashActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {

        int osVersion = Build.VERSION.SDK_INT;
        try {
            // The delay keeps the splash screen up; an interrupt only shortens it.
            Thread.sleep(2000);
        } catch(Exception ex){
            // ignore
        }

        activity.layoutHandler = activity.createCore(activity.imageController, activity.settings);
        activity.session = new StartupDelegate(activity.settings, true, 50, activity.splashController, activity.pushManager, activity, activity.layoutHandler);

        // All three references must point to the same session before any later step uses it.
        ClientProxy.getInstance().session = activity.session;
        activity.splashController.startup = activity.session;
        activity.splashController.proxy.session = activity.session;

        String name = "PushChannelId";
        NotificationHelper.getInstance();
        Localizer pushTranslator = activity.layoutHandler.resources;
        // Notification channels exist only from Android 8.0 (API 26); creating an existing channel
        // id again updates its name rather than failing.
        if (osVersion >= Build.VERSION_CODES.O) {
            String channelName = pushTranslator.getText("notification-channel-push-messages");
            NotificationManager channelManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(name, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setShowBadge(true);
            channel.enableVibration(true);
            channelManager.createNotificationChannel(channel);
        }
        activity.notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // look for an already running foreground service of this app
        boolean isRunning = false;
        String serviceName = ZenlaroForegroundService.class.getName();
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            String packageName = info.service.getPackageName();
            // Comparing the package too keeps a same-named class from another app from counting as
            // running.
            if (serviceName.equals(info.service.getClassName()) && packageName.equals(activity.getPackageName())) {
                isRunning = true;
                break;
            }
        }
        Localizer translator = ClientProxy.getInstance().translator;
        Intent startServiceIntent = new Intent(activity.getBaseContext(), ZenlaroForegroundService.class);
        startServiceIntent = ServiceUtil.resolveServiceIntent(startServiceIntent, activity.getBaseContext());
        startServiceIntent.putExtra("KEY_FOREGROUND_NOTIFICATION_CHANNEL_NAME", translator.getText("notification-channel-background-services"));
        startServiceIntent.putExtra("KEY_FOREGROUND_NOTIFICATION_TITLE_TEXT",   translator.getText("notification-background-services-title"));
        startServiceIntent.putExtra("KEY_FOREGROUND_NOTIFICATION_CLIENT_ACTIVE_TEXT", translator.getText("notification-background-services-client-active"));
        startServiceIntent.putExtra("KEY_FOREGROUND_NOTIFICATION_PUSH_ACTIVE_TEXT",   translator.getText("notification-background-services-push-active"));
        startServiceIntent.putExtra("KEY_FOREGROUND_NOTIFICATION_STOP_SERVICE_TEXT",  translator.getText("command-stop-service"));
        Intent serviceIntent = ServiceUtil.resolveServiceIntent(startServiceIntent, activity);
        if (!isRunning) {
            // From Android 8.0 a start from the background must use startForegroundService, and
            // the service must then call startForeground soon after.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                activity.startForegroundService(serviceIntent);
            else activity.startService(serviceIntent);
        }
        // Binding happens even if the service was already running; flag 0 means the bind does not
        // create the service, it only attaches to a running one.
        activity.bindService(serviceIntent, new MainServiceConnection(activity), 0);

        try {
            Uri data = activity.getIntent().getData();
            if (data != null) {
                String[] values = null;
                String query = data.toString();
                query = query.replace(data.getScheme().toString() + "://?action=", "");
                String queryString = Html.fromHtml(query).toString();
                queryString = URLDecoder.decode(queryString, "UTF-8");
                String[] params = queryString.split("&");
                List<String> paramsList = new ArrayList<>();
                for (String p : params) {
                    if (!p.toLowerCase().startsWith("callbackurl"))
                        paramsList.add(p);
                }
                values = paramsList.toArray(new String[paramsList.size()]);
                if (values.length > 0)
                    values[0] = "-" + values[0];
                // A link whose only parameters were callbackurl ones ends up empty and falls back
                // to upgrade and sync.
                if (values.length == 0) {
                    activity.session.upgrade();
                    activity.session.syncAll();
                } else {
                    activity.session.handleCommand(values);
                }
            } else {
                String[] values = ViewFactory.getIntentArguments(activity.getIntent());
                if (values != null && values.length != 0) {
                    // Without link data the arguments come from ViewFactory, and a command the
                    // session rejects closes the activity.
                    if (!activity.session.handleCommand(values))
                        activity.finish();
                } else {
                    activity.session.upgrade();
                    activity.session.syncAll();
                }
            }
        } catch (Exception e) {
            // Any failure while parsing or running the command finishes the activity, but the
            // thread still goes on with the steps below.
            activity.finish();
        }
        Intent intent = activity.getIntent();
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            // Only notification launches set currentId, and a non-positive id leaves its earlier
            // value.
            if(bundle != null && bundle.getBoolean("NOTIFICATION_START")){
                int muid = activity.getIntent().getExtras().getInt("SYNEVEL_ID");
                if (muid > 0)
                    activity.currentId = muid;
            }
        }

        try {
            FlaggedSynevel[] items = activity.getAllItems();
            // Marks only the first item matching currentId before all items are handed to the
            // manager.
            if (activity.currentId > 0) {
                for (FlaggedSynevel item : items) {
                    if (item.muid == (activity.currentId)) {
                        item.resent = true;
                        break;
                    }
                }
            }
            activity.session.managerFactory.manager.update(items, true);
            SessionControl sessionControl = activity.splashController.loadingListener;
        } catch (Exception e) {
            //ignore
        }
        if (activity.currentId > 0) {
            // The notification with the same id is removed before its event is replayed.
            activity.notificationManager.cancel(activity.currentId);
            boolean shouldNotify = activity.shouldNotify(activity.currentId);
            if (shouldNotify) {
                // After 500 ms on the main handler, event 100 goes to the loading listener for the
                // controller's current scene; the payload uses currentId as read when the Runnable
                // runs.
                activity.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SplashActivity activity1 = activity;
                        int targetRootIndex = activity1.splashController.sceneId;
                        SimplePayload simplePayload = new SimplePayload(activity1.currentId);
                        StartupThread.this.activity.splashController.loadingListener.handleEvent(targetRootIndex, 100, simplePayload);
                    }
                }, 500);
            }
        }

        activity.startService(new Intent(activity, UploadService.class));
        activity.bindPushService();
        // This bind uses BIND_AUTO_CREATE, so unlike the earlier foreground-service bind it
        // creates the service if needed.
        activity.bindService(new Intent(activity, ExternalEventListenerService.class),activity.mConnection,Context.BIND_AUTO_CREATE);
    }
}
