/*
 * A single fixed int constant named as a resource ID.
 */
package app.calendar.util;

public final class SingleResIds {
    public static final int resId = 2130903045;
}
