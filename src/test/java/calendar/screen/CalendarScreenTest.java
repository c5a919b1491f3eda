package calendar.screen;

import com.zenlaro.client.android.muve.street.app.LauncherActivity;
import com.zenlaro.client.android.muve.street.app.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dataaccess.DataAccessManager;
import app.session.SessionContext;
import survey.screen.ScreenData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The calendar question's date rules on form 600: its range (answer 69), the selected date and page (answer 70), the appointments kept. */
@RunWith(RobolectricTestRunner.class)
public class CalendarScreenTest {

    @Rule
    public final Start.Served sync = new Start.Served();

    @Test
    public void rangeSelectedDateAndAppointments() throws Exception {
        LauncherActivity activity = Start.mainMenu().get();
        SessionContext context = activity.session.managerFactory;
        DataAccessManager data = new DataAccessManager(context, 600, 600, 0, new byte[0][]);
        CalendarScreen calendar = (CalendarScreen) ScreenData.create(0, false, context, activity.settings, null, (short) 0, data, null);
        context.pushProxy.calendarScreenDayViewEnabled = context.pushProxy.calendarScreenWeekViewEnabled = true;
        context.pushProxy.calendarScreenMonthViewEnabled = true;

        // As synced: December 1 to 31, the month page on the 15th, two appointments in the range.
        assertEquals("2026-12-01", calendar.getMinDate());
        assertEquals("2026-12-31", calendar.getMaxDate());
        assertEquals("2026-12-15", calendar.getSelectedDate());
        assertEquals(0, calendar.getViewType());
        // the range, day and create answers are no appointments
        assertEquals(2, calendar.events.length);
        assertEquals(1, calendar.getEventIndex().getEventsFor(2026, 11, 15).length);
        assertTrue(calendar.getEventIndex().getEventsFor(2026, 11, 16)[0].isAllDay());

        // The selected date's suffix picks the page: D day, W week, M (or a year-month) month.
        assertEquals(1, split(calendar, "2026-12-20D").viewMode);
        assertEquals("2026-12-20", calendar.selectedDate);
        assertEquals(2, split(calendar, "2026-12-20W").viewMode);
        assertEquals(0, split(calendar, "2026-12M").viewMode);
        // A date out of the range moves to the range's begin (or to today, when today is in it).
        calendar.answerTable.findByType((byte) 69).text = "2020-01-02¤2020-01-31";
        assertEquals(0, split(calendar, "2020-01").viewMode);
        assertEquals("2020-01-02", calendar.selectedDate);
        assertEquals(0, calendar.getEventIndex().eventsByYear.size());

        // A range that ends before it begins is none: no bounds, every appointment is kept.
        calendar.answerTable.findByType((byte) 69).text = "2026-12-20¤2026-12-10";
        split(calendar, "2026-11-05");
        assertNull(calendar.getMinDate());
        assertEquals("2026-11-05", calendar.selectedDate);
        // A range of one day keeps only that day's appointments.
        calendar.answerTable.findByType((byte) 69).text = "2026-12-16¤2026-12-16";
        split(calendar, "2026-12-16");
        assertEquals(0, calendar.getEventIndex().getEventsFor(2026, 11, 15).length);
        assertEquals(1, calendar.getEventIndex().getEventsFor(2026, 11, 16).length);
    }

    static CalendarScreen split(CalendarScreen calendar, String selected) {
        calendar.answerTable.findByType((byte) 70).value = selected;
        calendar.splitAnswers(calendar.answerTable.answers());
        return calendar;
    }
}
