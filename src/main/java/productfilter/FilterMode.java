package productfilter;

/**
 * Which product list the products filter screen filters: an order's products (zero quantity and
 * zero stock options) or the loading sheet's products (not loaded only option).
 */
public enum FilterMode {
    ORDER_PRODUCTS,
    LOADING_SHEET_PRODUCTS
}
