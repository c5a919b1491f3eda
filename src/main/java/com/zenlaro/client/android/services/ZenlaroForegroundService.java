/*
 * Keeps the app in the foreground with an ongoing, low-importance notification whose text shows
 * whether the client and push are active. onCreate starts a handler thread. onBind reads the
 * notification texts from the binding intent and creates the channel on Android O and above. It
 * then posts a message that calls startForeground on that thread and returns a Messenger. Bound
 * clients send messages 10 and 11 to incomingHandler to update the notification or stop the
 * service. The notification's stop action sends StopServiceAction to onStartCommand, which leaves
 * the foreground and stops the service.
 */
package com.zenlaro.client.android.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zenlaro.client.android.muve.street.app.R;

/**
 * Foreground service which shows a persistent notification with the client and push state while it is bound.
 * The notification offers an action to stop the service.
 */
public class ZenlaroForegroundService extends Service {

    /**
     * getClass gives the runtime class, so a subclass logs under its own name.
     */
    public final String tag = ZenlaroForegroundService.this.getClass().getSimpleName();

    public static final int NO_FLAGS = 0;

    // foreground service
    public int notificationId = 321;
    /**
     * Filled from the extras of the intent passed to onBind and read by buildNotification and both
     * handlers; they stay null until the first bind.
     */
    public String channelName, clientActiveText, pushActiveText, stopServiceText;

    public HandlerThread handlerThread;
    public Looper looper;
    /**
     * Built in onCreate on handlerThread's looper, so startForeground runs off the main thread;
     * onBind needs it to be non-null.
     */
    public ForegroundHandler handler;
    public Messenger messenger;

