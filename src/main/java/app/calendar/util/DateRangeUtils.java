/*
 * Lists the calendar days strictly between two dates, and orders the pair first so either argument
 * may be the earlier one.
 */
package app.calendar.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class DateRangeUtils {
    private static ArrayList<Calendar> collectDaysBetween(Date from, Date to) {
        ArrayList<Calendar> datesInRange = new ArrayList<>();
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(from);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(to);
        // Adding the difference in zone and DST offsets stops a daylight-saving shift from
        // stretching or shrinking the span, so the truncating toDays call still counts whole local
        // days.
        long diffInMillis = endCal.getTimeInMillis() - startCal.getTimeInMillis()
                + (endCal.get(Calendar.ZONE_OFFSET) + endCal.get(Calendar.DST_OFFSET))
                - (startCal.get(Calendar.ZONE_OFFSET) + startCal.get(Calendar.DST_OFFSET));
        long daysBetween = TimeUnit.MILLISECONDS.toDays(diffInMillis);
        // Starting at 1 and stopping before daysBetween leaves out both endpoints: a span of 3
        // days gives two entries (start plus 1 and start plus 2), and a span under 2 days gives an
        // empty list.
        for (int i = 1; i < daysBetween; i++) {
            Calendar clone = (Calendar) startCal.clone();
            datesInRange.add(clone);
            clone.add(Calendar.DATE, i);
        }
        return datesInRange;
    }

    public static ArrayList<Calendar> getDatesBetween(Calendar from, Calendar to) {
        return to.before(from) ? collectDaysBetween(to.getTime(), from.getTime()) :
                collectDaysBetween(from.getTime(), to.getTime());
    }
}
