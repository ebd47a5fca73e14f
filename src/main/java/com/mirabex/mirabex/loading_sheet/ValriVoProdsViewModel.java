/*
 * Keeps the loading-sheet list for one route, with one row per product (PRODUCTS) or one row per
 * point (COMPS). Rows are built by merging route comps, server loadings and locally saved items,
 * in that order, into a map. The result is filtered by passesFilter, sorted by ValriVoComparator
 * when a sort field is set, and posted to items. init must run before refresh, setNameFilter or
 * any edit, because it creates filter and sets allWarehouseName. Edits change the row objects in
 * place, save them through valriVoDao, enqueue ValriVoWorker with REPLACE and signal the view
 * through changedIndex or insertedIndex.
 */
package com.mirabex.mirabex.loading_sheet;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Product;
import com.mirabex.al_classes.types.Products;
import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.al_classes.types.ResponseDeliveryLoading;
import com.mirabex.al_classes.types.ResponseDeliveryProducts;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.deliveryproducts.DeliveryProduct;
import com.mirabex.mirabex.workers.queued.ValriVoWorker;

import app.common.AppLogger;
import app.product.data2.ProductRepository;
import deliveryqueue.DeliveryProductQueue;
import androidx.work.ExistingWorkPolicy;
import androidx.collection.ArraySet;
import app.valrivo.ValriVoDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Level;

public class ValriVoProdsViewModel extends ViewModel {
    /**
     * Picks which builder buildItems uses. It is set only on the first init call, together with
     * filter.
     */
    public DisplayMode mode;
    /**
     * True while the current list is non-empty. It is recomputed whenever items or insertedIndex
     * changes.
     */
    public MediatorLiveData<Boolean> hasItems = new MediatorLiveData<>();
    /**
     * Maps ProductGroup_Id to the filter ids seen in that group; key -1 holds the union over all
     * groups. Only buildProductItems clears and refills it, and registerFilters adds to it.
     */
    public HashMap<Integer, Set<Integer>> filtersByGroup = new HashMap<>();
    public ArrayList<Integer> filterIds;
    /**
     * Filled by buildCompItems with distinct non-empty warehouse names, and allWarehouseName is
     * always at index 0.
     */
    public ArrayList<String> warehouseNames = new ArrayList<>();

    /**
     * The localized "all" label. A selection whose warehouseName equals it is treated as having no
     * warehouse filter.
     */
    private String allWarehouseName;
    public boolean initialized = false;
    /**
     * The current selection. init creates it only once, so later init calls keep the user's
     * filters.
     */
    public ValriVoSelection filter;
    private MutableLiveData<List<ValriVoItem>> items = new MutableLiveData<>();
    private MutableLiveData<Boolean> filterActive = new MutableLiveData<>();
    public MutableLiveData<Integer> changedIndex = new MutableLiveData<>();
    public MutableLiveData<Integer> insertedIndex = new MutableLiveData<>();

    /**
     * When null, rows keep HashMap iteration order.
     */
    public String sortField;
    public boolean sortDescending;

    /**
     * Distinct ProductGroup_Id values from the last product build, counted before filtering.
     */
    private ArrayList<Integer> productGroupIds = new ArrayList<>();
    private ValriVoDao valriVoDao = ALApp.getInstance().getComponentHolder().getValriVoDao();
    private ProductRepository productDao = ALApp.getInstance().getComponentHolder().getProductRepository();
    /**
     * Fields scanned by matchesSearch. Each name must match a public field of ValriVoItem.
     */
    private ArrayList<MetaField> metaFields;

