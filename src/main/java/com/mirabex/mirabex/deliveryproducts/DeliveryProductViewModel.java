/*
 * Holds the products of one route position for the UI. loadComps selects the comp for a position;
 * reload merges its server products with entries saved in the local delivery queue, and publishes
 * the full list and per-group totals. A DeliveryProductFilter reads the full list through
 * getProducts and replaces productsLive's value with the filtered subset through showResults.
 * saveAll writes unissued products to the queue, reloads and schedules the sync worker.
 */
package com.mirabex.mirabex.deliveryproducts;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.mirabex.al_classes.types.Product;
import com.mirabex.al_classes.types.Products;
import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.al_classes.types.ResponseDeliveryProducts;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.workers.queued.DeliveryProductsWorker;
import app.product.data2.ProductRepository;
import app.common.AppLogger;
import deliveryqueue.DeliveryProductQueue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeliveryProductViewModel extends ViewModel implements DeliveryProductFilter.FilterCallback {

    public static final String TAG = "f";

    private DeliveryProductFilter filter;
    /**
     * Null until loadComps finds a comp with the requested position; reload, createProduct and
     * saveAll dereference it.
     */
    public ResponseDeliveryComps routeComps;
    /**
     * Holds the list being shown, which after filtering is the filtered subset. products holds the
     * full merged list that the filter searches.
     */
    public MutableLiveData<List<DeliveryProduct>> productsLive;
    public MutableLiveData<List<ProductGroupTotals>> groupsLive;
    public MutableLiveData<Boolean> filterActive;
    public List<DeliveryProduct> products;
    private MutableLiveData<DeliveryProduct> productLive;

    @Override
    public void showResults(List<DeliveryProduct> values) {
        if (productsLive != null)
            productsLive.setValue(values);
    }

    public DeliveryProductViewModel() {
        super();
        filterActive = new MutableLiveData<>();
        filterActive.setValue(false);
        productLive = new MutableLiveData<>();
    }

    /**
     * Sorts the given list in place by group id, then cuts it into runs of equal ids. Ids [2, 1,
     * 2] sort to [1, 2, 2] and give totals for group 1, then group 2. An empty list gives no
     * groups.
     */
    private List<ProductGroupTotals> groupProducts(List<DeliveryProduct> products) {
        List<ProductGroupTotals> groups = new ArrayList<>();
        Collections.sort(products, new Comparator<DeliveryProduct>() {
            @Override
            public int compare(DeliveryProduct p1, DeliveryProduct p2) {
                return Integer.compare(p1.ProductGroup_Id, p2.ProductGroup_Id);
            }
        });
        int lastGroupId = -1;
        ProductGroupTotals totals = null;
        for (DeliveryProduct product : products) {
            if (product.ProductGroup_Id != lastGroupId) {
                if (totals != null)
                    groups.add(totals);
                lastGroupId = product.ProductGroup_Id;
                totals = new ProductGroupTotals(lastGroupId, product.ProductGroup_Name);
            }
            totals.add(product);
        }
        // The last run is never added inside the loop, so it is added here.
        if (totals != null) {
            if (!groups.contains(totals))
                groups.add(totals);
        }

        return groups;
    }

    /**
     * Requires reload to have set products. It scans the full list, not the filtered one.
     */
    public boolean isNewProduct(int productId) {
        for (DeliveryProduct product : products) {
            if (product.Product_Id == productId)
                return false;
        }
        return true;
    }

    /**
     * Reads the current productsLive value, so with an active filter only shown products are
     * checked.
     */
    public boolean hasUnissued() {
        for (DeliveryProduct product : productsLive.getValue()) {
            if (!product.Is_Issued)
                return true;
        }
        return false;
    }

    public DeliveryProduct createProduct(int productId) {
        Product product = ALApp.getInstance().getComponentHolder().getProductRepository().getProduct(productId);
        return new DeliveryProduct(routeComps.Route_Id, routeComps.Pos_Ident,
                routeComps.Comp_Id, null, product);
    }

    public ArrayList<Integer> getGroupIds() {
        // The set removes duplicate group ids.
        Set<Integer> groups = new androidx.collection.ArraySet<>();
        for (DeliveryProduct product : products) {
            groups.add(product.ProductGroup_Id);
        }
        return new ArrayList<>(groups);
    }

    public void loadComps(int posIdent) {
        // Does nothing when the same position is already loaded.
        if (routeComps == null || routeComps.Pos_Ident != posIdent) {
            // A new filter drops any earlier query and criteria.
            filter = new DeliveryProductFilter(new ArrayList<>(ORM.getMDMap("10105").values()));
            filter.setCallback(this);

            // Cleared before the search, so an unknown position leaves routeComps null and skips
            // reload.
            routeComps = null;
            if (ORM.getCurrentRouteComps() != null && ORM.getCurrentRouteComps().rows != null)
                for (ResponseDeliveryComps comp : ORM.getCurrentRouteComps().rows) {
                    if (comp.Pos_Ident == posIdent) {
                        routeComps = comp;
                        break;
                    }
                }
            if (routeComps != null)
                reload();
        }
    }

    public void saveAll() {
        DeliveryProductQueue store = ALApp.getInstance().getComponentHolder().getDeliveryProductStore();
        // Only products in the current productsLive value are queued, each with the "merge" mode.
        for (DeliveryProduct product : productsLive.getValue()) {
            if (!product.Is_Issued)
                store.insert(routeComps.Route_Id, routeComps.Comp_Id, routeComps.Pos_Ident,
                        product.Product_Id, product.Product_Name,
                        product.Ext_Code, product.ExtStr_Code,
                        product.Qty, product.New_Qty,
                        product.QtyV, product.New_QtyV,
                        product.QtyW, product.New_QtyW,
                        true, "merge");
        }
        // Reload runs after the inserts so the merged list reads the values just stored; the
        // worker is enqueued last.
        reload();
        DeliveryProductsWorker.enqueueReplace();
    }

    /**
     * Server values come from routeComps.Product_List and are then overridden by queued entries
     * with the same Product_Id. A queued product the server does not list is synced with
     * repository data and added. Keys are product ids, so a repeated id keeps the last value.
     */
    public void reload() {
        if (productsLive == null)
            productsLive = new MutableLiveData<>();
        if (groupsLive == null)
            groupsLive = new MutableLiveData<>();
        ProductRepository repo = ALApp.getInstance().getComponentHolder().getProductRepository();
        DeliveryProductQueue dStore = ALApp.getInstance().getComponentHolder().getDeliveryProductStore();
        Map<Integer, DeliveryProduct> productMap = new HashMap<>();
        for (ResponseDeliveryProducts data : routeComps.Product_List) {
            try {
                // Without product rows for the route, no server products are added and only queued
                // ones appear.
                if (ORM.getCurrentRouteComps() != null && ORM.getCurrentRouteComps().prod_rows != null) {
                    Products prod = ORM.getCurrentRouteComps().getProduct(data.Product_Id);
                    DeliveryProduct product = new DeliveryProduct(routeComps.Route_Id, routeComps.Pos_Ident,
                            routeComps.Comp_Id, prod, data.Price_Sale,
                            data.Qty, data.New_Qty, data.QtyV, data.New_QtyV,
                            data.QtyW, data.New_QtyW, data.Is_Issued,
                            "merge");
                    productMap.put(data.Product_Id, product);
                }
            } catch (Exception e) {
                // A product that fails to build is logged and skipped, so the rest still load.
                AppLogger.logError(TAG, e);
            }
        }
        Collection<DeliveryProduct> stored = dStore.getProductsForRoute(routeComps.Route_Id, routeComps.Pos_Ident, routeComps.Comp_Id, false);
        for (DeliveryProduct product : stored) {
            if (productMap.containsKey(product.Product_Id)) {
                DeliveryProduct p = productMap.get(product.Product_Id);
                p.replace(product);
            } else {
                product.syncProduct(repo.getProduct(product.Product_Id));
                productMap.put(product.Product_Id, product);
            }
        }
        products = new ArrayList<>(productMap.values());
        // A copy is published so that groupProducts, which sorts in place, does not reorder
        // products.
        productsLive.setValue(new ArrayList<>(products));
        groupsLive.setValue(groupProducts(productsLive.getValue()));

        // The filter reapplies the last query, and its results replace the full list just
        // published.
        if (filter != null)
            filter.refilter();
    }


    /**
     * query must be non-null because toString is called on it. filterActive becomes true for
     * non-empty text, a group other than -1, or any non-null filterIds array, even an empty one.
     */
    public void applyFilter(CharSequence query, int[] filterIds, int groupId) {
        if (filter == null) {
            filter = new DeliveryProductFilter(new ArrayList<>(ORM.getMDMap("10105").values()));
            filter.setCallback(this);
        }
        if (filter != null)
            filter.search(query.toString(), groupId, filterIds, false);
        filterActive.postValue(!TextUtils.isEmpty(query) || groupId != -1 || filterIds != null);
    }

    @Override
    public List<DeliveryProduct> getProducts() {
        return products;
    }

    public void updateProduct(DeliveryProduct product) {
        // postValue allows calls from any thread; observers get the value on the main thread.
        productLive.postValue(product);
    }

    public MutableLiveData<DeliveryProduct> getProductLive() {
        return productLive;
    }
}
