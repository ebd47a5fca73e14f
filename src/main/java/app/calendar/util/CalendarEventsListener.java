/*
 * Callback that hands over a whole list of CalendarEvent objects at once.
 */
package app.calendar.util;

import java.util.List;

public interface CalendarEventsListener {
    void onEventsReceived(List<CalendarEvent> events);
}
