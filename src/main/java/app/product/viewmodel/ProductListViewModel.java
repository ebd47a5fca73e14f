package app.product.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.u_2;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Product;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import app.product.data2.ProductRepositoryInterface;

import u0.f_2;

public class ProductListViewModel extends ViewModel {

    public ArrayList<MetaField> metaFields;
    private u_2<f_2<Product>> productsData = new u_2<>();
    private u_2<Boolean> filterActive = new u_2<>();
    private ProductRepositoryInterface productStore;
    private ProductSearchParams searchParams;
    private ArrayList<Integer> productIds;

    public ProductListViewModel() {
        super();
        filterActive.o(false);
        productStore = ALApp.getInstance().getComponentHolder().getProductRepository();
        // This list is read once here. getProductIds queries the store again on every call.
        productIds = productStore.getFilterIds();
        metaFields = new ArrayList<>(ORM.getMDMap("1601").values());
        Collections.sort(metaFields,MetaField.MFComparator);
        // An iterator is used so fields can be removed while walking the list. Removing inside a
        // for-each loop would throw ConcurrentModificationException.
        Iterator<MetaField> it = metaFields.iterator();
        while (it.hasNext()) {
            MetaField mf = it.next();
            if ((mf.hide & 4) == 4) {
                    /*field is hidden (flag 4)*/
                it.remove();
            }
        }
    }

    public void loadProducts(ProductSearchParams params) {
        this.searchParams = params;
        // A new paged list is built on every call, even when the params are unchanged.
        this.productsData.o(productStore.loadProductWithFields(params, metaFields));
        boolean filterActive = false;
        // With filterType -1, the filter is active only if at least one id is selected. Any other
        // filterType always counts as active.
        if (params.filterType == -1) {
            filterActive = (params.selectedIds != null && params.selectedIds.length > 0);
        } else {
            filterActive = true;
        }

        if (this.filterActive.e() != filterActive) {
            this.filterActive.o(filterActive);
        }
    }

    public LiveData<Boolean> getFilterActive() {
        return filterActive;
    }

    public ArrayList<Integer> getProductIds() {
        return productStore.getFilterIds();
    }

    public LiveData<f_2<Product>> getProductsData() {
        return productsData;
    }
}