    /**
     * Builds one row per point (Pos_Ident) for the route in selection.routeId, taking only comps
     * with CompType_Id 0. Loadings and saved items for points that are not in the route are logged
     * and left out.
     */
    private List<ValriVoItem> buildCompItems(ValriVoSelection selection) {
        ALApp.getInstance().getComponentHolder().getDeliveryProductStore();

        List<ValriVoItem> res = new ArrayList<>();
        // Keyed by Pos_Ident, so if a second matching comp has the same point it replaces the
        // first one's row.
        HashMap<Integer, ValriVoItem> map = new HashMap<>();
        Set<String> warehouseNames = new ArraySet<>();

        if (ORM.route_comps != null
                && ORM.route_comps.rows != null)
            for (ResponseDeliveryComps rc : ORM.route_comps.rows) {
                if (rc.Route_Id == selection.routeId && rc.CompType_Id == 0) {
                    map.put(rc.Pos_Ident, new ValriVoItem(rc, null));

                    if (!TextUtils.isEmpty(rc.Warehouse_Name))
                        warehouseNames.add(rc.Warehouse_Name);
                }
            }

        this.warehouseNames = new ArrayList<>(warehouseNames);
        // Putting the "all" entry first makes it the default choice in a warehouse picker built
        // from this list.
        this.warehouseNames.add(0, allWarehouseName);

        // Server loadings are applied over the comp rows. A loading whose point has no row is
        // logged and dropped.
        if (ORM.loadings != null
                && ORM.loadings.rows != null)
            for (ResponseDeliveryLoading rl : ORM.loadings.rows) {
                if (rl.Route_Id == selection.routeId) {
                    if (map.containsKey(rl.Pos_Ident))
                        map.get(rl.Pos_Ident).replace(rl);
                    else
                        AppLogger.logError(getClass().getSimpleName(),
                                new Exception("Точка не из маршрута!!! Route_Id = " + rl.Route_Id + ", Pos_Ident = " + rl.Pos_Ident));
                }
            }

        // Locally saved items are applied last, so they win over server loadings for the same
        // point.
        if (valriVoDao != null)
            for (ValriVoItem nloadp : valriVoDao.getRouteItemsDetailed(selection.routeId)) {
                if (map.containsKey(nloadp.Pos_Ident)) {
                    map.get(nloadp.Pos_Ident).replace(nloadp);

                    ValriVoItem item = map.get(nloadp.Pos_Ident);
                    // If replace left the row without ProductFilters, the saved item's value is
                    // used when it has one.
                    if (TextUtils.isEmpty(item.ProductFilters) && !TextUtils.isEmpty(nloadp.ProductFilters))
                        item.ProductFilters = nloadp.ProductFilters;

                } else AppLogger.logError(getClass().getSimpleName(),
                        new Exception("Точка не из маршрута!!! Route_Id = " + nloadp.Route_Id + ", Pos_Ident = " + nloadp.Pos_Ident));
            }

        // Filtering runs only after all three sources are merged, so checks such as isLoaded see
        // final values. COMPS mode never touches filtersByGroup.
        for (ValriVoItem i : map.values()) {
            if (passesFilter(i, selection)) res.add(i);
        }

        return res;
    }

