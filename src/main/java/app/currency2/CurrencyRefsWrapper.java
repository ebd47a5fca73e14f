/*
 * Adapts a CurrencyStore to the CurrencyRefGateway interface: each gateway call goes straight to
 * the store given at construction, with getAt mapped to getCurrency and getAll to getCurrencies,
 * and no other state is kept.
 */
package app.currency2;

import com.mirabex.al_classes.types.URefsCurrency;

import app.currency.CurrencyStore;
import app.currencyrefs.CurrencyRefGateway;

import java.util.List;

public class CurrencyRefsWrapper implements CurrencyRefGateway
{
  CurrencyStore delegate;

  public CurrencyRefsWrapper(CurrencyStore currencyRefsObject)
  {
    this.delegate = currencyRefsObject;
  }

  @Override
  public void replaceAll(List<URefsCurrency> bb)
  {
    delegate.replaceAll(bb);
  }

  @Override
  public URefsCurrency getAt(int idx)
  {
    return delegate.getCurrency(idx);
  }

  @Override
  public List<URefsCurrency> getAll()
  {
    return delegate.getCurrencies();
  }
}
