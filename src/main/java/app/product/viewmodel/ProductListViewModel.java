/*
 * Holds the product list screen state. On creation it reads filter ids and metadata fields,
 * dropping fields marked hidden. loadProducts builds a new paged list from the repository with the
 * given params. It also recomputes whether a filter is in effect, and both results are exposed as
 * LiveData.
 */
package app.product.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Product;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import app.product.data2.ProductRepository;

import androidx.paging.PagedList;

public class ProductListViewModel extends ViewModel {

    public ArrayList<MetaField> metaFields;
    private MutableLiveData<PagedList<Product>> productsData = new MutableLiveData<>();
    private MutableLiveData<Boolean> filterActive = new MutableLiveData<>();
    private ProductRepository productStore;
    private ProductSearchParams searchParams;
    private ArrayList<Integer> productIds;

    public ProductListViewModel() {
        super();
        filterActive.setValue(false);
        // productIds is fetched once here, while getProductIds queries the repository again on
        // every call.
        productStore = ALApp.getInstance().getComponentHolder().getProductRepository();
        productIds = productStore.getFilterIds();
        // Metadata fields come from the ORM map under key "1601" and are sorted with
        // MetaField.MFComparator before hidden ones are removed.
        metaFields = new ArrayList<>(ORM.getMDMap("1601").values());
        Collections.sort(metaFields,MetaField.MFComparator);
        Iterator<MetaField> it = metaFields.iterator();
        while (it.hasNext()) {
            MetaField mf = it.next();
            // Bit 4 of hide marks a field as hidden: hide 5 (1|4) is removed, while hide 3 is
            // kept.
            if ((mf.hide & 4) == 4) {
                    /*field is hidden (flag 4)*/
                it.remove();
            }
        }
    }

    public void loadProducts(ProductSearchParams params) {
        this.searchParams = params;
        this.productsData.setValue(productStore.loadProductWithFields(params, metaFields));
        boolean filterActive = false;
        // With filterType -1 a filter counts as active only when selectedIds is non-null and
        // non-empty. Any other filterType always counts as active.
        if (params.filterType == -1) {
            filterActive = (params.selectedIds != null && params.selectedIds.length > 0);
        } else {
            filterActive = true;
        }

        // The constructor seeds false, so getValue is non-null when unboxed. setValue runs only on
        // a change, so observers are not notified again for the same state.
        if (this.filterActive.getValue() != filterActive) {
            this.filterActive.setValue(filterActive);
        }
    }

    public LiveData<Boolean> getFilterActive() {
        return filterActive;
    }

    public ArrayList<Integer> getProductIds() {
        return productStore.getFilterIds();
    }

    public LiveData<PagedList<Product>> getProductsData() {
        return productsData;
    }
}
