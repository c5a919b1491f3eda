package com.common.data.model.calendar.events.day.layout.cells;

import app.layout.style.Orientation;

/**
 * One appointment as the day grid lays it out: its times, its title and colours, and how many grid
 * columns it spans.
 */
public interface CalendarEntry {

    int getId();

    String getTitle();

    int getColor();

    /** The title's text style: colour and size. */
    Orientation getFont();

    boolean isEnabled();

    boolean isAllDay();

    int getStartHour();

    int getStartMinute();

    int getEndHour();

    int getEndMinute();

    /** The length in hours. */
    double getDurationHours();

    /** Grid columns the entry covers, from its own column to the right; at least 1. */
    int getColumnSpan();
}
