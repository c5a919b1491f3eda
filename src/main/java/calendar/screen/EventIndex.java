package calendar.screen;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The appointments of a calendar screen by day, keyed by year, month (0-based, as Calendar counts)
 * and day of month. It also lays out the timed appointments of a day in columns for the day and
 * week grids.
 */
public class EventIndex {

    /** Shortest time an appointment takes in the grid, so that short ones stay readable. */
    public static final long MIN_GRID_MILLIS = 30 * 60 * 1000L;

    public final HashMap<Integer, HashMap<Integer, HashMap<Integer, List<Appointment>>>> eventsByYear = new HashMap<>();

    public void add(AppointmentEntry appointment) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(appointment.entryDate);
        HashMap<Integer, HashMap<Integer, List<Appointment>>> months = eventsByYear.get(calendar.get(Calendar.YEAR));
        if (months == null) {
            months = new HashMap<>();
            eventsByYear.put(calendar.get(Calendar.YEAR), months);
        }
        HashMap<Integer, List<Appointment>> days = months.get(calendar.get(Calendar.MONTH));
        if (days == null) {
            days = new HashMap<>();
            months.put(calendar.get(Calendar.MONTH), days);
        }
        List<Appointment> list = days.get(calendar.get(Calendar.DAY_OF_MONTH));
        if (list == null) {
            list = new ArrayList<>();
            days.put(calendar.get(Calendar.DAY_OF_MONTH), list);
        }
        list.add(appointment);
        // All-day appointments first, then by begin, longer ones first.
        Collections.sort(list, new Comparator<Appointment>() {
            @Override
            public int compare(Appointment a, Appointment b) {
                if (a.isAllDay() != b.isAllDay()) {
                    return a.isAllDay() ? -1 : 1;
                }
                if (a.isAllDay()) {
                    return 0;
                }
                int byBegin = ((AppointmentEntry) a).begin.compareTo(((AppointmentEntry) b).begin);
                return byBegin != 0 ? byBegin : Double.compare(b.getDurationHours(), a.getDurationHours());
            }
        });
    }

    /** The appointments of a day in display order; empty when there are none. */
    public List<Appointment> getAppointments(int year, int month, int day) {
        HashMap<Integer, HashMap<Integer, List<Appointment>>> months = eventsByYear.get(year);
        HashMap<Integer, List<Appointment>> days = months == null ? null : months.get(month);
        List<Appointment> list = days == null ? null : days.get(day);
        return list == null ? new ArrayList<Appointment>() : list;
    }

    public List<Appointment> getAppointmentsForDay(int year, int month, int day) {
        return getAppointments(year, month, day);
    }

    public Appointment[] getEventsFor(int year, int month, int day) {
        List<Appointment> list = getAppointments(year, month, day);
        return list.toArray(new Appointment[list.size()]);
    }

    /**
     * The timed appointments of a day in columns: each goes into the first column where it overlaps
     * nothing, and then spans to the right over the columns that are free during its time.
     */
    public Appointment[][] getGrid(int year, int month, int day) {
        List<List<AppointmentEntry>> columns = new ArrayList<>();
        for (Appointment appointment : getAppointments(year, month, day)) {
            if (appointment.isAllDay()) {
                continue;
            }
            AppointmentEntry entry = (AppointmentEntry) appointment;
            List<AppointmentEntry> target = null;
            for (List<AppointmentEntry> column : columns) {
                if (!overlapsAny(entry, column)) {
                    target = column;
                    break;
                }
            }
            if (target == null) {
                target = new ArrayList<>();
                columns.add(target);
            }
            target.add(entry);
        }
        Appointment[][] grid = new Appointment[columns.size()][];
        for (int c = 0; c < columns.size(); c++) {
            List<AppointmentEntry> column = columns.get(c);
            for (AppointmentEntry entry : column) {
                int span = 1;
                while (c + span < columns.size() && !overlapsAny(entry, columns.get(c + span))) {
                    span++;
                }
                entry.columnSpan = span;
            }
            grid[c] = column.toArray(new Appointment[column.size()]);
        }
        return grid;
    }

    public static boolean overlapsAny(AppointmentEntry entry, List<AppointmentEntry> column) {
        for (AppointmentEntry other : column) {
            if (entry.begin.getTime() < gridEnd(other) && other.begin.getTime() < gridEnd(entry)) {
                return true;
            }
        }
        return false;
    }

    public static long gridEnd(AppointmentEntry entry) {
        return Math.max(entry.end.getTime(), entry.begin.getTime() + MIN_GRID_MILLIS);
    }
}
