/*
 * Turns a products payload into Product objects. It first indexes the payload's groups by
 * ProductGroup_Id, then looks up each row's group name in that index. The output keeps the order
 * of data.rows.
 */
package app.common;

import android.util.SparseArray;

import com.mirabex.al_classes.types.Mobi_ProductGroup;
import com.mirabex.al_classes.types.Mobi_Products;
import com.mirabex.al_classes.types.Product;
import com.mirabex.al_classes.ui.Mobi_ProductsUI;

import java.util.ArrayList;
import java.util.List;

public class ProductMapper {
    public static List<Product> toProducts(Mobi_ProductsUI data) {
        SparseArray<Mobi_ProductGroup> groups = indexGroups(data.prodgroups);
        List<Product> prodList = new ArrayList<>(data.rows.size());
        for (Mobi_Products p : data.rows) {
            // If a row's ProductGroup_Id is absent from prodgroups, the lookup returns null, and
            // toProduct then throws NullPointerException when it reads the group name.
            prodList.add(toProduct(p, groups.get(p.ProductGroup_Id)));
        }
        return prodList;
    }

    private static SparseArray<Mobi_ProductGroup> indexGroups(List<Mobi_ProductGroup> groups) {
        SparseArray<Mobi_ProductGroup> groupIndex = new SparseArray<>();
        for (Mobi_ProductGroup pg : groups) {
            // If two groups share an id, the later one replaces the earlier.
            groupIndex.put(pg.ProductGroup_Id, pg);
        }
        return groupIndex;
    }

    private static Product toProduct(Mobi_Products prod, Mobi_ProductGroup group) {
        return new Product(prod.Product_Id,
                prod.Product_Name, prod.Ext_Code, prod.ExtStr_Code, prod.UM,
                prod.Price_Sale, prod.Price_Sale2, prod.Price_Sale3, prod.Price_Sale4, prod.Price_Sale5,
                prod.Package_Qty, prod.ProdUserField_1, prod.ProdUserField_2, prod.ProdUserField_3,
                prod.ProdUserField_4, prod.ProdUserField_5, prod.ProductGroup_Id, group.ProductGroup_Name,
                prod.ProductFilters, prod.ComDirections);
    }

}
