package app.calendar.view;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.MainMenuTest;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.os.SystemClock;
import android.view.MotionEvent;

import app.customization.CustomizationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The image menu (type 7): a tap on a hot spot answers (the form goes on by that answer), in the
 * scroll view, overview/detail and basic-bitmap modes; with the image select screen's selection
 * customized (ids 561/562, as a script sets them) a tap selects and OK goes on by the selection.
 * Route mode (type 13): the plan comes again after each room's question.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageMenuTest {

    @Rule
    public final Start.Served sync = new Start.Served();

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

    @Test
    public void withSelectionATapSelectsAndOkGoesOnByIt() throws Exception {
        ActivityController<LauncherActivity> controller = MediaForms.menu("Pick a room");
        CustomizationManager custom = controller.get().session.managerFactory.getCustomization();
        custom.setCustomValue((short) 561, "imageSelectScreenSelectionInfo", "true");
        custom.setCustomValue((short) 562, "imageSelectScreenSelectionIndicatorStyle", "1");
        MainMenuTest.tap(controller, "Pick a room", "Tap a room on the plan");
        ImageMenuView menu = MediaForms.view(controller, ImageMenuView.class);
        assertTrue(menu.withSelection);
        assertTrue(menu.showCaption);
        Start.tap(controller, "ImageMenuItem2");
        assertTrue(Start.shown(controller).contains("Tap a room on the plan"));
        assertTrue(menu.element.isItemSelected(2));
        assertFalse(menu.element.isItemSelected(1));
        MainMenuTest.tap(controller, "OK", "Notes on the bath");
    }

    @Test
    public void aRoundComesBackToThePlanUntilTheExitSpot() throws Exception {
        ActivityController<LauncherActivity> controller = MediaForms.open("Cleaning round", "Tap the next room to clean", "Media rounds");
        MainMenuTest.tap(controller, "ImageMenuItem1", "Notes on cleaning the kitchen");
        MainMenuTest.tap(controller, "OK", "Tap the next room to clean");
        MainMenuTest.tap(controller, "ImageMenuItem2", "Notes on cleaning the bath");
        MainMenuTest.tap(controller, "OK", "Tap the next room to clean");
        MainMenuTest.tap(controller, "ImageMenuItem3", "Stored video");

        // with selection the tapped room is selected, OK goes to it; a round shows no caption
        CustomizationManager custom = controller.get().session.managerFactory.getCustomization();
        custom.setCustomValue((short) 561, "imageSelectScreenSelectionInfo", "true");
        custom.setCustomValue((short) 562, "imageSelectScreenSelectionIndicatorStyle", "1");
        MainMenuTest.tap(controller, "Cleaning round", "Tap the next room to clean");
        assertFalse(MediaForms.view(controller, ImageMenuView.class).showCaption);
        Start.tap(controller, "ImageMenuItem2");
        assertTrue(Start.shown(controller).contains("Tap the next room to clean"));
        MainMenuTest.tap(controller, "OK", "Notes on cleaning the bath");
    }
}
