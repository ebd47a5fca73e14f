package app.currencyrefs;

import com.mirabex.al_classes.types.URefsCurrency;

import java.util.List;

/**
 * Access to the currency reference list (implemented by app.currency2.CurrencyRefsWrapper).
 */
public interface CurrencyRefGateway {
    void replaceAll(List<URefsCurrency> currencies);

    URefsCurrency getAt(int currencyId);

    List<URefsCurrency> getAll();
}
