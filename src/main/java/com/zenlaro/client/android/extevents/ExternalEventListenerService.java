package com.zenlaro.client.android.extevents;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * An exported Messenger service through which other apps send events into a running Synevel.
 * <p>
 * The app's activity registers with message 1111 and unregisters with 2222 (replyTo is its
 * Messenger). Every other message comes from another app and is handed on unchanged to the
 * registered activity: what is the event source id, arg1 the event id, arg2 the event type and
 * the bundle carries "json". Its replyTo stays the sender's, so the activity answers the sender
 * directly. With no activity registered the sender gets what, arg1 and -3 back.
 */
public class ExternalEventListenerService extends Service {
    public static final int MSG_REGISTER_CLIENT = 1111;
    public static final int MSG_UNREGISTER_CLIENT = 2222;

    public final ArrayList<Messenger> clients = new ArrayList<Messenger>();

    public final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REGISTER_CLIENT:
                if (msg.sendingUid == Process.myUid()
                        && msg.replyTo != null && !clients.contains(msg.replyTo)) {
                    clients.add(msg.replyTo);
                }
                break;
            case MSG_UNREGISTER_CLIENT:
                if (msg.sendingUid == Process.myUid()) {
                    clients.remove(msg.replyTo);
                }
                break;
            default:
                forward(msg);
                break;
            }
        }
    });

    public void forward(Message msg) {
        boolean delivered = false;
        for (int i = clients.size() - 1; i >= 0; i--) {
            Message copy = Message.obtain(null, msg.what, msg.arg1, msg.arg2);
            copy.setData(msg.getData());
            copy.replyTo = msg.replyTo;
            try {
                clients.get(i).send(copy);
                delivered = true;
            } catch (RemoteException e) {
                // The activity is gone.
                clients.remove(i);
            }
        }
        if (!delivered && msg.replyTo != null) {
            try {
                msg.replyTo.send(Message.obtain(null, msg.what, msg.arg1, -3));
            } catch (RemoteException e) {
                // The sender is gone.
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
