package app.screen.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.calendar.view.LinkItemMenuScreenView;
import app.calendar.view.ListTileMenuScreenView;
import app.calendar.view.MenuScreenView;
import app.calendar.view.MenuScreenView2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Form 400 after its fields: the four menus (6 buttons, 17 tiles, 18 rows, 19 links) each show their
 * items and answer the tapped one, the unknown type 99 shows the notice, and finishing stores the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    static void menu(ActivityController<LauncherActivity> controller, Class<?> view, String question, String tapped, String other)
            throws Exception {
        List<String> shown = Start.shown(controller);
        assertTrue(shown.toString(), shown.contains(question) && shown.contains(tapped) && shown.contains(other));
        assertNotNull(view.getSimpleName(), Start.view(Start.top(controller.get()), view.asSubclass(android.view.View.class)));
        Start.tap(controller, tapped);
    }

    @Test
    public void eachMenuAnswersTheTappedItemAndTheUnknownTypeShowsTheNotice() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        FormScreenTest.open(controller, "Field form");
        Start.tap(controller, "OK");
        menu(controller, MenuScreenView2.class, "Pick a button", "Go on", "Skip");
        menu(controller, ListTileMenuScreenView.class, "Pick a tile", "Tile one", "Tile two");
        menu(controller, MenuScreenView.class, "Pick a row", "Row one", "Row two");
        menu(controller, LinkItemMenuScreenView.class, "Pick a link", "Link one", "Link two");

        List<String> shown = Start.shown(controller);
        assertTrue(shown.toString(), shown.contains("This screen type is not supported."));
        assertNotNull(Start.view(Start.top(controller.get()), SimpleScreen.class));
        Start.tap(controller, "OK");
        assertTrue(Start.shown(controller).toString(), Start.shown(controller).contains("Field form"));

        File file = new File(controller.get().getFilesDir(), "data_V16TS.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<Integer> questions = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT DISTINCT questionNum FROM ReplyQuestion WHERE synevelUID = ? ORDER BY questionNum", new String[] {"400"})) {
            while (c.moveToNext()) {
                questions.add(c.getInt(0));
            }
        }
        assertEquals("[0, 1, 2, 3, 4, 5]", questions.toString());
    }
}
