/*
 * Aliases four view IDs from the app's generated R class, so other code can refer to them through
 * these constant names.
 */
package app.calendar.util;

import com.mirabex.mirabex.R;

public final class ValueResIds {
    public static final int firstValueResId = R.id.control_qty;
    public static final int secondValueResId = R.id.value_number;
    public static final int thirdValueResId = R.id.value_title;
    public static final int fourthValueResId = R.id.day_number;
}
