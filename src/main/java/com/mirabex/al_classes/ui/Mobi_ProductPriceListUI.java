/*
 * Grid response that extends GridResponse with a list of Mobi_ProductPriceLists rows.
 */
package com.mirabex.al_classes.ui;

import com.mirabex.al_classes.bases.GridResponse;
import com.mirabex.al_classes.types.Mobi_ProductPriceLists;

import java.util.List;

public class Mobi_ProductPriceListUI extends GridResponse {
    /**
     * Declared as List and left null until assigned.
     */
    public List<Mobi_ProductPriceLists> rows;
}
