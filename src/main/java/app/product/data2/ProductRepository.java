package app.product.data2;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Mobi_ComDirection;
import com.mirabex.al_classes.types.Mobi_ProductFilter;
import com.mirabex.al_classes.types.Mobi_ProductGroup;
import com.mirabex.al_classes.types.Mobi_ProductPriceLists;
import com.mirabex.al_classes.types.Mobi_ProductRestStock;
import com.mirabex.al_classes.types.Product;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.product.viewmodel.ProductSearchParams;
import androidx.paging.PagedList;

import io.reactivex.Single;

/**
 * Source of product catalog data. Results come back in three shapes: plain values, Single or
 * PagedList. Callers must handle each one.
 */
public interface ProductRepository {

    void setProducts(Collection<Product> products);

    void setProductGroups(Collection<Mobi_ProductGroup> productGroups);

    void setFilters(Collection<Mobi_ProductFilter> filters);

    void setDirections(Collection<Mobi_ComDirection> directions);

    Product getProduct(int productId);

    /**
     * Unlike getProduct and the getters, these loads return a Single rather than a ready list.
     */
    Single<List<Product>> loadProducts(int compId, int posIdent);

    PagedList<Product> loadProductWithFields(ProductSearchParams searchParams, ArrayList<MetaField> fields);

    Single<List<Product>> loadAllProducts();

    void clearCache();

    List<Mobi_ProductGroup> getProductGroups();

    List<Mobi_ProductFilter> getFilters();

    void setRestStocks(ArrayList<Mobi_ProductRestStock> restStocks);

    void setPriceLists(ArrayList<Mobi_ProductPriceLists> priceLists);


    ArrayList<Mobi_ProductFilter> getFiltersByGroup(int productGroupId);

    ArrayList<Integer> getFilterIds();

    ArrayList<Mobi_ProductFilter> getFilterPage(int page, int offsetStep);
}
