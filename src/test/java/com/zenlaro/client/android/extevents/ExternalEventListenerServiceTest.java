package com.zenlaro.client.android.extevents;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** With no activity registered, the sender of an event gets -3 back. */
@RunWith(RobolectricTestRunner.class)
public class ExternalEventListenerServiceTest {

    @Test
    public void notConnectedAnswersMinusThree() throws Exception {
        ExternalEventListenerService service = Robolectric.buildService(ExternalEventListenerService.class).create().get();
        final List<Integer> replies = new ArrayList<>();
        Message event = Message.obtain(null, 42, 7, 1);
        event.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                replies.add(msg.arg2);
            }
        });
        new Messenger(service.onBind(null)).send(event);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[-3]", replies.toString());
    }
}
