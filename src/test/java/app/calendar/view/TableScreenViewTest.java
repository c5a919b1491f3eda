package app.calendar.view;

import android.view.View;
import android.widget.EditText;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;
import com.zenlaro.client.android.ui.header.HeaderBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

import app.screen.table.TableScreen;
import app.table.dialogs.CellCoordinate;
import app.table.field.search.SpinnerEditText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Form 610 from the launcher: the TableLayout table (type 36) with a cell edited, an invalid value
 * refused, a sort, the options dialog and the row form; its read-only variant (37); the
 * RecyclerView table (9) and its read-only variant (16). The row forms open as a user opens them:
 * a tap on a row, then on the header's switch.
 */
@RunWith(RobolectricTestRunner.class)
public class TableScreenViewTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    @Test
    public void editsSortsAndPagesTheTables() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        CalendarScreenViewTest.until(controller, "Stocktaking", "Stock tables");
        List<String> shown = CalendarScreenViewTest.until(controller, "Stock tables", "Count the items");
        assertTrue(shown.toString(), shown.toString().contains("Item, Count, [Bolts], [5], [Nuts], [9]"));
        TableScreenView screen = Start.view(controller.get().getWindow().getDecorView(), TableScreenView.class);
        TableScreen model = (TableScreen) screen.tableModel;

        // A count that is no number is refused: OK stays on the table.
        EditText count = cell(screen, 0, 1);
        count.requestFocus();
        count.setText("many");
        screen.onItemClicked(count, null);
        Start.tap(controller, "OK");
        assertTrue(Start.shown(controller).contains("Count the items"));
        // A number is taken into the row's cell.
        count = cell(screen, 0, 1);
        count.setText("12");
        screen.onItemClicked(count, null);
        Start.wait(controller, 1000);
        assertEquals("12", model.getCellValue(0, 1));

        // Sorted by Count (the header's sort), Nuts (9) comes first.
        screen.onRowToggled(1, false);
        Start.wait(controller, 1000);
        shown = Start.shown(controller);
        assertEquals(1, model.getKeyTable().flags[0]);
        assertTrue(shown.toString(), shown.indexOf("[Nuts]") < shown.indexOf("[Bolts]"));

        // The options dialog offers the column headers and the search row.
        screen.onActionClick();
        Start.wait(controller, 1000);
        shown = Start.shown(controller);
        assertTrue(shown.toString(), shown.contains("Show column headers") && shown.contains("Show search fields"));
        Start.tap(controller, "OK");

        // The row form as a user opens it: a tap on Bolts selects its row, a tap on the header's switch
        // opens its form; Bolts is the last row as sorted.
        screen = Start.view(controller.get().getWindow().getDecorView(), TableScreenView.class);
        View switchButton = switchButton(controller, screen.headerBar2, "Bolts");
        touch(controller, switchButton);
        assertTrue(model.detailMode);
        shown = Start.shown(controller);
        System.out.println("row form: " + shown);
        assertTrue(shown.toString(), shown.contains("Previous row") && !shown.contains("Next row")
                && shown.contains("[Bolts]") && !shown.contains("[Nuts]"));
        // Previous row: the form shows Nuts, the first row.
        Start.tap(controller, "Previous row");
        Start.wait(controller, 1000);
        shown = Start.shown(controller);
        System.out.println("previous row: " + shown);
        assertEquals(1, model.getSelectedRow());
        assertTrue(shown.toString(), shown.contains("Next row") && !shown.contains("Previous row")
                && shown.contains("[Nuts]") && !shown.contains("[Bolts]"));
        Start.tap(controller, "Next row");
        Start.wait(controller, 1000);
        assertEquals(0, model.getSelectedRow());
        // The switch again: back to the rows.
        touch(controller, switchButton);
        assertTrue(!model.detailMode);
        shown = Start.shown(controller);
        assertTrue(shown.toString(), shown.contains("[Nuts]") && shown.contains("[Bolts]") && !shown.contains("Next row"));

        // Read-only (37): the cells show as text.
        shown = CalendarScreenViewTest.until(controller, "OK", "The counted items");
        assertTrue(shown.toString(), shown.contains("Bolts") && shown.contains("5") && !shown.toString().contains("[Bolts]"));
        // The RecyclerView table (9): its rows and its search row.
        shown = CalendarScreenViewTest.until(controller, "OK", "The items");
        System.out.println("list table: " + shown);
        assertTrue(shown.toString(), shown.contains("[(Item)]") && shown.contains("Bolts") && shown.contains("Nuts"));
        TableScreenView2 list = Start.view(controller.get().getWindow().getDecorView(), TableScreenView2.class);
        TableScreen listModel = (TableScreen) list.tableModel;
        // Its row form, tapped open below Bolts, edits the row: Nuts counted again.
        assertTrue("a switch before a row is tapped", !((HeaderBar) list.headerBar3).getSwitchViewButton().isShown());
        switchButton = switchButton(controller, list.headerBar3, "Nuts");
        touch(controller, switchButton);
        shown = Start.shown(controller);
        System.out.println("list row form: " + shown);
        assertTrue(shown.toString(), listModel.detailMode && shown.contains("[Nuts]") && shown.contains("[9]"));
        EditText counted = (EditText) Start.find(Start.top(controller.get()), "9");
        touch(controller, counted);
        counted.setText("11");
        touch(controller, switchButton);
        System.out.println("list after the form: " + Start.shown(controller));
        assertEquals("11", listModel.getCellValue(1, 1));
        assertTrue(!listModel.detailMode && Start.shown(controller).contains("11"));
        // Done on the keyboard lets go of the filter field; a search keeps the matching rows.
        EditText filter = Start.view(list.tableView.getSearchTableRow(), EditText.class);
        touch(controller, filter);
        assertTrue(filter.isFocused());
        Start.ime(controller.get());
        assertTrue(!filter.isFocused());
        filter.setText("nut");
        Start.wait(controller, 2000);
        shown = Start.shown(controller);
        System.out.println("searched: " + shown);
        assertTrue(shown.toString(), shown.contains("Nuts") && !shown.contains("Bolts"));

        // Read-only (16): cells as text; a row tapped is the answer, which ends the form.
        shown = CalendarScreenViewTest.until(controller, "OK", "The listed items");
        list = Start.view(controller.get().getWindow().getDecorView(), TableScreenView2.class);
        assertTrue(shown.toString(), list.readOnly && shown.contains("Bolts") && !shown.contains("[Bolts]"));
        touch(controller, Start.find(Start.top(controller.get()), "Bolts"));
        MediaForms.until(controller, "Stock tables");
    }

    /** Form 3901: the row form shows each column's title once, with its sub text. */
    @Test
    public void rowFormShowsEachColumnsTitleOnceWithItsSubText() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        CalendarScreenViewTest.until(controller, "Stocktaking", "Rope store");
        CalendarScreenViewTest.until(controller, "Rope store", "Count the ropes");
        TableScreenView screen = Start.view(controller.get().getWindow().getDecorView(), TableScreenView.class);
        touch(controller, switchButton(controller, screen.headerBar2, "Nylon"));
        List<String> shown = Start.shown(controller);
        assertTrue(shown.toString(), Collections.frequency(shown, "Rope") == 1 && shown.contains("Kind of rope")
                && Collections.frequency(shown, "Metres") == 1 && shown.contains("On the reel"));
    }

    /** Form 3901's second table: a date (26), a time (27) and a date and time (25) column show their values. */
    @Test
    public void dateTimeAndStampColumnsShowTheirValues() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        CalendarScreenViewTest.until(controller, "Stocktaking", "Rope store");
        CalendarScreenViewTest.until(controller, "Rope store", "Count the ropes");
        List<String> shown = CalendarScreenViewTest.until(controller, "OK", "When the ropes were checked");
        assertTrue(shown.toString(), shown.toString().contains("[Sisal], [12/14/26], [6:30 AM], [12/14/26, 6:30 AM]"));
    }

    /** Form 4050: the columns stand in their colIndex order; the second row tapped opens its own form. */
    @Test
    public void columnsInColIndexOrderAndTheTappedRowsForm() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        CalendarScreenViewTest.until(controller, "Stocktaking", "Hook store");
        List<String> shown = CalendarScreenViewTest.until(controller, "Hook store", "Count the hooks");
        assertTrue(shown.toString(), shown.toString().contains("Hook, Count, Shelf, [Snap], [12], [A1], [Swivel], [7], [B2]"));
        TableScreenView screen = Start.view(controller.get().getWindow().getDecorView(), TableScreenView.class);
        touch(controller, switchButton(controller, screen.headerBar2, "Swivel"));
        shown = Start.shown(controller);
        assertTrue(shown.toString(), shown.contains("[Swivel]") && shown.contains("[B2]") && !shown.contains("[Eye]"));
    }

    /**
     * Form 4300: the editable table (36) shows a filter field per column, whose text keeps the matching
     * rows, none for no match; in the list (9) three letters typed one at a time stay in the focused field.
     */
    @Test
    public void filterFieldsOfTheTableAndTheList() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        CalendarScreenViewTest.until(controller, "Stocktaking", "Goods store");
        List<String> shown = CalendarScreenViewTest.until(controller, "Goods store", "Count the goods");
        assertTrue(shown.toString(), shown.toString().contains("[(Goods)], [(Pallet)], [(Zone)]"));
        TableScreenView screen = Start.view(controller.get().getWindow().getDecorView(), TableScreenView.class);
        touch(controller, Start.view(screen.bottomRow, EditText.class));
        shown = type(controller, "su");
        assertTrue(shown.toString(), shown.contains("[Supplements]") && shown.contains("[Sugar]") && !shown.contains("[Salt]"));
        shown = type(controller, "x");
        assertTrue(shown.toString(), !shown.contains("[North]") && !shown.contains("[South]"));

        CalendarScreenViewTest.until(controller, "OK", "The goods");
        TableScreenView2 list = Start.view(controller.get().getWindow().getDecorView(), TableScreenView2.class);
        EditText goods = Start.view(list.tableView.getSearchTableRow(), EditText.class);
        touch(controller, goods);
        for (String typed : new String[] {"s", "su", "sup"}) {
            shown = type(controller, typed);
            assertTrue(typed + ": " + shown, goods.isFocused() && shown.contains("[" + typed + "]") && shown.contains("[(Pallet)]"));
        }
        assertTrue(shown.toString(), shown.contains("Supplements") && !shown.contains("Sugar"));
    }

    /**
     * Form 4400: in the list (9) the check box column's filter field chooses All, Unchecked or
     * Checked, and Checked keeps the ticked rows; the button column has no header or filter field.
     */
    @Test
    public void checkBoxAndButtonColumnsOfTheList() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        CalendarScreenViewTest.until(controller, "Stocktaking", "Seal list");
        List<String> shown = CalendarScreenViewTest.until(controller, "Seal list", "The seals");
        assertTrue(shown.toString(), shown.toString().contains("[(Goods)], Goods, Sealed, Sugar, Salt, Soda") && !shown.contains("Open"));
        TableScreenView2 list = Start.view(controller.get().getWindow().getDecorView(), TableScreenView2.class);
        touch(controller, Start.view(list.tableView.getSearchTableRow(), SpinnerEditText.class));
        Start.tap(controller, "Checked");
        Start.wait(controller, 2000);
        shown = Start.shown(controller);
        assertTrue(shown.toString(), shown.contains("[Checked]") && shown.contains("Sugar") && shown.contains("Soda") && !shown.contains("Salt"));
    }

    /** Types into the focused field, as the start command's type: step does; a filter field sends one letter after 1.5 s. */
    static List<String> type(ActivityController<LauncherActivity> controller, String text) throws Exception {
        ((EditText) controller.get().getWindow().getDecorView().findFocus()).setText(text);
        Start.wait(controller, 2500);
        return Start.shown(controller);
    }

    /** Taps the row showing the text, as a finger does; its header's switch button then shows. */
    static View switchButton(ActivityController<LauncherActivity> controller, Object headerBar, String row) throws Exception {
        View button = ((HeaderBar) headerBar).getSwitchViewButton();
        touch(controller, Start.find(Start.top(controller.get()), row));
        assertTrue("no switch after a tap on " + row, button.isShown());
        return button;
    }

    static void touch(ActivityController<LauncherActivity> controller, View view) throws Exception {
        Start.touch(view);
        Start.wait(controller, 1500);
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
