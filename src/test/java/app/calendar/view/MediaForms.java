package app.calendar.view;

import android.content.Intent;
import android.view.View;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.MainMenuTest;
import com.zenlaro.client.android.muve.street.app.Start;

import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The issue-11 forms of stubs/host/sync-data.txt (category Media), opened as a user does. */
class MediaForms {

    /** A first run up to the main menu, then the category Media and the form of the title. */
    static ActivityController<LauncherActivity> open(String form, String shows) throws Exception {
        return open(form, shows, "Media");
    }

    /** The same in another category. */
    static ActivityController<LauncherActivity> open(String form, String shows, String category) throws Exception {
        ActivityController<LauncherActivity> controller = menu(form, category);
        MainMenuTest.tap(controller, form, shows);
        return controller;
    }

    /** A first run up to the category Media, which lists the form. */
    static ActivityController<LauncherActivity> menu(String form) throws Exception {
        return menu(form, "Media");
    }

    static ActivityController<LauncherActivity> menu(String form, String category) throws Exception {
        ActivityController<LauncherActivity> controller = Start.launch();
        Start.wait(controller, 3000);
        MainMenuTest.tap(controller, "English", "Main menu");
        MainMenuTest.tap(controller, category, form);
        return controller;
    }

    static List<String> until(ActivityController<LauncherActivity> controller, String expected) throws Exception {
        List<String> shown = Start.shown(controller);
        for (int i = 0; i < 20 && !shown.contains(expected); i++) {
            Start.wait(controller, 500);
            shown = Start.shown(controller);
        }
        assertTrue(shown.toString(), shown.contains(expected));
        return shown;
    }

    /** The first view of the class in the window on top. */
    static <T extends View> T view(ActivityController<LauncherActivity> controller, Class<T> type) {
        return Start.view(Start.top(controller.get()), type);
    }

    /** The activity that the app started last for a result, with its request code (kept for the step that answers it). */
    static Intent started(ActivityController<LauncherActivity> controller, int requestCode) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(controller.get()).peekNextStartedActivityForResult();
        assertTrue("nothing started", started != null);
        assertTrue("request " + started.requestCode, started.requestCode == requestCode);
        return started.intent;
    }
}
