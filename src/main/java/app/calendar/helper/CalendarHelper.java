package app.calendar.helper;

import java.util.Calendar;

/**
 * Calendar day helpers.
 */
public class CalendarHelper {
    /**
     * Moves the calendar to the start (00:00:00.000) of its day, so that days compare equal.
     */
    public static void normalize(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
