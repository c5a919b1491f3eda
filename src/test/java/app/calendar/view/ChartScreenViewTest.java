package app.calendar.view;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

import app.chart.render.BarChartView;
import app.chart.render.BubbleChartView;
import app.chart.render.CombinedChartView;
import app.chart.render.BaseChartView;
import app.chart.render.LineChartView;
import app.chart.render.PieChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Form 620 from the launcher: a pie, line, bar and combined chart of the questions' values, a tap marks a value. */
@RunWith(RobolectricTestRunner.class)
public class ChartScreenViewTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    @Test
    public void drawsEachChartFromItsData() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        CalendarScreenViewTest.until(controller, "Reports", "Sales charts");
        CalendarScreenViewTest.until(controller, "Sales charts", "Sales by region");
        BaseChartView pie = chart(controller, PieChartView.class);
        assertEquals(2, entries(pie));

        // The line and bar charts of the next questions, with their values.
        CalendarScreenViewTest.until(controller, "OK", "Sales by month");
        assertEquals(3, entries(chart(controller, LineChartView.class)));
        CalendarScreenViewTest.until(controller, "OK", "Orders by month");
        BarChartView bar = chart(controller, BarChartView.class);
        assertEquals(2, entries(bar));
        // A tap on a drawn value marks it: February's 12 orders.
        assertEquals("12.0", tap(bar, "ViewId01").getY() + "");
        assertEquals("7.0", tap(bar, "ViewId00").getY() + "");

        // Both data columns (bars and a line) in one combined chart, in their column order.
        CalendarScreenViewTest.until(controller, "OK", "Orders and sales");
        BaseChartView combined = chart(controller, CombinedChartView.class);
        assertEquals(4, entries(combined));
        assertEquals("Orders", ((DataSet<?>) combined.chart.getData().getDataSets().get(0)).getLabel());
        assertEquals("Sold", ((DataSet<?>) combined.chart.getData().getDataSets().get(1)).getLabel());
        CalendarScreenViewTest.until(controller, "OK", "Sales charts");
    }

    /** Form 3103: the line's and the bar's values stand at their days and months, in order; the pie's slices carry their labels. */
    @Test
    public void valuesStandAtTheirLabelsAndSlicesAreLabelled() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        CalendarScreenViewTest.until(controller, "Fleet checks", "Fleet charts");
        CalendarScreenViewTest.until(controller, "Fleet charts", "Trips per day");
        assertEquals("[Mon 41.0, Tue 29.0, Wed 36.0, Thu 8.0]", points(chart(controller, LineChartView.class)));
        CalendarScreenViewTest.until(controller, "OK", "Loads per month");
        assertEquals("[Jan 64.0, Feb 23.0, Mar 47.0]", points(chart(controller, BarChartView.class)));
        CalendarScreenViewTest.until(controller, "OK", "Fuel by kind");
        DataSet<?> slices = (DataSet<?>) chart(controller, PieChartView.class).chart.getData().getDataSets().get(0);
        assertEquals("Diesel", ((PieEntry) slices.getEntryForIndex(0)).getLabel());
        assertEquals("Electric", ((PieEntry) slices.getEntryForIndex(2)).getLabel());
    }

    /** Form 3103's last question: a scatter column (type 93) is drawn with its values at their days. */
    @Test
    public void scatterColumnShowsItsValues() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        CalendarScreenViewTest.until(controller, "Fleet checks", "Fleet charts");
        CalendarScreenViewTest.until(controller, "Fleet charts", "Trips per day");
        CalendarScreenViewTest.until(controller, "OK", "Loads per month");
        CalendarScreenViewTest.until(controller, "OK", "Fuel by kind");
        CalendarScreenViewTest.until(controller, "OK", "Stops per day");
        assertEquals("[Mon 12.0, Tue 9.0]", points(chart(controller, BubbleChartView.class)));
    }

    /** The first data set's values, each with the x axis label at it. */
    static String points(BaseChartView view) {
        ArrayList<String> points = new ArrayList<>();
        DataSet<?> set = (DataSet<?>) view.chart.getData().getDataSets().get(0);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            points.add(view.chart.getXAxis().getFormattedLabel(entry.getX()) + " " + entry.getY());
        }
        return points.toString();
    }

    /** Draws the chart, taps the click view of a value (ViewId + set + index), and gives the value marked. */
    static Highlight tap(BaseChartView view, String id) {
        view.chart.draw(new Canvas(Bitmap.createBitmap(720, 800, Bitmap.Config.ARGB_8888)));
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, id, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        return view.chart.getHighlighted()[0];
    }

    /** The values the chart shows, over all its data sets. */
    static int entries(BaseChartView view) {
        int n = 0;
        for (Object set : view.chart.getData().getDataSets()) {
            n += ((com.github.mikephil.charting.data.DataSet<?>) set).getEntryCount();
        }
        return n;
    }

    static <T extends BaseChartView> T chart(ActivityController<LauncherActivity> controller, Class<T> type) {
        T chart = Start.view(controller.get().getWindow().getDecorView(), type);
        assertTrue(type.getSimpleName() + " in " + Start.shown(controller), chart != null);
        return chart;
    }
}