    /**
     * Builds one row per Product_Id. It totals quantities across the comps of the route in
     * selection.routeId, then overlays server loadings and then locally saved items. Later sources
     * replace earlier values.
     */
    private List<ValriVoItem> buildProductItems(ValriVoSelection selection) {
        DeliveryProductQueue productStore = ALApp.getInstance().getComponentHolder().getDeliveryProductStore();

        // Rebuilt on every product build. The -1 union is put back at the end.
        filtersByGroup.clear();

        List<ValriVoItem> res = new ArrayList<>();
        HashMap<Integer, ValriVoItem> map = new HashMap<>();

        if (ORM.route_comps != null
                && ORM.route_comps.rows != null
                && ORM.route_comps.prod_rows != null)
            for (ResponseDeliveryComps rc : ORM.route_comps.rows) {
                if (rc.Route_Id != selection.routeId) continue;
                // Local delivery products for this comp. They take the place of the server product
                // rows with the same Product_Id.
                List<DeliveryProduct> products = productStore.getProductsForRoute(rc.Route_Id, rc.Pos_Ident, rc.Comp_Id, false);

                if (rc.Product_List != null) {
                    for (ResponseDeliveryProducts rp : rc.Product_List) {
                        // rpu starts as the server row and becomes the first local DeliveryProduct
                        // with the same Product_Id, so local quantities override server ones.
                        ResponseDeliveryProducts rpu = rp;
                        for (DeliveryProduct rpo : products){
                            if (rpo.Product_Id==rp.Product_Id) {
                                rpu = rpo;
                                break;
                            }
                        }

                        // A product already seen on another comp of the route is folded into its
                        // existing row through add, so there is one row per Product_Id.
                        if (map.containsKey(rp.Product_Id))
                            map.get(rp.Product_Id).add(rpu, rc.Is_Visited);
                        else {
                            // A new row needs the product from the route's product list; if
                            // getProduct returns null, no row is made.
                            Products p = ORM.route_comps.getProduct(rp.Product_Id);
                            if (p != null) {
                                ValriVoItem item = new ValriVoItem(p, rpu, rc.Is_Visited);
                                map.put(rp.Product_Id, item);
                            }
                        }
                    }

                    // Local products that the server list of this comp lacks still get a row,
                    // built from productDao. This runs only when Product_List is non-null.
                    for (DeliveryProduct rpo: products){
                        if (map.containsKey(rpo.Product_Id)) continue;
                        Product p = productDao.getProduct(rpo.Product_Id);
                        ValriVoItem item = new ValriVoItem(p, rpo, rc.Is_Visited);
                        map.put(rpo.Product_Id, item);
                    }
                }
            }

        if (ORM.loadings != null
                && ORM.loadings.rows != null)
            for (ResponseDeliveryLoading rl : ORM.loadings.rows) {
                if (rl.Route_Id == selection.routeId) {
                    // A loading for a product not on the route becomes its own row marked
                    // notFromRoute, but only if productDao knows the product.
                    if (map.containsKey(rl.Product_Id))
                        map.get(rl.Product_Id).replace(rl);
                    else {
                        Log.d("Товар не из маршрута!!!", "Товар не из маршрута!!!");
                        Product p = productDao.getProduct(rl.Product_Id);
                        if (p != null) {
                            ValriVoItem item = new ValriVoItem(p, rl);
                            item.notFromRoute = true;
                            map.put(rl.Product_Id, item);
                        }
                    }
                }
            }

        if (valriVoDao != null)
            for (ValriVoItem nlp : valriVoDao.getRouteItems(selection.routeId)) {
                // Saved items for products not on the route are added only when already loaded.
                // The saved item itself becomes the row after syncWithProduct fills its product
                // data.
                if (map.containsKey(nlp.Product_Id)) map.get(nlp.Product_Id).replace(nlp);
                else if (nlp.isLoaded()) {
                    Log.d("Товар не из маршрута!!!", "Товар не из маршрута!!!");
                    Product p = productDao.getProduct(nlp.Product_Id);
                    if (p != null) {
                        nlp.syncWithProduct(p);
                        nlp.notFromRoute = true;
                        map.put(nlp.Product_Id, nlp);
                    }
                }
            }

        // Groups and filter ids are gathered from every merged row before filtering, so the filter
        // choices cover the whole route and not just the rows shown.
        Set<Integer> groups = new ArraySet<>();
        Set<Integer> filters = new ArraySet<>();

        for (ValriVoItem i : map.values()) {
            groups.add(i.ProductGroup_Id);
            if (!filtersByGroup.containsKey(i.ProductGroup_Id))
                filtersByGroup.put(i.ProductGroup_Id, new ArraySet<Integer>());

            Set<Integer> filtersOfThisGroup = filtersByGroup.get(i.ProductGroup_Id);

            if (!TextUtils.isEmpty(i.ProductFilters)) {
                // ProductFilters is a comma list. Bad tokens are logged and skipped, for example
                // "3,x,7" registers 3 and 7. Both parses fail on the same token, so nothing is
                // half-added.
                for (String fi : i.ProductFilters.split(","))
                    try {
                        filtersOfThisGroup.add(Integer.parseInt(fi));
                        filters.add(Integer.parseInt(fi));
                    } catch (NumberFormatException e) {
                        AppLogger.log(getClass().getSimpleName(), Level.DEBUG, e.getMessage());
                        AppLogger.log(getClass().getSimpleName(), Level.DEBUG, "Product_Id: " + i.Product_Id + ", Filters:" + i.ProductFilters);
                    }
            }

            if (passesFilter(i, selection)) res.add(i);
        }

        // The -1 key matches productGroupId == -1 in passesFilter, which means any group.
        filtersByGroup.put(-1, filters);
        filterIds = new ArrayList<>(filters);
        productGroupIds = new ArrayList<>(groups);
        return res;
    }

