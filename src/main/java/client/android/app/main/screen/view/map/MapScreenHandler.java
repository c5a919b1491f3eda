/*
 * Handles each message by turning off the map's my-location layer, when a map exists and location
 * permission was granted, before passing the message on to the base Handler.
 */
package client.android.app.main.screen.view.map;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

public class MapScreenHandler extends Handler {
   public final MapScreenView screen;

   public MapScreenHandler(MapScreenView screen) {
      this.screen = screen;
   }

   @SuppressLint("MissingPermission")
   @Override
   public void handleMessage(Message msg) {
      if (this.screen.googleMap != null && this.screen.myLocationEnabled) {
         this.screen.googleMap.setMyLocationEnabled(false);
      }

      super.handleMessage(msg);
   }
}
