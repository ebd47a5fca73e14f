/*
 * Grid response holding a Product list that is reached only through getProducts and setProducts.
 */
package com.mirabex.al_classes.ui;

import com.mirabex.al_classes.bases.GridResponse;
import com.mirabex.al_classes.types.Product;

import java.util.ArrayList;
import java.util.List;

public class ResponseProductsUI extends GridResponse {
    private List<Product> rows = new ArrayList<>();

    // Геттер и сеттер для products
    public List<Product> getProducts() {
        // Hands back the stored list itself, so changes the caller makes show up here.
        return rows;
    }

    public void setProducts(List<Product> rows) {
        // Stores the given reference as is, null included.
        this.rows = rows;
    }
}