    private List<ValriVoItem> buildItems(ValriVoSelection selection, DisplayMode mode) {
        List<ValriVoItem> res = null;

        // Any mode other than PRODUCTS or COMPS leaves res null.
        switch (mode) {
            case PRODUCTS:
                res = buildProductItems(selection);
                break;
            case COMPS:
                res = buildCompItems(selection);
                break;
        }

        // Sorting runs on the already filtered list.
        if(sortField != null)
            Collections.sort(res, new ValriVoComparator(sortField, sortDescending));

        return res;
    }

    /**
     * Case-insensitive search over the metaFields values of the row, read by reflection. The first
     * field that matches ends the scan.
     */
    private boolean matchesSearch(ValriVoItem li, String search) {
        if (!TextUtils.isEmpty(search)) {
            String searchLowerCase = search.toLowerCase();
            // '*' in the search text acts as a wildcard
            boolean regex = searchLowerCase.contains("*");
            // Example: "ab*cd" is quoted to \Qab*cd\E, then becomes \Qab\E.*\Qcd\E. Wrapped in .*
            // on both sides, it matches "xxABzzCDyy". Other regex characters stay literal.
            searchLowerCase = regex ? Pattern.quote(searchLowerCase).replace("*", "\\E.*\\Q") : searchLowerCase;
            boolean found = false;
            for (MetaField mf : metaFields) {
                try {
                    // A field name that ValriVoItem lacks, or cannot access, prints a stack trace
                    // and is skipped.
                    Object value = ValriVoItem.class.getField(mf.name).get(li);
                    if (value != null)
                        found = regex
                                ? value.toString().toLowerCase().matches(".*" + searchLowerCase + ".*")
                                : value.toString().toLowerCase().contains(searchLowerCase);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                }
                // The break keeps a later non-matching field from resetting found to false.
                if (found) break;
            }

            return found;
        } else return true;
    }

    /**
     * Checks run in this order: loaded items hidden when selection.notLoadedOnly is set; warehouse;
     * product group, where -1 means any; filter ids, where the item needs at least one in common;
     * and text search last.
     */
    private boolean passesFilter(ValriVoItem li, ValriVoSelection selection) {
        if (selection.notLoadedOnly && li.isLoaded())
            return false;

        // When a specific warehouse is chosen, rows with an empty Warehouse_Name are hidden as
        // well.
        if (!TextUtils.isEmpty(selection.warehouseName)
                && !selection.warehouseName.equals(allWarehouseName)
                && (TextUtils.isEmpty(li.Warehouse_Name)
                || !li.Warehouse_Name.equals(selection.warehouseName)))
            return false;

        if (selection.productGroupId != -1 && li.ProductGroup_Id != selection.productGroupId)
            return false;

        // Example: a row with ProductFilters "2,5" and selected ids {5, 9} passes on 5. A row with
        // no ProductFilters fails as soon as any ids are selected.
        if (selection.productFilterIds != null && selection.productFilterIds.length > 0) {
            if (TextUtils.isEmpty(li.ProductFilters)) return false;
            String[] filterIndices = li.ProductFilters.split(",");
            boolean passesFilter = false;
            for (String fi : filterIndices) {
                int fiInt;
                try {
                    fiInt = Integer.parseInt(fi);
                } catch (NumberFormatException e) {
                    continue;
                }
                for (int filter : selection.productFilterIds)
                    if (fiInt == filter) {
                        passesFilter = true;
                        break;
                    }

                if (passesFilter) break;
            }
            if (!passesFilter) return false;
        }

        // Search runs last because it reads every meta field by reflection.
        return TextUtils.isEmpty(selection.searchText) || matchesSearch(li, selection.searchText);
    }

