/*
 * Grid response holding delivery rows, a product list, tasks and extra-field data. getProduct
 * searches prod_rows by id, so that list must be filled before lookups return anything.
 */
package com.mirabex.al_classes.ui;

import android.os.Build;

import com.mirabex.al_classes.bases.GridResponse;
import com.mirabex.al_classes.types.Products;
import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.al_classes.types.Tasks;

import java.util.ArrayList;
import java.util.List;

public class ResponseDeliveryCompsUI extends GridResponse {
    public ArrayList<ResponseDeliveryComps> rows = new ArrayList<>();
    /**
     * Unlike rows and tasks this list starts null, which getProduct checks for.
     */
    public ArrayList<Products> prod_rows;
    public ArrayList<Tasks> tasks = new ArrayList<>();
    /**
     * Each inner list holds string arrays.
     */
    public List<List<String[]>> cf_rows; //Дополнительные поля

    /**
     * Returns the first product whose Product_Id matches, or null when nothing matches or
     * prod_rows is null or empty.
     */
    public Products getProduct(int Product_Id){
        if(prod_rows != null && prod_rows.size() > 0) {
            // Streams need API level 24 (N), so older devices take the loop below and return the
            // same first match.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return prod_rows.stream().filter(p -> p.Product_Id == Product_Id).findFirst().orElse(null);
            } else {
                // Код для старых версий
                for (Products p : prod_rows) {
                    if (p.Product_Id == Product_Id) return p;
                }
            }
        }
        return null;
    }

}
