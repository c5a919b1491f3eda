/*
 * A Handler on the settings object that turns messages into UI. A message with what equal to 1
 * carries a String, shown as a toast unless it is blank; any other message carries a HashMap of
 * named values that are read into locals.
 */
package app.synevel.screen;

import android.os.Handler;
import android.os.Message;

import app.ui.form.group.CustomToast;
import app.layout.style.Orientation;
import image.header.StringUtils2;

import java.util.HashMap;

public class ScreenMessageHandler extends Handler {

    public final DeviceSettings screenListener;

    public ScreenMessageHandler(DeviceSettings screenListener) {
        this.screenListener = screenListener;
    }

    @Override
    public void handleMessage(Message msg) {
        Integer     synevelId = null;
        String      message = null;
        String      synevel = null;
        String      category = null;
        Boolean     playSound = null;

        if (msg.what == 1) {
            // a simple toast
            message = (String)msg.obj;
            if (!StringUtils2.isBlank(message)) {
                CustomToast.showToast( screenListener.activity.getBaseContext(), message, Orientation.START, 0);
            }
        } else {
            // a synevel message; its values are read but not displayed
            HashMap<String, Object> m = (HashMap)msg.obj;
            synevelId = (Integer)m.get("SYNEVEL_ID");
            message = (String)m.get("MESSAGE_TXT");
            playSound = (Boolean)m.get("PLAYSOUND");
            category = (String)m.get("CATEGORY_TXT");
            synevel = (String)m.get("SYNEVEL_TXT");
        }
    }
}
