package com.mirabex.mirabex.loading_sheet;

/**
 * Only PRODUCTS and COMPS drop columns in ValriVoAdapter.
 */
public enum DisplayMode {
    UNUSED,
    PRODUCTS,     // строка соответствует товарно-складской позиции
    COMPS,        // строка соответствует конкретному контрагенту
    PRODUCT_AND_COMPS
}
