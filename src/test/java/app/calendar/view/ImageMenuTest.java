package app.calendar.view;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.MainMenuTest;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.os.SystemClock;
import android.view.MotionEvent;

import stubs.sync.SyncServer;

import static org.junit.Assert.assertEquals;

/**
 * The image menu (type 7): a tap on a hot spot answers (the form goes on by that answer), in the
 * scroll view, overview/detail and basic-bitmap modes.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageMenuTest {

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
    public void aTappedHotSpotAnswersInEachMode() throws Exception {
        // the plan fits the screen: the scroll view
        ActivityController<LauncherActivity> controller = MediaForms.open("Pick a room", "Tap a room on the plan");
        assertEquals(1, MediaForms.view(controller, ImageMenuView.class).layoutMode);
        MainMenuTest.tap(controller, "ImageMenuItem2", "Notes on the bath");

        // the site is wider than the screen: its overview, then a touch opens the detail
        MainMenuTest.tap(controller, "OK", "Media");
        MainMenuTest.tap(controller, "Site map", "Tap a building");
        ImageMenuView menu = MediaForms.view(controller, ImageMenuView.class);
        assertEquals(2, menu.layoutMode);
        long now = SystemClock.uptimeMillis();
        menu.onTouch(menu.previewView, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(3, menu.layoutMode);
        Start.wait(controller, 500);
        MainMenuTest.tap(controller, "ImageMenuItem1", "Notes on the hall");

        // no picture: the hot spots on a generated bitmap
        MainMenuTest.tap(controller, "OK", "Media");
        MainMenuTest.tap(controller, "Pick a tool", "Which tool?");
        assertEquals(0, MediaForms.view(controller, ImageMenuView.class).layoutMode);
        MainMenuTest.tap(controller, "ImageMenuItem1", "Notes on the saw");
    }
}
