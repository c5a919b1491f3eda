package com.zenlaro.client.android.muve.street.app;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.customization.CustomizationManager;
import app.session.ClientSettings;
import app.synevel.screen.MainMenuCategoryScreen;
import app.ui.list.GridViewContainer;
import app.ui.searchbar.SearchBarEditText;
import stubs.sync.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * After the first sync the main menu lists the synced forms by category, its search bar filters
 * them, a form starts at its first question; on a tablet the side bar's tree opens a category.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    SyncServer sync;

    @Before
    public void serve() throws Exception {
        sync = new SyncServer(SyncServer.PORT, new File("stubs/host/sync-data.txt")).start();
    }

    @After
    public void stop() {
        sync.server.stop(0);
    }

    /** Taps the view that shows the text and waits until the window shows the expected text. */
    public static List<String> tap(ActivityController<?> controller, String text, String expected) throws Exception {
        Start.find(Start.top(controller.get()), text).performClick();
        return until(controller, expected);
    }

    /** Waits until the window shows the expected text. */
    static List<String> until(ActivityController<?> controller, String expected) throws Exception {
        List<String> shown = Start.shown(controller);
        for (int i = 0; i < 20 && !shown.contains(expected); i++) {
            Start.wait(controller, 500);
            shown = Start.shown(controller);
        }
        assertTrue(shown.toString(), shown.contains(expected));
        return shown;
    }

    @Test
    public void listsTheSyncedFormsByCategoryAndStartsOne() throws Exception {
        ActivityController<LauncherActivity> controller = Start.launch();
        Start.wait(controller, 3000);
        List<String> menu = tap(controller, "English", "Main menu");
        assertTrue(menu.toString(), menu.contains("Inspections") && menu.contains("Logistics"));

        // the search bar keeps the entries whose text holds the typed text
        EditText search = Start.view(Start.top(controller.get()), SearchBarEditText.class);
        search.setText("logi");
        Start.wait(controller, 1500);
        menu = Start.shown(controller);
        assertTrue(menu.toString(), menu.contains("Logistics") && !menu.contains("Inspections"));
        search.setText("");
        Start.wait(controller, 1500);

        tap(controller, "Inspections", "Site check");
        tap(controller, "Site check", "Anything to report about the site?");
    }

    /** On a tablet the side bar shows the menu's tree beside it, below its root entry, the main menu; a tap on its node opens the category. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void sideBarTreeOpensACategory() throws Exception {
        ActivityController<LauncherActivity> controller = Start.launch();
        Start.wait(controller, 3000);
        List<String> menu = tap(controller, "English", "Main menu");
        assertTrue(menu.toString(), menu.contains("<SidebarListView>") && menu.indexOf("<SidebarListView>") < menu.indexOf("Inspections")
                && menu.indexOf("Inspections") < menu.indexOf("<MainLayout>"));
        assertEquals("Main menu", menu.get(menu.indexOf("<SidebarListView>") + 1));

        // the side bar's node comes first in the window: its tap opens the category beside it
        tap(controller, "Inspections", "Site check");
    }

    /** A form's definition carries its hotkey and its category's: a key press opens the category, the next starts the form. */
    @Test
    public void hotkeysOpenACategoryAndStartAForm() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        for (int key : new int[] {KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_N}) {
            controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            until(controller, key == KeyEvent.KEYCODE_7 ? "Quick note" : "What do you want to note?");
        }
    }

    /** In Logistics a form of priority 1 starts from the header's quick launch button, one of 2 from the footer's; neither is listed. */
    @Test
    public void quickLaunchButtonsStartTheirForms() throws Exception {
        for (String[] button : new String[][] {{"HB_QUICK_LAUNCH", "Which slot at the dock?"}, {"FB_MB_QUICK_LAUNCH", "Is the truck let through?"}}) {
            ActivityController<LauncherActivity> controller = Start.mainMenu();
            List<String> shown = tap(controller, "Logistics", "Delivery");
            assertTrue(shown.toString(), !shown.contains("Dock booking") && !shown.contains("Gate pass"));
            tap(controller, button[0], button[1]);
        }
    }

    /**
     * A form's definition carries its category path with each level's hint: the form is reached through its
     * categories, each showing its hint; two levels down the jump list shows the path below the main menu, whose
     * entry takes the user there.
     */
    @Test
    public void categoriesWithinCategoriesAndTheJumpList() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        until(controller, "Sites by region");
        tap(controller, "Regions", "Northern depots");
        tap(controller, "North", "Gate and yard");
        List<String> jump = tap(controller, "Back", "Regions");
        assertEquals(Arrays.asList("Main menu", "Regions", "North"), jump);
        tap(controller, "Main menu", "Sites by region");
        tap(controller, "Regions", "Northern depots");
        tap(controller, "North", "Gate and yard");
        tap(controller, "Depot A", "Look at the gate");
        tap(controller, "Gate check", "How does the depot gate look?");
    }

    /** Number of forms in the options shows the main menu's counts as soon as the user comes back, and hides them again. */
    @Test
    public void numberOfFormsShowsAndHidesTheCountsAtOnce() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        for (boolean shown : new boolean[] {true, false}) {
            Start.tap(controller, "MAIN_MENU_BUTTON_1");
            Start.tap(controller, "Number of forms");
            List<String> menu = tap(controller, "Back", "Logistics");
            assertEquals(menu.toString(), shown, menu.get(menu.indexOf("Logistics") + 1).trim().equals("3 >"));
        }
    }

    /** The first tile of the grid that the menu on top shows (null when it shows no grid). */
    static View tile(ActivityController<LauncherActivity> controller) {
        GridViewContainer grid = ((MainMenuCategoryScreen) controller.get().keyHandler).gridView;
        return grid == null ? null : ((ViewGroup) ((ViewGroup) grid.container.getChildAt(0)).getChildAt(0)).getChildAt(0);
    }

    /**
     * Customizing ids 615/616 set as setCustomValue sets them (only a script calls it) show the main menu and its
     * categories as grids; a tile opens its entry. The tiles show the entries' subtexts: a form's description.
     */
    @Test
    public void menuStylesTwoShowGrids() throws Exception {
        ActivityController<LauncherActivity> controller = Start.launch();
        for (int i = 0; i < 100 && (controller.get().session == null || controller.get().session.managerFactory == null); i++) {
            Start.wait(controller, 100);
        }
        CustomizationManager custom = controller.get().session.managerFactory.getCustomization();
        custom.setCustomValue((short) 615, "mainMenuStyle", Integer.valueOf(2));
        custom.setCustomValue((short) 616, "categoryStyle", Integer.valueOf(2));
        until(controller, "English");
        List<String> shown = tap(controller, "English", "Main menu");
        assertTrue(shown.toString(), shown.contains("<GridViewContainer>") && !shown.contains("<IconTextListViewContainer>"));

        Start.view(Start.top(controller.get()), SearchBarEditText.class).setText("inspe");
        Start.wait(controller, 1500);
        tile(controller).performClick();
        shown = until(controller, "Inspections");
        assertTrue(shown.toString(), shown.contains("<GridViewContainer>"));
        tap(controller, "Walk the site and rate it", "Anything to report about the site?");
    }

    /** The options' main and category screen styles Grid show the main menu and a category as grids, and are stored. */
    @Test
    public void gridStylesFromTheOptionsShowGrids() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        Start.tap(controller, "MAIN_MENU_BUTTON_1");
        for (String style : new String[] {"Main screen style", "Category screen style"}) {
            Start.tap(controller, style);
            Start.tap(controller, "Grid");
        }
        Start.tap(controller, "Back");
        until(controller, "<GridViewContainer>");
        Start.view(Start.top(controller.get()), SearchBarEditText.class).setText("inspe");
        Start.wait(controller, 1500);
        tile(controller).performClick();
        List<String> shown = until(controller, "Inspections");
        assertTrue(shown.toString(), shown.contains("<GridViewContainer>"));
        ClientSettings settings = controller.get().session.managerFactory.pushProxy;
        settings.mainMenuStyle = settings.categoryStyle = 1;
        settings.loadSettings();
        assertTrue(settings.mainMenuStyle == 2 && settings.categoryStyle == 2);
    }
}
