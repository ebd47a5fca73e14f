package app.viewmodels;

import android.text.TextUtils;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * Converts the quantities of the quantity form between their numbers and the text of the fields.
 */
public class QuantityFormatter {

    /**
     * The text typed into the field as a number: empty text is 0, a comma counts as the decimal
     * point, and text that is no number keeps the previous value.
     */
    public static Double parse(TextView view, Double oldValue, String text) {
        if (TextUtils.isEmpty(text))
            return 0.0;
        try {
            return Double.parseDouble(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return oldValue;
        }
    }

    /**
     * The value as field text, without trailing zeros (3.0 gives "3", 2.50 gives "2.5"). When the
     * field already shows this value, its text is kept, so typing "2." is not rewritten.
     */
    public static String format(TextView view, double value, double oldValue) {
        if (view != null) {
            CharSequence current = view.getText();
            if (current != null && current.length() > 0) {
                Double shown = parse(view, null, current.toString());
                if (shown != null && shown == value)
                    return current.toString();
            }
        }
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
