/*
 * Callback the product list uses to report which product was picked.
 */
package com.mirabex.mirabex.productsList;

import com.mirabex.al_classes.types.Product;

interface ProductClickListener {

    void onProductSelected(Product product);
}
