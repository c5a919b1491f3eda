package com.zenlaro.client.android.muve.street.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.sync.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Form 100 run as a user does: a text answer, a swipe on (it carries the text, as OK), a choice (the first, preselected), OK; the reply's questions are stored and go up with its text. */
@RunWith(RobolectricTestRunner.class)
public class FormRunTest {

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
    public void answersTheTextAndTheChoiceAndStoresTheReply() throws Exception {
        ActivityController<LauncherActivity> controller = Start.launch();
        Start.wait(controller, 3000);
        MainMenuTest.tap(controller, "English", "Main menu");
        MainMenuTest.tap(controller, "Inspections", "Site check");
        MainMenuTest.tap(controller, "Site check", "Anything to report about the site?");

        EditText field = Start.field(Start.top(controller.get()));
        field.requestFocus();
        field.setText("All fine");
        Start.swipe(controller.get(), true);
        Start.wait(controller, 1500);
        Start.find(Start.top(controller.get()), "Good").performClick();
        Start.wait(controller, 1000);
        MainMenuTest.tap(controller, "OK", "Site check");

        File file = new File(controller.get().getFilesDir(), "data_V16TS.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<Integer> questions = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT DISTINCT questionNum FROM ReplyQuestion WHERE synevelUID = ? ORDER BY questionNum", new String[] {"100"})) {
            while (c.moveToNext()) {
                questions.add(c.getInt(0));
            }
        }
        assertEquals("[0, 1]", questions.toString());

        SyncTest.back(controller);
        SyncTest.sync(controller, "Main menu");
        String upload = sync.requests.get(sync.requests.size() - 1);
        assertTrue(upload, upload.contains("answer 1 1=\"All fine\";") && upload.contains("answer 1 good=\"Good\";"));
    }

    /** Form 4450 on a tablet: its two questions of one display type show on one grid screen; OK sends both answers. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void aTabletShowsTwoQuestionsOnOneGridScreenAndOkSendsBoth() throws Exception {
        ActivityController<LauncherActivity> controller = Start.launch();
        Start.wait(controller, 3000);
        MainMenuTest.tap(controller, "English", "Main menu");
        MainMenuTest.tap(controller, "Form kinds", "Site walk");
        List<String> shown = MainMenuTest.tap(controller, "Site walk", "How is the site?");
        assertTrue(shown.toString(), shown.contains("<ComplexGridContent>") && shown.contains("Anything to report about the site?"));

        EditText field = Start.field(Start.top(controller.get()));
        field.requestFocus();
        field.setText("All fine");
        Start.tapView(controller.get(), "SelectionItemView:2");
        Start.wait(controller, 1000);
        MainMenuTest.tap(controller, "FB_RB", "Site walk");

        SyncTest.back(controller);
        SyncTest.sync(controller, "Main menu");
        String upload = sync.requests.get(sync.requests.size() - 1);
        assertTrue(upload, upload.contains("answer 1 1=\"All fine\";") && upload.contains("answer 2 repair=\"Needs repair\";"));
    }
}
