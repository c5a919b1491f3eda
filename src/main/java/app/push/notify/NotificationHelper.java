package app.push.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import b.d.e.e_2;
import b.d.e.f_2;
import b.d.e.g_2;

import app.core.text.StringUtils2;

import com.zenlaro.client.android.app.NotificationDismissedReceiver;
import com.zenlaro.client.android.muve.street.app.R;

/**
 * Posts push notifications and keeps one shared instance.
 */
public class NotificationHelper {

    public static NotificationHelper                          instance;
    public boolean                                             enabled = true;

    /**
     * Posts on the "PushChannelId" channel under the given id, so a later call with the same id
     * replaces the earlier notification.
     */
    public static void show( NotificationManager notificationManager, Context context, PendingIntent contentIntent,
      String title, String messageText, int id, int defaults ) {
      f_2 builder = new f_2( context, "PushChannelId" );
      // A blank title falls back to the message text for the ticker.
      String tickerText = !StringUtils2.isBlank( title ) ? title : messageText;
      builder.n.tickerText = f_2.b( tickerText );
      g_2 style = new e_2();
      style.b_4 = f_2.b( title );
      builder.g( style );
      e_2 textStyle = new e_2();
      textStyle.a( messageText );
      builder.g( textStyle );
      Bitmap largeIcon;
      // The large app icon is decoded only below Android O; from O onward no large icon is set.
      if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O ) {
        largeIcon = BitmapFactory.decodeResource( context.getResources(), R.drawable.app_icon );
      } else {
        largeIcon = null;
      }
      builder.f( largeIcon );
      builder.n.icon = R.drawable.i99;
      builder.f = contentIntent;
      Intent deleteIntent = new Intent( context, NotificationDismissedReceiver.class );
      deleteIntent.putExtra( "notificationID", id );
      // The id is used as the request code so each notification gets its own delete intent,
      // because extras alone do not make PendingIntents distinct.
      PendingIntent deletePendingIntent = PendingIntent.getBroadcast( context.getApplicationContext(), id, deleteIntent, 0 );
      builder.n.deleteIntent = deletePendingIntent;
      builder.d( title );
      builder.c( messageText );
      builder.j = "PushChannelGroupId";
      Notification notification = builder.a();
      // Caller defaults are merged only when positive, while lights are always added.
      if( defaults > 0 ) {
        notification.defaults |= defaults;
      }
      notification.defaults |= Notification.DEFAULT_LIGHTS;
      notificationManager.notify( id, notification );
    }

    /**
     * Created on the first call and reused after that.
     */
    public static NotificationHelper getInstance() {
        if( instance == null ) {
            instance = new NotificationHelper();
        }
        return instance;
    }
}