    /**
     * Adds the filter ids of a row added by hand to its group and to the -1 union, without a
     * rebuild. It reads the -1 set, which only buildProductItems puts, so a product build must
     * have run first.
     */
    private void registerFilters(ValriVoItem li) {
        if (!filtersByGroup.containsKey(li.ProductGroup_Id))
            filtersByGroup.put(li.ProductGroup_Id, new ArraySet<Integer>());

        Set<Integer> filters = filtersByGroup.get(-1);
        Set<Integer> filtersOfThisGroup = filtersByGroup.get(li.ProductGroup_Id);

        if (!TextUtils.isEmpty(li.ProductFilters)) {
            for (String fi : li.ProductFilters.split(","))
                try {
                    filtersOfThisGroup.add(Integer.parseInt(fi));
                    filters.add(Integer.parseInt(fi));
                } catch (NumberFormatException e) {
                    AppLogger.log(getClass().getSimpleName(), Level.DEBUG, e.getMessage());
                    AppLogger.log(getClass().getSimpleName(), Level.DEBUG, "Product_Id: " + li.Product_Id + ", Filters:" + li.ProductFilters);
                }
        }
    }

    public ValriVoProdsViewModel() {
        // Sorted by MFComparator, so search checks fields in that order. Fields with bit 4 of hide
        // set are removed: hide 6 (6 & 4 = 4) is dropped, hide 3 is kept.
        metaFields = new ArrayList<>(ORM.getMDMap("10108").values());
        Collections.sort(metaFields, MetaField.MFComparator);
        for (Iterator<MetaField> iterator = metaFields.iterator(); iterator.hasNext(); ){
            if ((iterator.next().hide & 4) == 4)
                iterator.remove();
        }

        hasItems.addSource(items, new Observer<List<ValriVoItem>>() {
            @Override
            public void onChanged(List<ValriVoItem> los) {
                hasItems.setValue(los != null && los.size() > 0);
            }
        });

        // addItem changes the list in place without setting items, so insertedIndex is a second
        // source that makes hasItems re-read the list.
        hasItems.addSource(insertedIndex, new Observer<Integer>() {
            @Override
            public void onChanged(Integer i) {
                hasItems.setValue(items.getValue() != null && items.getValue().size() > 0);
            }
        });
    }

    public void refresh(){
        // && binds tighter than ||, so the warehouse clause counts only when a warehouseName other than
        // "all" is set. Search text does not make the filter active.
        filterActive.setValue(filter.productGroupId!=-1 || filter.notLoadedOnly || (filter.productFilterIds != null && filter.productFilterIds.length > 0) || !TextUtils.isEmpty(filter.warehouseName) && !filter.warehouseName.equals(allWarehouseName));
        // The list is built on the calling thread and posted to the main thread. If posts come
        // quickly one after another, only the latest value is delivered.
        items.postValue(buildItems(filter, mode));
    }
    /**
     * Rebuilds with the new search text. filterActive is left as it is, since search text does not
     * count toward it.
     */
    public void setNameFilter(String name){
        filter.searchText = name;
        items.postValue(buildItems(filter, mode));
    }
    public void addItem(ValriVoItem i) {
        // Always saved as PRODUCTS, whatever the current mode. REPLACE swaps any pending worker
        // run for a new one, so many edits lead to one upload.
        valriVoDao.insertItem(DisplayMode.PRODUCTS, filter.routeId, i);
        ValriVoWorker.enqueue(ExistingWorkPolicy.REPLACE);

        // Appended at the end of the current list, regardless of sort order or filters, and its
        // position is then found by indexOf. items must already hold a list.
        items.getValue().add(i);
        registerFilters(i);
        int index = items.getValue().indexOf(i);
        insertedIndex.postValue(index);
    }

