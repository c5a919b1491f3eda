/*
 * Builds and posts one push notification on channel "PushChannelId" through the given
 * NotificationManager. It carries a big-text body, the caller's tap intent, and a broadcast to
 * NotificationDismissedReceiver when the user dismisses it, all keyed by id. show is static;
 * getInstance lazily creates a shared object whose enabled flag show does not read.
 */
package app.push.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import image.header.StringUtils2;

import com.zenlaro.client.android.app.NotificationDismissedReceiver;
import com.zenlaro.client.android.muve.street.app.R;

public class NotificationHelper {

    public static NotificationHelper                          instance;
    public boolean                                             enabled = true;

    public static void show( NotificationManager notificationManager, Context context, PendingIntent contentIntent,
      String title, String messageText, int id, int defaults ) {
      NotificationCompat.Builder builder = new NotificationCompat.Builder( context, "PushChannelId" );
      // A blank title falls back to the message text, e.g. title "" with message "Hi" gives the
      // ticker "Hi".
      String tickerText = !StringUtils2.isBlank( title ) ? title : messageText;
      builder.setTicker( tickerText );
      NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
      style.setBigContentTitle( title );
      builder.setStyle( style );
      NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
      textStyle.bigText( messageText );
      builder.setStyle( textStyle );
      Bitmap largeIcon;
      // The app icon is decoded as the large icon only below Android O; from O on no large icon is
      // set.
      if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O ) {
        largeIcon = BitmapFactory.decodeResource( context.getResources(), R.drawable.app_icon );
      } else {
        largeIcon = null;
      }
      builder.setLargeIcon( largeIcon );
      builder.setSmallIcon( R.drawable.i99 );
      builder.setContentIntent( contentIntent );
      Intent deleteIntent = new Intent( context, NotificationDismissedReceiver.class );
      deleteIntent.putExtra( "notificationID", id );
      // The id is also the request code, so each id gets its own broadcast, which carries the id
      // in the extra notificationID.
      PendingIntent deletePendingIntent = PendingIntent.getBroadcast( context.getApplicationContext(), id, deleteIntent, 0 );
      builder.setDeleteIntent( deletePendingIntent );
      builder.setContentTitle( title );
      builder.setContentText( messageText );
      builder.setGroup( "PushChannelGroupId" );
      Notification notification = builder.build();
      // Caller defaults are OR-ed in only when positive, and lights are always added, so defaults
      // of 0 still give DEFAULT_LIGHTS.
      if( defaults > 0 ) {
        notification.defaults |= defaults;
      }
      notification.defaults |= Notification.DEFAULT_LIGHTS;
      notificationManager.notify( id, notification );
    }

    public static NotificationHelper getInstance() {
        // Created on first call, then the same object is returned.
        if( instance == null ) {
            instance = new NotificationHelper();
        }
        return instance;
    }
}
