package com.zenlaro.client.android.muve.street.app;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.sync.SyncServer;

import static org.junit.Assert.assertEquals;

/** Form 1200: an answered question that the user comes back to shows the answer again (its stored reply). */
@RunWith(RobolectricTestRunner.class)
public class FormBackTest {

    SyncServer sync;

    @Before
    public void serve() throws Exception {
        sync = Start.serve();
    }

    @After
    public void stop() {
        sync.server.stop(0);
    }

    @Test
    public void backShowsTheAnswerGivenBefore() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        Start.tap(controller, "Form returns");
        MainMenuTest.tap(controller, "Back and forth", "Anything to report?");
        EditText field = Start.field(Start.top(controller.get()));
        field.requestFocus();
        field.setText("All fine");
        MainMenuTest.tap(controller, "OK", "Which parts?");
        MainMenuTest.tap(controller, "Back", "Anything to report?");
        assertEquals("All fine", app.screen.base.FormScreenTest.find(Start.top(controller.get()), EditText.class).getText().toString());
    }
}