    public void setSort(String sortField, boolean sortDescending) {
        this.sortField = sortField;
        this.sortDescending = sortDescending;
        // Rebuilds the whole list so the new order is applied.
        items.postValue(buildItems(filter, mode));
    }

    public boolean isNotInList(int productId) {
        // Builds with a fresh selection that holds only the route id, so the user's current
        // filters and search cannot hide a product that is already on the sheet.
        List<ValriVoItem> items = buildItems(new ValriVoSelection(filter.routeId), mode);
        for (ValriVoItem i : items) {
            if (i.Product_Id == productId) return false;
        }

        return true;
    }

    public ValriVoItem newItemForProduct(int Product_Id) {
        Product p = productDao.getProduct(Product_Id);
        return new ValriVoItem(p);
    }

    /**
     * For each shown row whose loaded total is not above zero, copies planned quantities into any
     * load field that is zero, then recalculates and saves the row. Returns true if any shown row
     * has a planned total of zero.
     */
    public boolean fillLoadedQuantities() {
        boolean hasZeroItem = false;
        boolean changed = false;

        for (ValriVoItem i : items.getValue()) {
            // Checked before the skip below, so rows that are already loaded also count toward
            // hasZeroItem.
            double qty = i.Qty + i.QtyV + i.QtyW;
            if (qty == 0) {
                hasZeroItem = true;
            }

            double load_qty = i.Load_Qty + i.Load_QtyV + i.Load_QtyW;
            if (load_qty > 0)
                continue;


            // Example: Qty 4, QtyV 0, QtyW 0, all loads 0 gives Load_Qty 4 and a changed row. Any
            // load field equal to zero marks the row as changed.
            boolean itemChanged = false;
            if (i.Load_Qty == 0) {
                i.Load_Qty = i.Qty;
                itemChanged = true;
            }

            if (i.Load_QtyV == 0) {
                i.Load_QtyV = i.QtyV;
                itemChanged = true;
            }

            if (i.Load_QtyW == 0) {
                i.Load_QtyW = i.QtyW;
                itemChanged = true;
            }

            if (itemChanged) {
                i.recalcFields();
                valriVoDao.insertItem(mode, filter.routeId, i);
            } else continue;

            if (!changed) changed = true;
        }

        // The worker is enqueued once at the end, not once per row.
        if (changed) ValriVoWorker.enqueue(ExistingWorkPolicy.REPLACE);

        return hasZeroItem;
    }

    /**
     * Copies the dialog values into the existing row object, so the list keeps the same instance,
     * then posts the index and saves the row.
     */
    public void replaceItem(int index, ValriVoItem fromDialog) {
        ValriVoItem toReplace = items.getValue().get(index);
        toReplace.replace(fromDialog);
        changedIndex.postValue(index);
        valriVoDao.insertItem(mode, filter.routeId, toReplace);
        ValriVoWorker.enqueue(ExistingWorkPolicy.REPLACE);

        // When the edited row ends up not loaded, the first in-memory server loading that matches
        // on route, comp, point and product gets all three load quantities set to zero.
        if (!toReplace.isLoaded() && ORM.loadings != null && ORM.loadings.rows!=null)
            for (ResponseDeliveryLoading rl : ORM.loadings.rows) {
                if (rl.Route_Id == toReplace.Route_Id
                        && rl.Comp_Id == toReplace.Comp_Id
                        && rl.Pos_Ident == toReplace.Pos_Ident
                        && rl.Product_Id == toReplace.Product_Id) {
                    rl.Load_Qty = 0;
                    rl.Load_QtyV = 0;
                    rl.Load_QtyW = 0;
                    return;
                }
            }
    }

