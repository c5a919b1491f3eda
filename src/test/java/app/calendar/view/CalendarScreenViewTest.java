package app.calendar.view;

import android.view.View;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.calendar.widget.DayCellView;
import app.session.ClientSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Form 600 from the launcher: the calendar question's month page, a day's appointments, the date
 * picker, the switch through the day and week pages, an event opened, and one created on a day out of the range.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarScreenViewTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    @Test
    public void showsTheMonthSwitchesOpensAndCreatesEvents() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        // All three pages and their switch, as the server's customization turns them on.
        ClientSettings settings = controller.get().session.managerFactory.pushProxy;
        settings.calendarScreenMonthViewEnabled = settings.calendarScreenDayViewEnabled = true;
        settings.calendarScreenWeekViewEnabled = settings.calendarScreenToggleButton = true;
        until(controller, "Planning", "Appointments");
        List<String> shown = until(controller, "Appointments", "December 2026");

        // A day of the month shows its appointments.
        CalendarScreenView screen = Start.view(controller.get().getWindow().getDecorView(), CalendarScreenView.class);
        day(screen, 15).performClick();
        Start.wait(controller, 500);
        shown = Start.shown(controller);
        assertTrue(shown.toString(), shown.contains("Site visit") && shown.contains("9:00 AM - 10:00 AM") && !shown.contains("Inventory day"));
        day(screen, 16).performClick();
        Start.wait(controller, 500);
        assertTrue(Start.shown(controller).contains("Inventory day"));

        // The month title opens the date picker.
        Start.tap(controller, "December 2026");
        assertTrue(Start.shown(controller).toString(), Start.shown(controller).toString().contains("Dec 16"));
        Start.tap(controller, "OK");
        assertTrue(Start.shown(controller).contains("December 2026"));

        // The switch turns the question to its next page: the day's time grid, then the week.
        calendar.screen.CalendarScreen model = (calendar.screen.CalendarScreen) screen.screenModel;
        // The view shows the model's page: each switch reloads the calendar on it.
        screen.onSwitchViewClick();
        Start.wait(controller, 1500);
        assertEquals(1, model.getViewType());
        assertTrue(screen.viewType == 1 && screen.weekView.isAttachedToWindow() && !screen.monthView.isAttachedToWindow());
        screen.onSwitchViewClick();
        Start.wait(controller, 1500);
        assertEquals(2, model.getViewType());
        assertTrue(screen.viewType == 2 && screen.dayView.isAttachedToWindow() && !screen.weekView.isAttachedToWindow());
        screen.onSwitchViewClick();
        Start.wait(controller, 1500);
        assertEquals(0, model.getViewType());
        assertTrue(screen.viewType == 0 && screen.monthView.isAttachedToWindow() && !screen.dayView.isAttachedToWindow());

        // An appointment opens once its answer is flagged (nothing in the tree sets the flag but a
        // script, which the stand-in runtime doesn't run): the first tap selects (focuses) it, the
        // second answers the question with it, which ends the form.
        for (synevel.state.Answer event : model.events) {
            event.setFlag(event.answerText.endsWith("¤Site visit"));
        }
        model.splitAnswers(model.answerTable.answers());
        screen.onRefresh();
        day(screen, 15).performClick();
        Start.wait(controller, 500);
        View visit = Start.find(Start.top(controller.get()), "Site visit");
        visit.requestFocus();
        Start.wait(controller, 500);
        assertTrue(Start.shown(controller).toString(), Start.shown(controller).contains("Site visit"));
        visit.performClick();
        shown = MediaForms.until(controller, "Appointments");
        assertTrue(shown.toString(), !shown.contains("December 2026"));
        until(controller, "Appointments", "December 2026");
        screen = Start.view(controller.get().getWindow().getDecorView(), CalendarScreenView.class);

        // A date picked out of the range (the calendar's is December) creates an appointment there: the create answer ends the form.
        screen.monthView.onDateSelected(new java.util.GregorianCalendar(2027, 0, 5).getTime());
        Start.wait(controller, 1500);
        assertTrue(Start.shown(controller).toString(), Start.shown(controller).contains("Appointments"));
    }

    @Test
    public void movesByHeaderKeysAndDayButtons() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        ClientSettings settings = controller.get().session.managerFactory.pushProxy;
        settings.calendarScreenMonthViewEnabled = settings.calendarScreenDayViewEnabled = true;
        settings.calendarScreenWeekViewEnabled = settings.calendarScreenToggleButton = true;
        until(controller, "Planning", "Appointments");
        until(controller, "Appointments", "December 2026");
        CalendarScreenView screen = Start.view(controller.get().getWindow().getDecorView(), CalendarScreenView.class);
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");

        // The day page's header: its previous button goes a day back.
        screen.weekView.selectionView.previousButton.performClick();
        assertEquals("2026-12-14", format.format(screen.weekView.getCurrentlySelectedDate()));

        // Up on the top row (December 1, a Tuesday) goes a week back, to November 24.
        app.calendar.widget.CalendarMonthView month = screen.monthView;
        month.startDate = month.endDate = month.minDate = month.maxDate = null;
        day(screen, 1).performClick();
        month.onKey(month.gridLayout, android.view.KeyEvent.KEYCODE_DPAD_UP, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_UP));
        assertEquals("2026-11-24", format.format(month.getCurrentlySelectedDate()));

        // The week page: a day out of the range is only reported, its button stays unselected.
        screen.onSwitchViewClick();
        screen.onSwitchViewClick();
        Start.wait(controller, 1500);
        screen.dayView.startDate = new java.util.GregorianCalendar(2027, 0, 1).getTime();
        View button = screen.dayView.weekButtonsRow.getChildAt(screen.dayView.weekButtonsRow.getChildAt(0).isSelected() ? 1 : 0);
        button.performClick();
        assertTrue(!button.isSelected());
    }

    @Test
    public void keepsOnePickerThroughARotation() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        until(controller, "Planning", "Appointments");
        until(controller, "Appointments", "December 2026");
        Start.tap(controller, "December 2026");
        // The activity keeps itself through a rotation: the picker stays open, and alone.
        android.content.res.Configuration config = new android.content.res.Configuration(controller.get().getResources().getConfiguration());
        config.orientation = config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                ? android.content.res.Configuration.ORIENTATION_PORTRAIT : android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        Start.wait(controller, 1500);
        int showing = 0;
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            showing += dialog.isShowing() ? 1 : 0;
        }
        assertEquals(1, showing);
        Start.tap(controller, "OK");
    }

    @Test
    public void restoresWithThePickerOpen() throws Exception {
        ActivityController<LauncherActivity> controller = Start.mainMenu();
        until(controller, "Planning", "Appointments");
        until(controller, "Appointments", "December 2026");
        Start.tap(controller, "December 2026");
        // The system keeps the state of the stopped activity, ends the process and later starts the
        // activity from that state (here beside the first, which then comes back).
        android.os.Bundle state = new android.os.Bundle();
        controller.pause().saveInstanceState(state).stop();
        ActivityController<LauncherActivity> restored = org.robolectric.Robolectric.buildActivity(LauncherActivity.class).create(state).start();
        Start.wait(restored, 1500);
        assertTrue(restored.get().getFragmentManager().getFragments().isEmpty());
        controller.restart().resume();
        Start.tap(controller, "OK");
    }

    static DayCellView day(CalendarScreenView screen, int day) {
        for (DayCellView cell : screen.monthView.dayCells) {
            if (cell.selectMode && screen.monthView.monthHelper.getDayAt(cell.row, cell.column) == day) {
                return cell;
            }
        }
        throw new AssertionError("no day " + day);
    }

    static List<String> until(ActivityController<LauncherActivity> controller, String tap, String expected) throws Exception {
        Start.find(Start.top(controller.get()), tap).performClick();
        List<String> shown = Start.shown(controller);
        for (int i = 0; i < 20 && !shown.contains(expected); i++) {
            Start.wait(controller, 500);
            shown = Start.shown(controller);
        }
        assertTrue(shown.toString(), shown.contains(expected));
        return shown;
    }
}
