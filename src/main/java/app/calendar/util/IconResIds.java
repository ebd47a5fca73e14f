/*
 * Four fixed int constants named as icon resource IDs, written as raw numeric literals.
 */
package app.calendar.util;

public final class IconResIds {
    public static final int firstIconResId = 2131230811;
    public static final int secondIconResId = 2131230812;
    public static final int thirdIconResId = 2131230813;
    public static final int fourthIconResId = 2131230814;
}
