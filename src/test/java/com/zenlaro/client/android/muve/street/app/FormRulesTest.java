package com.zenlaro.client.android.muve.street.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import app.calendar.view.FullTextScreenView;
import app.wire.survey.AnswerResponse;
import stubs.sync.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The text screen's answer is the typed text of its focused field; Back leaves a question that allows it. */
@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {

    SyncServer sync;

    @Before
    public void serve() throws Exception {
        sync = new SyncServer(SyncServer.PORT, new File("stubs/host/sync-data.txt")).start();
    }

    @After
    public void stop() {
        sync.server.stop(0);
    }

    static FullTextScreenView textScreen(View view) {
        if (view instanceof FullTextScreenView) {
            return (FullTextScreenView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            FullTextScreenView found = textScreen(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void textScreenAnswersItsTextAndBackReturnsToIt() throws Exception {
        ActivityController<LauncherActivity> controller = Start.launch();
        Start.wait(controller, 3000);
        MainMenuTest.tap(controller, "English", "Main menu");
        MainMenuTest.tap(controller, "Inspections", "Site check");
        MainMenuTest.tap(controller, "Site check", "Anything to report about the site?");

        FullTextScreenView screen = textScreen(Start.top(controller.get()));
        EditText field = Start.field(screen);
        field.setText("All fine");
        assertNull(screen.getEventData());
        field.requestFocus();
        AnswerResponse answer = (AnswerResponse) screen.getEventData();
        assertEquals("All fine", answer.answerText);
        assertEquals(1, answer.answerId);

        MainMenuTest.tap(controller, "OK", "How is the site?");
        MainMenuTest.tap(controller, "Back", "Anything to report about the site?");
    }
}
