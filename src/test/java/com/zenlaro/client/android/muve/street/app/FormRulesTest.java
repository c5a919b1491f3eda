package com.zenlaro.client.android.muve.street.app;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.calendar.view.FullTextScreenView;
import app.wire.survey.AnswerResponse;
import stubs.sync.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The text screen's answer is the typed text of its focused field; Back leaves a question that allows it;
 * a question's validations show one by one when it is left (form 301): a warning goes on by its OK, an error keeps the user there.
 */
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

    @Test
    public void textScreenAnswersItsTextAndBackReturnsToIt() throws Exception {
        ActivityController<LauncherActivity> controller = Start.launch();
        Start.wait(controller, 3000);
        MainMenuTest.tap(controller, "English", "Main menu");
        MainMenuTest.tap(controller, "Inspections", "Site check");
        MainMenuTest.tap(controller, "Site check", "Anything to report about the site?");

        FullTextScreenView screen = Start.view(Start.top(controller.get()), FullTextScreenView.class);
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

    /** Presses the button of the dialog on top: its confirm button, or with two, the cancel button if asked. */
    static void press(ActivityController<?> controller, boolean cancel) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(cancel ? R.id.ModalDialogCancelButton : R.id.ModalDialogConfirmButton).performClick();
        Start.wait(controller, 1500);
    }

    @Test
    public void validationsShowOneByOneAndAnErrorKeepsTheQuestion() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        Start.tap(controller, "Screens A");
        Start.tap(controller, "Meter reading");
        EditText field = Start.field(Start.top(controller.get()));
        field.requestFocus();
        field.setText("42");
        Start.tap(controller, "OK");
        assertTrue(Start.shown(controller).containsAll(java.util.Arrays.asList("Warning", "Please check the reading twice.")));
        // the button that goes on (event 240) says OK, the one that stays (241) Back
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("OK", ((TextView) warning.findViewById(R.id.ModalDialogConfirmButton)).getText().toString());
        assertEquals("Back", ((TextView) warning.findViewById(R.id.ModalDialogCancelButton)).getText().toString());
        press(controller, false);
        assertTrue(Start.shown(controller).contains("Readings are sent with the next sync."));
        press(controller, false);
        assertTrue(Start.shown(controller).contains("Is the meter sealed?"));

        Start.tap(controller, "Open");
        Start.tap(controller, "OK");
        assertTrue(Start.shown(controller).contains("A sealed meter must be reported first."));
        press(controller, false);
        assertTrue(Start.shown(controller).contains("Is the meter sealed?"));
        Start.tap(controller, "Back");
        assertTrue(Start.shown(controller).contains("The meter reading"));
    }
}
