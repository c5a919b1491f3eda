package com.zenlaro.client.android.muve.street.app;

import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** Form 1200: an answered question that the user comes back to shows the answer again (its stored reply). */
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
}
