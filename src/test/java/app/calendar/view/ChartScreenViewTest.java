package app.calendar.view;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.chart.render.BarChartView;
import app.chart.render.BaseChartView;
import app.chart.render.LineChartView;
import app.chart.render.PieChartView;
import stubs.sync.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Form 620 from the launcher: a pie chart of the question's values, then a line and a bar chart view. */
@RunWith(RobolectricTestRunner.class)
public class ChartScreenViewTest {

    @Test
    public void drawsEachChartFromItsData() throws Exception {
        SyncServer sync = Start.serve();
        try {
            ActivityController<LauncherActivity> controller = Start.mainMenu();
            CalendarScreenViewTest.until(controller, "Reports", "Sales charts");
            CalendarScreenViewTest.until(controller, "Sales charts", "Sales by region");
            BaseChartView pie = chart(controller, PieChartView.class);
            assertEquals(2, entries(pie));

            // The line and bar questions get their chart views.
            CalendarScreenViewTest.until(controller, "OK", "Sales by month");
            chart(controller, LineChartView.class);
            CalendarScreenViewTest.until(controller, "OK", "Orders by month");
            chart(controller, BarChartView.class);
        } finally {
            sync.server.stop(0);
        }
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
        T chart = CalendarScreenViewTest.find(controller.get().getWindow().getDecorView(), type);
        assertTrue(type.getSimpleName() + " in " + Start.shown(controller), chart != null);
        return chart;
    }
}
