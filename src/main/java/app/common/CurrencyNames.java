/*
 * Maps a currency code to its localized short label from the string resources. Codes other than
 * the five listed are returned unchanged.
 */
package app.common;

import android.content.Context;

import com.mirabex.mirabex.R;

public class CurrencyNames {
    public static String getCurrencyLabel(Context context, String currTag) {
        int id;
        // A null currTag throws NullPointerException here, because switching on a null String
        // does.
        switch (currTag) {
            case "EUR":
                id = R.string.currency_short_EUR;
                break;
            case "RUB":
                id = R.string.currency_short_RUB;
                break;
            case "UAH":
                id = R.string.currency_short_UAH;
                break;
            case "USD":
                id = R.string.currency_short_USD;
                break;
            case "BYN":
                id = R.string.currency_short_BYN;
                break;
            default:
                // Zero marks that no mapping exists.
                id = 0;
                break;
        }
        if (id != 0) {
            return context.getString(id);
        } else {
            return currTag;
        }
    }
}
