package app.calendar.view;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.MainMenuTest;
import com.zenlaro.client.android.muve.street.app.Start;
import com.zenlaro.client.android.muve.street.app.SyncTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.row.ItemRowView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Form 630 from the launcher: a tile screen (type 45) with a tile of each row kind; a tapped tile answers the question. */
@RunWith(RobolectricTestRunner.class)
public class TileScreenViewTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    @Test
    public void showsATileOfEachKindAndAnswersTheTapped() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        CalendarScreenViewTest.until(controller, "Reports", "Dashboard");
        CalendarScreenViewTest.until(controller, "Dashboard", "Today's figures");

        TileScreenView screen = Start.view(Start.top(controller.get()), TileScreenView.class);
        List<ItemRowView> tiles = Start.views(screen, ItemRowView.class);
        List<String> kinds = new ArrayList<>();
        for (ItemRowView tile : tiles) {
            kinds.add(tile.getClass().getSimpleName());
        }
        assertEquals("[ThumbnailRowView, ImageTextRowView, ImageDetailRowView, GraphRowView, TrendRowView, ListItemRowView]", kinds.toString());

        // A tile of the dashboard (type 45) stays on it; OK goes on.
        tiles.get(1).performClick();
        Start.wait(controller, 1500);
        CalendarScreenViewTest.until(controller, "OK", "Pick a tile");
        screen = Start.view(Start.top(controller.get()), TileScreenView.class);
        tiles = Start.views(screen, ItemRowView.class);
        assertEquals(2, tiles.size());
        // On the tile menu (type 46) the tapped tile is the answer, and OK ends the form.
        tiles.get(1).performClick();
        Start.wait(controller, 1500);
        assertTrue(((app.quiz.render.EditableSheet) screen.dataModel).isFinished());
        assertEquals("team", ((app.quiz.render.EditableSheet) screen.dataModel).selectedLink.preparedAnswer.clientKey);
        CalendarScreenViewTest.until(controller, "OK", "Dashboard");
    }

    /** Form 3203: a tile shows its value, its answer's description; the tile menu's upload has the tapped tile. */
    @Test
    public void tilesShowTheirValuesAndTheTappedOneIsUploaded() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        CalendarScreenViewTest.until(controller, "Yard checks", "Yard board");
        List<String> shown = CalendarScreenViewTest.until(controller, "Yard board", "Yard figures");
        assertTrue(shown.toString(), shown.contains("<12>") && shown.contains("40"));
        CalendarScreenViewTest.until(controller, "OK", "Pick a bay");
        Start.tap(controller, "7");
        CalendarScreenViewTest.until(controller, "OK", "Yard board");
        SyncTest.back(controller);
        SyncTest.sync(controller, "Main menu");
        String uploaded = sync.requests.toString();
        assertTrue(uploaded, uploaded.contains("answer 2 bayb=\"7\";"));
    }

    /** Form 3900: each tile shows its title, the text tile (102) its text. */
    @Test
    public void tilesShowTheirTitlesAndTheTextTileItsText() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        CalendarScreenViewTest.until(controller, "Reports", "Crew board");
        List<String> shown = CalendarScreenViewTest.until(controller, "Crew board", "Today's crew");
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Anna Berg", "Open jobs", "<4>", "Rating", "4")));
    }
}
