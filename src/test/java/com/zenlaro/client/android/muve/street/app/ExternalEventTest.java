package com.zenlaro.client.android.muve.street.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import com.zenlaro.client.android.extevents.ExternalEventListenerService;

import static org.junit.Assert.assertEquals;

/** Another app binds the external event service and sends an event with its JSON; the running app answers it. */
@RunWith(RobolectricTestRunner.class)
public class ExternalEventTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    @Test
    public void theAppAnswersAnotherAppsEvent() throws Exception {
        ActivityController<LauncherActivity> controller = Start.launch();
        Start.wait(controller, 3000);
        Start.find(Start.top(controller.get()), "English").performClick();
        Start.wait(controller, 5000);

        final List<Message> replies = new ArrayList<>();
        final Messenger[] service = new Messenger[1];
        Context other = RuntimeEnvironment.getApplication();
        other.bindService(new Intent().setComponent(new ComponentName(other, ExternalEventListenerService.class)), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = new Messenger(binder);
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        Start.wait(controller, 200);
        Message event = Message.obtain(null, 42, 7, 1);
        event.getData().putString("json", "{\"code\":\"A-1\"}");
        event.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        });
        service[0].send(event);
        Start.wait(controller, 1000);

        assertEquals(1, replies.size());
        assertEquals(42, replies.get(0).what);
        assertEquals(7, replies.get(0).arg1);
        // the session answers: no running form has registered source 42 (SessionController.handleEvent)
        assertEquals(-2, replies.get(0).arg2);
    }
}
