package com.zenlaro.client.android.muve.street.app;

import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.ui.list.SelectionItemView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Forms 1200, 3100: an answered question that the user comes back to shows the answer again (its stored reply). */
@RunWith(RobolectricTestRunner.class)
public class FormBackTest {

    @Rule
    public final Start.Served sync = new Start.Served();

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
        assertEquals("All fine", Start.view(Start.top(controller.get()), EditText.class).getText().toString());
    }

    /** Form 3100: back to a single choice, its answer shows selected; another answer replaces it in the upload. */
    @Test
    public void anotherChoiceAfterBackReplacesTheAnswer() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        Start.tap(controller, "Fleet checks");
        MainMenuTest.tap(controller, "Truck check", "Which fuel does the truck take?");
        MainMenuTest.tap(controller, "OK", "Which colour is the truck?");
        Start.tap(controller, "Black");
        MainMenuTest.tap(controller, "OK", "Notes on the truck");
        MainMenuTest.tap(controller, "Back", "Which colour is the truck?");
        List<String> selected = new ArrayList<>();
        for (SelectionItemView row : Start.views(Start.top(controller.get()), SelectionItemView.class)) {
            if (row.isSelected()) {
                selected.add(row.getSelectionItemTextView().getText().toString());
            }
        }
        assertEquals("[Black]", selected.toString());
        Start.tap(controller, "White");
        MainMenuTest.tap(controller, "OK", "Notes on the truck");
        MainMenuTest.tap(controller, "OK", "Truck check");
        SyncTest.back(controller);
        SyncTest.sync(controller, "Main menu");
        String upload = sync.requests.get(sync.requests.size() - 1);
        assertTrue(upload, upload.contains("question 2 (previous 1, next 3): answer 3 white=\"White\";\n    question 3"));
    }
}
