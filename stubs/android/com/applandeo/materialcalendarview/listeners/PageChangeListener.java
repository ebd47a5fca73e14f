/*
 * Stand-in for the calendar fork's month-page callback (see CalendarView): gets the first day of
 * the month now shown.
 */
package com.applandeo.materialcalendarview.listeners;

import java.util.Calendar;

public interface PageChangeListener {
    void onChange(Calendar firstDayOfMonth);
}
