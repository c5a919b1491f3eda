package com.zenlaro.client.android.muve.street.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.calendar.view.FullTextScreenView;
import app.calendar.view.MessageScreenView;
import app.calendar.view.MultiSelectScreenView;
import app.calendar.view.SingleSelectScreen;
import survey.screen.ScreenData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Form 300 (stubs/host/sync-data.txt) screen by screen, as DefaultContentViewFactory builds them:
 * message text (0), single choice with search (2), single choice (14), watched free text (3),
 * multiple choice (4). Each screen shows the form's content and its input reaches the question's model.
 */
@RunWith(RobolectricTestRunner.class)
public class FormScreensTest {

    @Rule
    public final Start.Served sync = new Start.Served();
    ActivityController<LauncherActivity> app;

    @Before
    public void serve() throws Exception {
        app = Start.mainMenu();
        Start.tap(app, "Screens A");
        Start.tap(app, "Screen tour");
    }

    /** The user ends the app and starts it again, then opens the form of category Form kinds. */
    void restartWith(String form) throws Exception {
        app = Start.launch();
        Start.wait(app, 6000);
        Start.tap(app, "Form kinds");
        Start.tap(app, form);
    }

    <T> T screen(Class<T> type) {
        T screen = Start.view(Start.top(app.get()), type);
        assertNotNull("no " + type.getSimpleName() + " in " + Start.shown(app), screen);
        return screen;
    }

    @Test
    public void messageShowsItsTextAndOkGoesOn() throws Exception {
        MessageScreenView message = screen(MessageScreenView.class);
        assertTrue(Start.shown(app).contains("The tour has four questions."));
        assertNull(message.getEventData());
        Start.tap(app, "OK");
        assertTrue(Start.shown(app).contains("Which colour is the gate?"));
    }

    @Test
    public void singleChoiceSendsItsSearchAndSelectsTheTappedAnswer() throws Exception {
        Start.tap(app, "OK");
        SingleSelectScreen choice = screen(SingleSelectScreen.class);
        assertEquals(View.VISIBLE, choice.searchView.getVisibility());
        assertTrue(Start.shown(app).containsAll(java.util.Arrays.asList("Red", "Green", "Blue")));
        ScreenData model = (ScreenData) choice.model;
        choice.searchView.editText.requestFocus();
        choice.searchView.editText.setText("Gr");
        Start.wait(app, 2000);
        assertEquals("Gr", model.sortField);
        assertTrue(Start.shown(app).contains("Green"));
        assertTrue(!Start.shown(app).contains("Red") && !Start.shown(app).contains("Blue"));
        choice.searchView.editText.setText("");
        Start.wait(app, 2000);
        assertTrue(Start.shown(app).containsAll(java.util.Arrays.asList("Red", "Green", "Blue")));
        Start.tap(app, "Green");
        Start.tap(app, "Blue");
        assertTrue(model.isAnswerSelected(2));
        assertTrue(!model.isAnswerSelected(1));
        // Blue leads to the comment, past the boxes
        Start.tap(app, "OK");
        assertTrue(Start.shown(app).contains("Your comment on the gate"));
    }

    @Test
    public void quantityChoiceSelectsTheTappedAnswer() throws Exception {
        Start.tap(app, "OK");
        Start.tap(app, "OK");
        SingleSelectScreen choice = screen(SingleSelectScreen.class);
        assertTrue(Start.shown(app).contains("How many boxes?"));
        Start.tap(app, "Two boxes");
        assertTrue(((ScreenData) choice.model).isAnswerSelected(1));
    }

    @Test
    public void watchedTextIsSentWithoutLeavingTheField() throws Exception {
        Start.tap(app, "OK");
        Start.tap(app, "OK");
        Start.tap(app, "OK");
        FullTextScreenView text = screen(FullTextScreenView.class);
        EditText field = Start.field(text);
        field.requestFocus();
        field.setText("Gate is bent");
        Start.wait(app, 1000);
        assertTrue(field.hasFocus());
        assertEquals("Gate is bent", text.item.getMinLength());
    }

    @Test
    public void multipleChoiceKeepsEachTickAndFinishingStoresTheReply() throws Exception {
        for (int i = 0; i < 4; i++) {
            Start.tap(app, "OK");
        }
        MultiSelectScreenView choice = screen(MultiSelectScreenView.class);
        Start.tap(app, "Hinge");
        ScreenData model = (ScreenData) choice.model;
        Start.tap(app, "Paint");
        // a box ticked and unticked again is not selected (nor uploaded)
        Start.tap(app, "Lock");
        Start.tap(app, "Lock");
        assertTrue(model.isAnswerSelected(0));
        assertTrue(!model.isAnswerSelected(1));
        assertTrue(model.isAnswerSelected(2));
        Start.tap(app, "OK");
        assertTrue(Start.shown(app).contains("Screen tour"));

        File file = new File(app.get().getFilesDir(), "data_V16TS.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<Integer> questions = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT DISTINCT questionNum FROM ReplyQuestion WHERE synevelUID = ? ORDER BY questionNum", new String[] {"300"})) {
            while (c.moveToNext()) {
                questions.add(c.getInt(0));
            }
        } finally {
            db.close();
        }
        assertEquals("[0, 1, 2, 3, 4]", questions.toString());
    }

    /** Form 4200: a script's message box shows; its input form keeps a required field's error until it is filled, then gives the typed values. */
    @Test
    public void aScriptsMessageAndInputFormShowAndTheFormGivesWhatWasTyped() throws Exception {
        restartWith("Visitor pass"); // form 4200
        Start.call(app, "call:message Gate 3|Please sign in at the desk");
        assertTrue(app.get().splashController.messageDialog.isShowing());
        assertEquals(java.util.Arrays.asList("Gate 3", "Please sign in at the desk", "OK"), Start.shown(app));
        Start.tap(app, "OK");
        Start.call(app, "call:input Visitor|name|company");
        // OK with the required name empty: the form stays, with its error
        Start.tap(app, "OK");
        assertTrue(app.get().splashController.inputDialog.isShowing());
        assertTrue(Start.shown(app).toString(), Start.shown(app).contains("Required"));
        Start.touch(Start.tapped(Start.top(app.get()), "Name *"));
        Start.typed(Start.top(app.get())).setText("Anna");
        Start.wait(app, 1500);
        Start.tap(app, "OK");
        assertEquals(java.util.Arrays.asList("[call input: name=Anna company=]"), Start.answered());
    }

    /** Form 4350 (type 5): a field shows its text once, as its label, with " *" when it is required (Plate, empty
     *  after OK: Required), and a description where its definition gives one (Seal number). */
    @Test
    public void aFormFieldShowsItsTextOnceAsItsLabelStarredWhenRequired() throws Exception {
        restartWith("Seal check");
        Start.tap(app, "OK");
        List<String> shown = Start.shown(app);
        shown.removeIf(text -> text.startsWith("<"));
        assertEquals(java.util.Arrays.asList("Seal", "Which truck and seal?", "Plate *", "[()]", "Required",
                "Seal number", "As printed on the seal", "[()]", "Back", "OK"), shown);
    }
}
