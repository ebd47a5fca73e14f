/*
 * Contract that a host activity implements so order fragments can read the current order, its
 * amounts, status and edit state, reach shared adapters and product lookups, and push back changes
 * such as title, markup, discount or total. OrderDebtsFragment casts its context to this type in
 * onAttach and takes its list adapter from getDebtsAdapter.
 */
package com.mirabex.mirabex.orders;

import android.location.LocationListener;

import com.mirabex.al_classes.types.Mobi_ComDirection;
import com.mirabex.al_classes.types.Mobi_Comps;
import com.mirabex.al_classes.types.Mobi_OrderProperty;

import app.orders.DebtsAdapter;
import java.util.Collection;
import java.util.List;

public interface OrderHolder {
    int getOrderStatus();

    float getCommission();

    OrderData getOrder();

    DebtsAdapter getDebtsAdapter();

    void setEditListener(EditOrderActivity.OrderChangeListener editListener);

    void setTitle(String title);

    void setMarkup(double markup);

    boolean isEditable();

    int getEditMode();
    void loadProducts(int companyId, boolean isReturn, int priceTypeId);

    void setSelectedGroup(int groupId);

    void setSelectedFilter(int filterId);

    void setSelectedGroupAndFilter(int groupId, int filterId);

    void addProductLine(String name, int tag, int group, boolean negative, boolean single);

    void setDiscountValue(double discountValue);

    void setSearchText(String text);

    void setTotalValue(double value);

    void addLocationListener(LocationListener locationListener);

    List<Mobi_ComDirection> getDirections();

    List<Mobi_OrderProperty> getOrderProperties(int companyId);

    Collection<? extends PriceList> getProductsFor(int selectedGroupIndex, int selectedFilter);

    OrderAmounts getOrderAmounts();

    boolean isReadOnly();

    void setCompany(Mobi_Comps company);
}
