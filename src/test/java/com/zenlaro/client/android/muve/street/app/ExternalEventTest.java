package com.zenlaro.client.android.muve.street.app;

import android.os.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Hashtable;
import java.util.List;

import app.controller.state.ControllerStateSynevelQuestion;
import app.session.engine.SessionController;
import survey.screen.ScreenData;

import static org.junit.Assert.assertEquals;

/** Another app binds the external event service and sends an event with its JSON; the running app answers it, and a form that listens gets it. */
@RunWith(RobolectricTestRunner.class)
public class ExternalEventTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    @Test
    public void theAppAnswersAnotherAppsEvent() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        Start.tap(controller, "Inspections");
        Start.tap(controller, "Site check");

        List<Message> replies = Start.event(controller, new String[] {"42", "7", "1", "{\"code\":\"A-1\"}"});
        assertEquals(1, replies.size());
        assertEquals(42, replies.get(0).what);
        assertEquals(7, replies.get(0).arg1);
        // the session answers: the open form listens to no source 42 (SessionController.handleEvent)
        assertEquals(-2, replies.get(0).arg2);

        // once the form's script listens to source 42, its event reaches the form's screen
        Start.call(controller, "call:listen 42");
        assertEquals(1, Start.event(controller, new String[] {"42", "7", "1", "{\"code\":\"A-1\"}"}).get(0).arg2);
        ScreenData screen = ((ControllerStateSynevelQuestion) ((SessionController) controller.get().session.managerFactory.listener).state).screens[0];
        assertEquals("A-1", ((Hashtable) screen.answerCache.get(42L)).get("code"));
    }
}