    /**
     * Turns each set in filtersByGroup, including the -1 union, into an int array. Array order
     * follows the set's iteration order.
     */
    public HashMap<Integer, int[]> getFilterIdsByGroup() {
        HashMap<Integer, int[]> res = new HashMap<>();
        for (int i : filtersByGroup.keySet()) {
            Set<Integer> filters = filtersByGroup.get(i);
            int[] findices = new int[filters.size()];
            int index = 0;
            Iterator<Integer> it = filters.iterator();
            while (it.hasNext()) {
                findices[index] = it.next();
                ++index;
            }
            res.put(i, findices);
        }

        return res;
    }

    /**
     * Sums fifteen quantity fields over the rows currently shown, so filters change the totals.
     * Null rows are skipped, and an empty or null list gives all zeros. Keys match the field
     * names.
     */
    public Map<String, Double> getTotals(){
        Map<String, Double> totals = new HashMap<>();

        double qty = 0,
                qtyV = 0,
                qtyW = 0,
                load_qty = 0,
                load_qtyV = 0,
                load_qtyW = 0,
                new_qty = 0,
                new_qtyV = 0,
                new_qtyW = 0,
                rem_qty = 0,
                rem_qtyV = 0,
                rem_qtyW = 0,
                reserve_qty = 0,
                reserve_qtyV = 0,
                reserve_qtyW = 0;

        if(items.getValue() != null)
            for(ValriVoItem li : items.getValue()){
                if(li == null) continue;
                qty += li.Qty;
                qtyV += li.QtyV;
                qtyW += li.QtyW;
                load_qty += li.Load_Qty;
                load_qtyV += li.Load_QtyV;
                load_qtyW += li.Load_QtyW;
                new_qty += li.New_Qty;
                new_qtyV += li.New_QtyV;
                new_qtyW += li.New_QtyW;
                rem_qty += li.Rem_Qty;
                rem_qtyV += li.Rem_QtyV;
                rem_qtyW += li.Rem_QtyW;
                reserve_qty += li.Reserve_Qty;
                reserve_qtyV += li.Reserve_QtyV;
                reserve_qtyW += li.Reserve_QtyW;
            }

        totals.put("Qty", qty);
        totals.put("QtyV", qtyV);
        totals.put("QtyW", qtyW);
        totals.put("Load_Qty", load_qty);
        totals.put("Load_QtyV", load_qtyV);
        totals.put("Load_QtyW", load_qtyW);
        totals.put("New_Qty", new_qty);
        totals.put("New_QtyV", new_qtyV);
        totals.put("New_QtyW", new_qtyW);
        totals.put("Rem_Qty", rem_qty);
        totals.put("Rem_QtyV", rem_qtyV);
        totals.put("Rem_QtyW", rem_qtyW);
        totals.put("Reserve_Qty", reserve_qty);
        totals.put("Reserve_QtyV", reserve_qtyV);
        totals.put("Reserve_QtyW", reserve_qtyW);

        return totals;
    }

    /**
     * filter and mode are kept from the first call, so a recreated screen keeps its selection. The
     * "all" label and the sort are reset on every call. No list is built here; refresh does that.
     */
    public void init(Context context, int routeId, DisplayMode mode, String sortField, boolean sortDescending) {
        if (this.filter == null) {
            this.filter = new ValriVoSelection(routeId);
            this.mode = mode;
        }

        this.allWarehouseName = context.getString(R.string.all);

        this.sortField = sortField;
        this.sortDescending = sortDescending;

        this.initialized = true;
    }

    public LiveData<Boolean> getFilterActive(){
        return filterActive;
    }

    /**
     * Returns the same list object the last product build created.
     */
    public ArrayList<Integer> getProductGroupIds() {
        return productGroupIds;
    }

    public LiveData<List<ValriVoItem>> getItems() {
        return items;
    }
}
