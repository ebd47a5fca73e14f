/*
 * Stand-in for the month calendar widget that the app took from a modified fork of a calendar
 * library, which cannot be had here (see CalendarView): thrown when a date outside the allowed
 * range is set.
 */
package com.applandeo.materialcalendarview.exceptions;

public class OutOfDateRangeException extends Exception {
    public OutOfDateRangeException(String message) {
        super(message);
    }
}
