package calendar.screen;

import app.layout.style.Insets;
import app.layout.style.Orientation;

import com.common.data.model.calendar.events.day.layout.cells.CalendarEntry;

/**
 * An appointment of a calendar screen, with what the list and week views show of it.
 */
public interface Appointment extends CalendarEntry {

    /** The begin time as shown, null for an all-day appointment. */
    String getStartTime();

    String getEndTime();

    Orientation getTextStyle();

    /** The text alignment of the title. */
    byte getFontStyle();

    Insets getMargins();

    Insets getPadding();

    /** The length in hours, as the week view places short appointments. */
    double getStartFraction();
}
