/*
 * Contract for a local currency list: bulk replacement, lookup by id, full listing.
 */
package app.currency;

import com.mirabex.al_classes.types.URefsCurrency;

import java.util.List;

public interface CurrencyStore {
    void replaceAll(List<URefsCurrency> currencies);
    URefsCurrency getCurrency(int currencyId);
    List<URefsCurrency> getCurrencies();
}
