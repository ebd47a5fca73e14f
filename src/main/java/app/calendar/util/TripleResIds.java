/*
 * Three fixed int constants named as resource IDs, written as raw literals.
 */
package app.calendar.util;

public final class TripleResIds {
    public static final int firstResId = 2131099731;
    public static final int secondResId = 2131099734;
    public static final int thirdResId = 2131100262;
}
