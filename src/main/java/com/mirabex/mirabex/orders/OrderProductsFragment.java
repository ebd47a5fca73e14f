/*
 * Shows the order's products through an adapter owned by the host activity, with a search box in
 * the options menu and a filter dialog. The filter choices (group, filter ids and two zero-value
 * flags) live in default SharedPreferences. applyFilters pushes them into the adapter's filter,
 * tells the host whether any are active, and saves them. onResume reloads and reapplies them
 * together with the saved sort settings. Tapping a row opens a quantity editor only in edit mode
 * 0, tapping a row header opens the product card, and typed search text survives recreation
 * through the instance state.
 */
package com.mirabex.mirabex.orders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppLogger;

import com.mirabex.mirabex.AL;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.productCard.ProductCardActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;

public class OrderProductsFragment extends Fragment
        implements SearchView.OnQueryTextListener,
        ProductFilterDialogFragment.FilterListener {
    private static final String TAG = OrderProductsFragment.class.getSimpleName();

    public OrderProductsFragment() {
    }

    /**
     * Sends the criteria to the adapter's filter. In any edit mode other than 0, zero-quantity
     * lines are always shown, but hasFilters and the saved preferences use the caller's
     * showZeroQty, so the forced value is never stored. A group of -1 means no group, so -1 with
     * no ids and both flags false reports no active filters.
     */
    private void applyFilters(int groupId, int[] ids, boolean showZeroStock, boolean showZeroQty) {
        ((ProductsAdapter.ProductFilter) adapter.getFilter())
                .applyCriteria(groupId, ids, showZeroStock, holder.getEditMode() != 0 || showZeroQty);
        boolean hasFilters = (ids != null && ids.length > 0)
                || groupId != -1 || showZeroQty || showZeroStock;
        holder.setFiltersActive(hasFilters);
        saveFilters(groupId, ids,showZeroStock, showZeroQty);
    }

    /**
     * Returns null when nothing is stored or the stored text is empty. saveFilters always writes
     * an array, so a saved "[]" gives an empty int[] rather than null. Text that cannot be parsed
     * is reported through AL.LogErrorToServer instead of being thrown.
     */
    private int[] loadSavedFilters() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String serializedFilter = prefs.getString(getString(R.string.prefs_key_products_filters), null);
        int[] ids = null;

        if (!TextUtils.isEmpty(serializedFilter)) {
            try {
                JSONArray jArray = new JSONArray(serializedFilter);
                ids = new int[jArray.length()];
                for (int q = 0; q < jArray.length(); ++q) {
                    ids[q] = jArray.getInt(q);
                }
            } catch (JSONException e) {
                AL.LogErrorToServer(this.getClass().getSimpleName(), e.getMessage(), e);
            }
        }

        return ids;
    }

    private static final String EXTRA_PRODUCTS = "EXTRA_PRODUCTS";

    /**
     * The product string is kept in the fragment arguments under EXTRA_PRODUCTS.
     */
    public static OrderProductsFragment newInstance(String products) {
        Bundle args = new Bundle();
        OrderProductsFragment fragment = new OrderProductsFragment();
        args.putString(EXTRA_PRODUCTS, products);
        fragment.setArguments(args);
        return fragment;
    }

    private LinearLayout headerLayout;

    /**
     * Writes the ids as JSON array text (for example, ids 3 and 7 become "[3,7]"), together with
     * the group and both flags, in one editor. apply() updates the in-memory preferences at once
     * and writes to disk in the background, so the next read sees the new values.
     */
    private void saveFilters(int groupId, int[] filterIds, boolean zeroStock, boolean zeroQty) {
        JSONArray jArray = new JSONArray();
        if (filterIds != null) {
            for (int id : filterIds) {
                jArray.put(id);
            }
        }
        String serializedFilter = jArray.toString();

        PreferenceManager
                .getDefaultSharedPreferences(getContext())
                .edit()
                .putString(getString(R.string.prefs_key_products_filters), serializedFilter)
                .putInt(getString(R.string.prefs_key_products_group), groupId)
                .putBoolean(getString(R.string.prefs_key_products_show_zero), zeroQty)
                .putBoolean(getString(R.string.prefs_key_products_show_zero_stock), zeroStock)
                .apply();
    }

    private OrderProductsHolder holder;
    private ProductsAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Prefills the dialog with the saved selection and offers only the group and filter ids the
     * adapter reports. It is shown with the child fragment manager and reports back through
     * onFilterApplied or onAllProductsSelected.
     */
    private void showFilterDialog() {
        ProductFilterDialogFragment filtDialogFragment = new ProductFilterDialogFragment();
        Bundle bundle = new Bundle();

        int[] savedFilters = loadSavedFilters();
        if (savedFilters != null) {
            bundle.putIntArray("EXTRA_PROD_FILTERS", savedFilters);
        }

        int savedGroup = getSavedGroup();
        bundle.putInt("EXTRA_PROD_GROUP", savedGroup);

        ArrayList<Integer> groupIds = adapter.getProductGroupIds();
        ArrayList<Integer> filterIds = adapter.getProductFilterIds();
        AppLogger.log(TAG, Level.DEBUG, "Requested avail groups count: " + groupIds.size());
        AppLogger.log(TAG, Level.DEBUG, "Requested avail filters count: " + filterIds.size());
        bundle.putIntegerArrayList("EXTRA_AVAIL_GROUPS", groupIds);
        bundle.putIntegerArrayList("EXTRA_AVAIL_FILTERS", filterIds);
        bundle.putBoolean("EXTRA_SHOW_ZERO_QTY", getSavedShowZeroQty());
        bundle.putBoolean("EXTRA_SHOW_ZERO_STOCK", getSavedShowZeroStock());

        filtDialogFragment.setArguments(bundle);
        filtDialogFragment.setListener(this);
        filtDialogFragment.show(getChildFragmentManager(), "ProdsFilterFragment");
    }


    private SearchView searchView;
    private String savedFilter;

    /**
     * Both query callbacks return false so SearchView continues its default handling after the
     * adapter filter runs; before onCreateView the adapter is null and filtering is skipped.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (adapter != null) {
            adapter.getFilter().filter(query);
        }

        return false;
    }

    /**
     * The sort field and direction are loaded into the adapter's filter before applyFilters, so
     * the filtering it triggers uses them; applyFilters then saves the same filter values again.
     */
    public void refreshFilters() {
        int[] filterIds = loadSavedFilters();
        int groupId = getSavedGroup();
        boolean showZeroQty = getSavedShowZeroQty();
        boolean showZeroStock = getSavedShowZeroStock();
        ((ProductsAdapter.ProductFilter) adapter.getFilter()).sortField
                = PreferenceManager.getDefaultSharedPreferences(getContext()).
                getString("PREFS_ORDER_PRODUCTS_SORTING_FIELD", null);
        ((ProductsAdapter.ProductFilter) adapter.getFilter()).sortDescending
                = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("PREFS_ORDER_PRODUCTS_SORTING_DESC", false);
        applyFilters(groupId, filterIds, showZeroStock, showZeroQty);
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        if (adapter != null)
            adapter.getFilter().filter(newText);

        return false;
    }

    /**
     * Narrows the dialog's boxed long ids to ints, so a value outside int range would wrap. The
     * flags are passed by position: inStockOnly becomes showZeroStock and hideZero becomes
     * showZeroQty.
     */
    @Override
    public void onFilterApplied(long groupId, Long[] filterIds, boolean inStockOnly, boolean hideZero, int extra) {
        int[] ids = new int[filterIds.length];
        for (int i = 0; i < filterIds.length; ++i) {
            ids[i] = (int) (long) filterIds[i];
        }
        applyFilters((int) groupId, ids, inStockOnly, hideZero);
    }

    /**
     * If the host does not implement OrderProductsHolder, attaching throws at once.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OrderProductsHolder) {
            holder = (OrderProductsHolder) context;
        } else {
            throw new RuntimeException("Activity must implement OrderProductsHolder interface!");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the fragment's menu callbacks, including the search setup below, are
        // never invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_order_prods, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Collapsing the search box clears the text filter and forgets the saved query so it is
        // not restored later; returning true lets expand and collapse go ahead.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                if (adapter != null)
                    adapter.getFilter().filter("");
                savedFilter = null;
                return true;
            }
        });

        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.hint_prods_search));
        // Restores a query kept across recreation. The item is expanded first, and setQuery
        // without submit then fires onQueryTextChange, which reapplies the filter.
        if (!TextUtils.isEmpty(savedFilter)) {
            String query = savedFilter;
            searchItem.expandActionView();
            searchView.setQuery(query, false);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // Picks a layout by comparing the adapter's total width with the display width in dp. For
        // example, 1080 px at density 2.75 is about 392.7 dp, so a smaller totalWidth gets the
        // fill layout and a wider one gets the other. Resources.getSystem() gives whole-display
        // metrics, not this window's.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        adapter = holder.getProductsAdapter();
        if (adapter.totalWidth < width / Resources.getSystem().getDisplayMetrics().density) {
            view = inflater.inflate(R.layout.order_products_fragment_fill, container, false);
        } else {
            view = inflater.inflate(R.layout.order_products_fragment, container, false);
        }

        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Showing a dialog after the state is saved would make its fragment transaction
                // throw, so taps at that point are ignored.
                if (isStateSaved()) return;

                // edit mode 0 is the only editable one
                if (holder.getEditMode() != 0) {
                    Snackbar.make(recyclerView, getString(R.string.order_readonly), Snackbar.LENGTH_LONG).show();
                    return;
                }

                // The clicked view's tag carries its ProductViewHolder; a holder with no item
                // opens nothing.
                OrderProductsListItem item = ((ProductViewHolder) view.getTag()).getItem();

                if (item != null) {
                    ProductEditDialog productEditDialog =
                            ProductEditDialog.newInstance(holder.getOrderId(), holder.getPriceTypeId(), holder.getPaymentTermId(), item);
                    productEditDialog.show(getChildFragmentManager(), "EditQtyFragment");
                }
            }
        });

        adapter.setHeaderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isStateSaved()) return;

                OrderProductsListItem item = ((ProductViewHolder) view.getTag()).getItem();

                if (item != null) {
                    // The product card receives the product id, its five sale prices and its stock
                    // quantity.
                    Intent intent = new Intent(getContext(), ProductCardActivity.class);
                    intent.putExtra("EXTRA_PRODUCT_ID", item.Product_Id);
                    intent.putExtra("EXTRA_PRODUCT_PRICE", item.Price_Sale);
                    intent.putExtra("EXTRA_PRODUCT_PRICE2", item.Price_Sale2);
                    intent.putExtra("EXTRA_PRODUCT_PRICE3", item.Price_Sale3);
                    intent.putExtra("EXTRA_PRODUCT_PRICE4", item.Price_Sale4);
                    intent.putExtra("EXTRA_PRODUCT_PRICE5", item.Price_Sale5);
                    intent.putExtra("EXTRA_PRODUCT_STOCK_QTY", item.RestStock_Qty);
                    startActivity(intent);
                }
            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // As in the debts list, rows are anchored to the bottom of the list.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        headerLayout = view.findViewById(R.id.header_layout);
        // The adapter is handed the header container from whichever layout was inflated.
        adapter.setHeaderView(headerLayout);

        // Only the text is recovered here; onCreateOptionsMenu puts it into the search view.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_SAVED_FILTER)) {
            savedFilter = savedInstanceState.getString(EXTRA_SAVED_FILTER);
        } else {
            savedFilter = null;
        }

        return view;
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                showFilterDialog();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stored filters and sort settings are reapplied on every resume, so values saved while
        // this screen was away take effect when it returns.
        refreshFilters();
    }

    private static final String EXTRA_SAVED_FILTER = "EXTRA_SAVED_FILTER";

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty query is saved; otherwise the key is absent and onCreateView sets
        // savedFilter to null.
        if (searchView != null && !TextUtils.isEmpty(searchView.getQuery().toString())) {
            outState.putString(EXTRA_SAVED_FILTER, searchView.getQuery().toString());
        }
    }

    /**
     * Returns -1 when no group is saved, the same no-group value that applyFilters checks.
     */
    private int getSavedGroup() {
        return PreferenceManager
                .getDefaultSharedPreferences(getContext())
                .getInt(getString(R.string.prefs_key_products_group), -1);
    }


    private boolean getSavedShowZeroQty() {
        return PreferenceManager
                .getDefaultSharedPreferences(getContext())
                .getBoolean(getString(R.string.prefs_key_products_show_zero), false);
    }

    private boolean getSavedShowZeroStock() {
        return PreferenceManager
                .getDefaultSharedPreferences(getContext())
                .getBoolean(getString(R.string.prefs_key_products_show_zero_stock), false);
    }

    /**
     * Resets to no group, no ids and both flags off; applyFilters also saves this cleared state,
     * so it persists.
     */
    @Override
    public void onAllProductsSelected() {
        applyFilters(-1, null, false, false);
    }

}
