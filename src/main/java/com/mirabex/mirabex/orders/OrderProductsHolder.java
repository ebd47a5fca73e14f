/*
 * Host contract for OrderProductsFragment: ids for the product edit dialog, the shared products
 * adapter, the edit mode (only 0 allows edits) and an active-filters flag.
 */
package com.mirabex.mirabex.orders;

public interface OrderProductsHolder {
    int getOrderId();
    int getPriceTypeId();
    int getPaymentTermId();
    void addOrderProduct(int prodId, Double price, Double qty, Double discount, String name, String unit,
                         String textCode, Integer modVariantId);
    void setFiltersActive(boolean value);

    ProductsAdapter getProductsAdapter();
    int getEditMode();
}
