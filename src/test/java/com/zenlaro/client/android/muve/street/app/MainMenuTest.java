package com.zenlaro.client.android.muve.street.app;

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
import java.util.List;

import app.ui.searchbar.SearchBarEditText;
import stubs.sync.SyncServer;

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
        List<String> shown = Start.shown(controller);
        for (int i = 0; i < 20 && !shown.contains(expected); i++) {
            Start.wait(controller, 500);
            shown = Start.shown(controller);
        }
        assertTrue(shown.toString(), shown.contains(expected));
        return shown;
    }

    static EditText search(View view) {
        if (view instanceof SearchBarEditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = search(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void listsTheSyncedFormsByCategoryAndStartsOne() throws Exception {
        ActivityController<LauncherActivity> controller = Start.launch();
        Start.wait(controller, 3000);
        List<String> menu = tap(controller, "English", "Main menu");
        assertTrue(menu.toString(), menu.contains("Inspections") && menu.contains("Logistics"));

        // the search bar keeps the entries whose text holds the typed text
        EditText search = search(Start.top(controller.get()));
        search.setText("logi");
        Start.wait(controller, 1500);
        menu = Start.shown(controller);
        assertTrue(menu.toString(), menu.contains("Logistics") && !menu.contains("Inspections"));
        search.setText("");
        Start.wait(controller, 1500);

        tap(controller, "Inspections", "Site check");
        tap(controller, "Site check", "Anything to report about the site?");
    }

    /** On a tablet the side bar shows the menu's tree beside it; a tap on its node opens the category. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void sideBarTreeOpensACategory() throws Exception {
        ActivityController<LauncherActivity> controller = Start.launch();
        Start.wait(controller, 3000);
        List<String> menu = tap(controller, "English", "Main menu");
        assertTrue(menu.toString(), menu.contains("<SidebarListView>") && menu.indexOf("<SidebarListView>") < menu.indexOf("Logistics")
                && menu.indexOf("Logistics") < menu.indexOf("<MainLayout>"));

        // the side bar's node comes first in the window: its tap opens the category beside it
        tap(controller, "Logistics", "Delivery");
    }
}
