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
import java.util.Collections;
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
        // the bar of a tile without a value (Turnover, 105) shows neither a value nor its unit alone
        List<String> shown = laidOut(controller);
        assertTrue(shown.toString(), Collections.indexOfSubList(shown, Arrays.asList("Turnover", "<ViewLayout>", "Rating")) >= 0);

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
        CalendarScreenViewTest.until(controller, "Yard board", "Yard figures");
        List<String> shown = laidOut(controller);
        assertTrue(shown.toString(), Collections.indexOfSubList(shown, Arrays.asList("Trucks waiting", "12")) >= 0
                && Collections.indexOfSubList(shown, Arrays.asList("Fill level", "40", "%")) >= 0);
        CalendarScreenViewTest.until(controller, "OK", "Pick a bay");
        Start.tap(controller, "Bay B");
        CalendarScreenViewTest.until(controller, "OK", "Yard board");
        SyncTest.back(controller);
        SyncTest.sync(controller, "Main menu");
        String uploaded = sync.requests.toString();
        assertTrue(uploaded, uploaded.contains("answer 2 bayb=\"7\";"));
    }

    /**
     * Forms 3900 and 4000: each tile shows its title, the text tile (102) its text; a value tile its value
     * and unit as its gauge draws them: 101 with its label, 104 with "%", 105 on its bar with its maximum,
     * 106 in its star.
     */
    @Test
    public void tilesShowTheirTitlesValuesAndUnits() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        CalendarScreenViewTest.until(controller, "Reports", "Crew board");
        CalendarScreenViewTest.until(controller, "Crew board", "Today's crew");
        List<String> shown = laidOut(controller);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Anna Berg", "Rating"))
                && Collections.indexOfSubList(shown, Arrays.asList("Open jobs", "4")) >= 0);
        CalendarScreenViewTest.until(controller, "OK", "Depot board");
        CalendarScreenViewTest.until(controller, "Depot board", "Today's depot");
        shown = laidOut(controller);
        assertTrue(shown.toString(), Collections.indexOfSubList(shown, Arrays.asList("kWh used", "42", "kWh")) >= 0
                && shown.containsAll(Arrays.asList("Jon Hale", "Dock photo"))
                && Collections.indexOfSubList(shown, Arrays.asList("Fill level", "75", "%")) >= 0
                && Collections.indexOfSubList(shown, Arrays.asList("EUR turnover", "1234.5 EUR", "5000.0 EUR")) >= 0
                && Collections.indexOfSubList(shown, Arrays.asList("Rating", "4.5")) >= 0);
    }

    /** What the screen shows once its tiles are laid out (their gauges draw at their size). */
    static List<String> laidOut(ActivityController<LauncherActivity> controller) throws Exception {
        Start.wait(controller, 1000);
        return Start.shown(controller);
    }
}
