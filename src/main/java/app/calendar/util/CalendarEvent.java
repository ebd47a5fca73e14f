/*
 * Holds a calendar date with an optional Object tag, a count and an enabled flag for a single
 * calendar entry.
 */
package app.calendar.util;

import java.util.Calendar;

import app.calendar.helper.CalendarHelper;

public class CalendarEvent {
    private Calendar date;
    private Object tag;
    private int count;
    private boolean enabled;

    public CalendarEvent(Calendar date) {
        this.date = date;
    }

    /**
     * Unlike the one-argument constructor, this one passes the date to CalendarHelper.normalize
     * before storing it, and the int tag is boxed into the Object field.
     */
    public CalendarEvent(Calendar date, int tag) {
        CalendarHelper.normalize(date);
        this.date = date;
        this.tag = tag;
    }

    public Calendar getDate() {
        return date;
    }

    public Object getTag() {
        return tag;
    }

    public int getCount() {
        return count;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
