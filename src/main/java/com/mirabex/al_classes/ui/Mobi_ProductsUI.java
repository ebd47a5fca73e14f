/*
 * Carries a product list in a BaseResponse, together with the supporting lists for it: filters,
 * commercial directions, groups, stock remainders and price lists.
 */
package com.mirabex.al_classes.ui;

import com.mirabex.al_classes.bases.BaseResponse;
import com.mirabex.al_classes.types.Mobi_ComDirection;
import com.mirabex.al_classes.types.Mobi_ProductFilter;
import com.mirabex.al_classes.types.Mobi_ProductGroup;
import com.mirabex.al_classes.types.Mobi_ProductPriceLists;
import com.mirabex.al_classes.types.Mobi_ProductRestStock;
import com.mirabex.al_classes.types.Mobi_Products;

import java.util.ArrayList;

public class Mobi_ProductsUI extends BaseResponse {
    /**
     * Each of the six lists starts empty, so they can be iterated without a null check unless
     * replaced.
     */
    public ArrayList<Mobi_Products> rows = new ArrayList<>();
    public ArrayList<Mobi_ProductFilter> prodfilters = new ArrayList<>();
    public ArrayList<Mobi_ComDirection> comdirections = new ArrayList<>();
    public ArrayList<Mobi_ProductGroup> prodgroups = new ArrayList<>();
    public ArrayList<Mobi_ProductRestStock> reststock = new ArrayList<>();
    /**
     * Same element type as the rows of Mobi_ProductPriceListUI.
     */
    public ArrayList<Mobi_ProductPriceLists> pricelists = new ArrayList<>();
}
