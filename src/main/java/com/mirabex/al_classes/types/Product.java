/*
 * Product model used through IdentifiedName. Its identity is defined by Product_Id alone, and two
 * helpers turn comma-separated filter and direction strings into sets. Equal ids make two products
 * equal and give them the same hash, so sets and maps keep one entry per id. The long constructor
 * fills every field except RestQty, which stays null until assigned.
 */
package com.mirabex.al_classes.types;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Product implements IdentifiedName {
    public int Product_Id;
    public String Product_Name;
    public long Ext_Code;
    public String ExtStr_Code;
    public String UM;
    public double Price_Sale;
    public double Price_Sale2;
    public double Price_Sale3;
    public double Price_Sale4;
    public double Price_Sale5;
    public double Package_Qty;
    public String ProdUserField_1;
    public String ProdUserField_2;
    public String ProdUserField_3;
    public String ProdUserField_4;
    public String ProdUserField_5;
    public String ProductFilters;
    public String ComDirections;
    public int ProductGroup_Id;
    public String ProductGroup_Name;

    /**
     * Boxed, so the value stays null until assigned; unboxing it while it is null throws
     * NullPointerException.
     */
    public Double RestQty;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass makes a subclass instance unequal to a Product with the same id.
        if (o == null || getClass() != o.getClass()) return false;

        Product product = (Product) o;

        if (Product_Id != product.Product_Id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return Product_Id;
    }

    /**
     * Splits on commas, trims each part and drops duplicates; for example, "3, 5,3" gives the set
     * {"3","5"}. A null string gives an empty set that cannot be modified.
     */
    public Collection<String> getComDirectionCollection() {
        if (ComDirections != null) {
            Set<String> comDirSet = new HashSet<>();
            String[] cd = ComDirections.split(",");
            for (String str : cd) {
                comDirSet.add(str.trim());
            }
            return comDirSet;
        } else
            return Collections.emptySet();
    }

    /**
     * Applies the same split, trim and de-duplication to ProductFilters; a null string also gives
     * an empty, unmodifiable set.
     */
    public Collection<String> getProductFilterCollection() {
        if (ProductFilters != null) {
            Set<String> prodFilSet = new HashSet<>();
            String[] pfa = ProductFilters.split(",");
            for (String str : pfa) {
                prodFilSet.add(str.trim());
            }
            return prodFilSet;
        } else
            return Collections.emptySet();
    }

    public Product() {
    }

    /**
     * Group id and name come before filters and directions in the argument list, and directions
     * come last, which differs from field order.
     */
    public Product(int product_Id, String product_Name, long ext_Code, String extStr_Code, String UM, double price_Sale,
                   double price_Sale2, double price_Sale3, double price_Sale4, double price_Sale5, double package_qty,
                   String ProdUserField_1, String ProdUserField_2, String ProdUserField_3, String ProdUserField_4, String ProdUserField_5,
                   int pgroup_id, String pgroup_name, String pfilters, String cdirections) {
        Product_Id = product_Id;
        Product_Name = product_Name;
        Ext_Code = ext_Code;
        ExtStr_Code = extStr_Code;
        this.UM = UM;
        Price_Sale = price_Sale;
        Price_Sale2 = price_Sale2;
        Price_Sale3 = price_Sale3;
        Price_Sale4 = price_Sale4;
        Price_Sale5 = price_Sale5;
        Package_Qty = package_qty;
        this.ProdUserField_1 = ProdUserField_1;
        this.ProdUserField_2 = ProdUserField_2;
        this.ProdUserField_3 = ProdUserField_3;
        this.ProdUserField_4 = ProdUserField_4;
        this.ProdUserField_5 = ProdUserField_5;
        this.ProductGroup_Id = pgroup_id;
        this.ProductGroup_Name = pgroup_name;
        ProductFilters = pfilters;
        ComDirections  = cdirections;
    }

    @Override
    public int getId() {
        return Product_Id;
    }

    @Override
    public String getName() {
        return Product_Name;
    }
}