    public final class ForegroundHandler extends Handler {
        public ForegroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any message shows the full text, the client and push lines joined by a comma and
            // newline. It then promotes the service to the foreground under notificationId.
            final Notification notification = buildNotification(clientActiveText + ",\n" + pushActiveText);
            startForeground(notificationId, notification);
        }
    }

    /**
     * Helper function: building the notification (including content, designs).
     *
     * @param fore the text shown in the notification
     * @return the built notification
     */
    @SuppressWarnings("deprecation")
    public final Notification buildNotification(String fore) {
        final ApplicationInfo applicationInfo = getApplicationInfo();
        final int labelResId = applicationInfo.labelRes;

        // A labelRes of 0 means the label is a plain string, so nonLocalizedLabel is used instead
        // of a resource lookup.
        final String appName = labelResId == 0 ?
                applicationInfo.nonLocalizedLabel.toString() :
                getString(labelResId);

        final Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // -- intention to re-open this application (from Android running apps)
        final ComponentName cn = launchIntent.getComponent();
        // A fresh MAIN intent aimed at the launcher component, with SINGLE_TOP and CLEAR_TOP,
        // brings an existing activity to the front instead of stacking a new copy.
        final Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.setComponent(cn);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pending =
                PendingIntent.getActivity(this, NO_FLAGS, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //-- intention to stop the service
        final Intent stopIntent = new Intent(this, getClass());
        // The intent targets this service class, so tapping the action delivers StopServiceAction
        // to onStartCommand.
        stopIntent.setAction("StopServiceAction");
        final PendingIntent pendingStopIntent = PendingIntent.getService(this, 0, stopIntent, 0);

        //-- The notification.
        final String context = fore;
        // The channel id must match the one created in onBind, or the notification cannot be
        // posted on Android O and above.
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "ForegroundServiceChannelId");
        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(appName);
        bigTextStyle.bigText(context);
        notificationBuilder.setStyle(bigTextStyle);

        final Bitmap largeIcon;

        // The large icon is only set below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        } else {
            largeIcon = null;
        }
        notificationBuilder.setLargeIcon(largeIcon);
        notificationBuilder.setSmallIcon(R.drawable.i99);
        notificationBuilder.setShowWhen(false);
        // Ongoing keeps the user from swiping it away, and onlyAlertOnce keeps repeated updates
        // from alerting again.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setContentText(context);
        notificationBuilder.setContentIntent(pending);
        notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.i437, stopServiceText, pendingStopIntent));
        notificationBuilder.setGroup("ForegroundServiceChannelGroupId");
        notificationBuilder.setOnlyAlertOnce(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            notificationBuilder.setContentTitle(appName); //-- for old Android versions only
        }
        return notificationBuilder.build();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(tag, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        Log.i(tag, "unbindService");
        super.unbindService(conn);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(tag, "onBind");

        // The extras are read on every bind, so a later binding intent replaces all four texts; a
        // missing extra becomes null.
        channelName = intent.getStringExtra("KEY_FOREGROUND_NOTIFICATION_CHANNEL_NAME");
        clientActiveText = intent.getStringExtra("KEY_FOREGROUND_NOTIFICATION_CLIENT_ACTIVE_TEXT");
        pushActiveText = intent.getStringExtra("KEY_FOREGROUND_NOTIFICATION_PUSH_ACTIVE_TEXT");
        stopServiceText = intent.getStringExtra("KEY_FOREGROUND_NOTIFICATION_STOP_SERVICE_TEXT");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // IMPORTANCE_LOW, with badge, lights and vibration turned off, keeps the persistent
            // notification quiet.
            final NotificationChannel mNotificationChannel = new NotificationChannel("ForegroundServiceChannelId", channelName, NotificationManager.IMPORTANCE_LOW);
            mNotificationChannel.setShowBadge(false);
            mNotificationChannel.enableLights(false);
            mNotificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mNotificationChannel);
        }
        // Handled on handlerThread by ForegroundHandler, which calls startForeground with the
        // combined client and push text.
        final Message message = handler.obtainMessage();
        handler.sendMessage(message);
        // Double-checked creation, so after the first bind every bind returns the binder of the
        // same Messenger.
        if( messenger == null ) {
            synchronized (this) {
                if( messenger == null ) {
                    messenger = new Messenger(incomingHandler);
                }
            }
        }
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread must be started before getLooper, which blocks until the looper exists.
        handlerThread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_FOREGROUND);
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new ForegroundHandler(looper);
    }

    @Override
    public void onDestroy() {
        Log.i(tag, "onDestroy");
        // It quits the worker thread
        // and removes the notification.
        stopSelf();
        // Quitting the looper drops any pending foreground message; stopForeground(true) also
        // removes the notification.
        handlerThread.quit();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the stop action is acted on; a null intent, as on a sticky restart, falls through
        // to the default handling.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("StopServiceAction")) {
            stopForeground(true);
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    // Messages: 10 = client active, 11 = client inactive; arg1 == 12 means push is active.
    public Handler incomingHandler = new Handler() {
        // The handler is created without a looper while the service is constructed, so it runs on
        // the main thread; the Messenger returned by onBind delivers bound clients' messages here.
        @Override
        public void handleMessage(Message msg) {
            switch( msg.what ) {
                case 10: {
                    Log.i(tag, "CLIENT_ACTIVE");
                    final StringBuffer buffer = new StringBuffer();
                    final String clientActive = ZenlaroForegroundService.this.clientActiveText;
                    buffer.append(clientActive);
                    // With arg1 12, message 10 shows clientActiveText, then a comma and a newline,
                    // then pushActiveText; any other arg1 shows the client text alone.
                    if( msg.arg1 == 12) {
                        final String push = new StringBuffer().append(",\n").append(ZenlaroForegroundService.this.pushActiveText).toString();
                        buffer.append(push);
                    }
                    final String fore = buffer.toString();
                    final Notification notification = buildNotification(fore);
                    final NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Posting under notificationId replaces the current foreground notification in
                    // place.
                    mNotificationManager.notify(notificationId, notification);
                    break;
                }
                case 11: {
                    Log.i(tag, "CLIENT_INACTIVE");
                    // While push is still active, the notification keeps only the push text;
                    // otherwise nothing is left to show, so the service stops itself.
                    if( msg.arg1 == 12 ) {
                        final String fore = ZenlaroForegroundService.this.pushActiveText;
                        final Notification notification = buildNotification(fore);
                        final NotificationManager mNotificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.notify(notificationId, notification);
                    } else {
                        ZenlaroForegroundService.this.stopSelf();
                    }
                    break;
                }
            }
        }
    };
}
