/*
 * Stand-in for the calendar fork's day-click callback (see CalendarView).
 */
package com.applandeo.materialcalendarview.listeners;

import app.calendar.util.CalendarEvent;

public interface OnDayClickListener {
    void onDayClick(CalendarEvent event);
}
