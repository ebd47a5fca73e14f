/*
 * Groups the lookup lists for an order form in one BaseResponse: commercial directions, three sets
 * of order properties, order types with their values, and price lists, plus one formula id.
 */
package com.mirabex.al_classes.ui;

import com.mirabex.al_classes.bases.BaseResponse;
import com.mirabex.al_classes.types.Mobi_ComDirection;
import com.mirabex.al_classes.types.Mobi_OrderProperty;
import com.mirabex.al_classes.types.Mobi_OrderType;
import com.mirabex.al_classes.types.Mobi_OrderTypeValue;
import com.mirabex.al_classes.types.Mobi_PriceList;

import java.util.ArrayList;

public class Mobi_OrderParamsUI extends BaseResponse {
    public ArrayList<Mobi_ComDirection> ComDirections = new ArrayList<>();
    /**
     * OrderProperty1, OrderProperty2 and OrderProperty3 share one element type and are kept apart
     * only by which field holds them.
     */
    public ArrayList<Mobi_OrderProperty> OrderProperty1 = new ArrayList<>();
    public ArrayList<Mobi_OrderProperty> OrderProperty2 = new ArrayList<>();
    public ArrayList<Mobi_OrderProperty> OrderProperty3 = new ArrayList<>();
    public ArrayList<Mobi_OrderType> OrderTypes = new ArrayList<>();
    public ArrayList<Mobi_OrderTypeValue> OrderTypes_Values = new ArrayList<>();
    public ArrayList<Mobi_PriceList> PriceLists = new ArrayList<>();
    /**
     * A primitive, so it reads 0 when never set.
     */
    public int AutoOrderFormula_Id;
}
