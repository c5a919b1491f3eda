package app.calendar.view;

import android.view.View;
import android.widget.EditText;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.screen.table.TableScreen;
import app.table.dialogs.CellCoordinate;
import stubs.sync.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Form 610 from the launcher: the TableLayout table (type 36) with a cell edited, an invalid value
 * refused, a sort, the options dialog and the row form; its read-only variant (37); the
 * RecyclerView table (9) and its read-only variant (16).
 */
@RunWith(RobolectricTestRunner.class)
public class TableScreenViewTest {

    @Test
    public void editsSortsAndPagesTheTables() throws Exception {
        SyncServer sync = Start.serve();
        try {
            ActivityController<LauncherActivity> controller = Start.mainMenu();
            CalendarScreenViewTest.until(controller, "Stocktaking", "Stock tables");
            List<String> shown = CalendarScreenViewTest.until(controller, "Stock tables", "Count the items");
            System.out.println("table: " + shown);
            TableScreenView screen = CalendarScreenViewTest.find(controller.get().getWindow().getDecorView(), TableScreenView.class);
            TableScreen model = (TableScreen) screen.tableModel;

            // A count that is no number is refused: OK stays on the table.
            EditText count = (EditText) Start.find(screen, "5");
            count.requestFocus();
            count.setText("many");
            screen.onItemClicked(count, null);
            Start.tap(controller, "OK");
            System.out.println("refused: " + Start.shown(controller) + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

            count = cell(screen, 0, 1);
            count.setText("12");
            screen.onItemClicked(count, null);
            Start.wait(controller, 1000);
            System.out.println("cell: " + model.getCellValue(0, 1) + " " + Start.shown(controller));

            screen.onRowToggled(1, false);
            Start.wait(controller, 1000);
            System.out.println("sorted: " + model.sortColumn + " " + Start.shown(controller));

            screen.onActionClick();
            Start.wait(controller, 1000);
            System.out.println("options: " + Start.shown(controller));
            Start.tap(controller, "OK");

            screen = CalendarScreenViewTest.find(controller.get().getWindow().getDecorView(), TableScreenView.class);
            screen.onRowSelected(0);
            Start.wait(controller, 500);
            screen.onSwitchViewClick();
            Start.wait(controller, 1500);
            screen = CalendarScreenViewTest.find(controller.get().getWindow().getDecorView(), TableScreenView.class);
            System.out.println("form: " + model.detailMode + " " + Start.shown(controller));
            if (screen.nextRowButton != null) {
                screen.nextRowButton.performClick();
                Start.wait(controller, 1000);
                System.out.println("next: " + Start.shown(controller));
            }
            screen.onSwitchViewClick();
            Start.wait(controller, 1500);
            System.out.println("back to table: " + model.detailMode + " " + Start.shown(controller));

            Start.tap(controller, "OK");
            System.out.println("37: " + Start.shown(controller));
            Start.tap(controller, "OK");
            System.out.println("9: " + Start.shown(controller));
            Start.tap(controller, "OK");
            System.out.println("16: " + Start.shown(controller));
            Start.tap(controller, "OK");
            System.out.println("end: " + Start.shown(controller));
        } finally {
            sync.server.stop(0);
        }
    }

    /** The field of a table cell, found by the coordinate it is tagged with. */
    static EditText cell(View view, int row, int column) {
        if (view instanceof EditText && view.getTag() instanceof CellCoordinate
                && ((CellCoordinate) view.getTag()).row == row && ((CellCoordinate) view.getTag()).column == column) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = cell(((android.view.ViewGroup) view).getChildAt(i), row, column);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
