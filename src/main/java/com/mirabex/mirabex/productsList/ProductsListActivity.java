/*
 * Shows a paged list of products from ProductListViewModel and lets the user narrow it by search
 * text and by a group and filter ids chosen in ProductFilterDialogFragment. The current criteria
 * live in one ProductSearchParams, filterState, which the search, search-clear and filter
 * callbacks change before calling loadProducts again. The group and filter ids are kept in default
 * SharedPreferences, so the next launch starts from the last choice; the search text is not
 * stored. Tapping a product finishes with RESULT_OK and its id, and home finishes with
 * RESULT_CANCELED.
 */
package com.mirabex.mirabex.productsList;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.types.Product;
import com.mirabex.mirabex.AL;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.baseActivity.BaseActivity;
import com.mirabex.mirabex.orders.ProductFilterDialogFragment;

import app.product.viewmodel.ProductListViewModel;
import app.product.viewmodel.ProductSearchParams;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import androidx.paging.PagedList;

public class ProductsListActivity extends BaseActivity
        implements
        ProductClickListener,
        SearchView.OnQueryTextListener,
        ProductFilterDialogFragment.FilterListener
{
    private final String TAG = ProductsListActivity.class.getSimpleName();

    private ProductsListAdapter adapter;
    ProductListViewModel viewModel;

    private TextView noDataView;
    private RecyclerView recyclerView;

    /**
     * Replaced in onCreate by buildFilterState and changed in place after that.
     */
    private ProductSearchParams filterState = new ProductSearchParams();

    /**
     * filterType holds the group id; -1 with null ids means all products. query is left untouched,
     * so an active search still applies. Saving after loading keeps the preferences in step for
     * the next dialog and the next launch.
     */
    private void applyFilters(int groupId, int[] prodFilters) {
        filterState.filterType = groupId;
        filterState.selectedIds = prodFilters;
        viewModel.loadProducts(filterState);
        saveFilters(filterState);
    }

    private int[] loadSavedFilters() {
        // Reads the JSON array written by saveFilters; for example, "[3,8]" gives {3, 8}. Returns
        // null when nothing is saved or the string is empty. On a JSON error the error is logged
        // to the server and the partial result is returned: null if the array itself did not
        // parse, or a partly filled array with zeros in the remaining slots if one element failed.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String filterJson = defaultPrefs.getString(getString(R.string.prefs_key_products_list_filters),
                null);
        int[] filterIds = null;
        if (!TextUtils.isEmpty(filterJson)) {
            try {
                JSONArray array = new JSONArray(filterJson);
                filterIds = new int[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    int id = array.getInt(i);
                    filterIds[i] = id;
                }
            } catch (JSONException e) {
                AL.LogErrorToServer(getClass().getSimpleName(), e.getMessage(), e);
            }

        }
        return filterIds;
    }

    /**
     * query stays null, so the first load after startup ignores search text.
     */
    private ProductSearchParams buildFilterState() {
        ProductSearchParams result = new ProductSearchParams();
        result.selectedIds = loadSavedFilters();
        result.filterType = loadSavedGroupId();
        return result;
    }

    private void saveFilters(ProductSearchParams filterState) {
        // Null ids are stored as "[]", which loadSavedFilters reads back as an empty array rather
        // than null. The group -1 of the all products choice is stored as is.
        final JSONArray array = new JSONArray();
        if (filterState.selectedIds != null) {
            for (int prodId : filterState.selectedIds) {
                array.put(prodId);
            }
        }
        String filterJson = array.toString();
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit()
                .putString(getString(R.string.prefs_key_products_list_filters), filterJson)
                .putInt(getString(R.string.prefs_key_products_list_group), filterState.filterType)
                .apply();

    }

    /**
     * Both zero stock toggles are switched off in the dialog, and its starting ids and group come
     * from the preferences. The view model's product id list is passed under EXTRA_AVAIL_GROUPS.
     * The user's choice comes back through onFilterApplied or onAllProductsSelected, because this
     * activity is the listener.
     */
    private void showFilterDialog(ProductSearchParams filterState) {
        ProductFilterDialogFragment dialog = new ProductFilterDialogFragment();
        boolean hideZeroStockButtons = true;
        dialog.setShowZeroQtyEnabled(!hideZeroStockButtons);
        dialog.setHideZeroStockEnabled(!hideZeroStockButtons);
        Bundle args = new Bundle();
        int[] filtersId = loadSavedFilters();
        if (filtersId != null)
            args.putIntArray("EXTRA_PROD_FILTERS", filtersId);
        int groupId = loadSavedGroupId();
        args.putInt("EXTRA_PROD_GROUP", groupId);
        ArrayList<Integer> productIds = viewModel.getProductIds();
        args.putIntegerArrayList("EXTRA_AVAIL_GROUPS", productIds);
        dialog.setArguments(args);
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), "ProdsFilterFragment");
    }

    private int loadSavedGroupId() {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // -1 when no group has been saved.
        int filtersGroupId = defaultPrefs.getInt(getString(R.string.prefs_key_products_list_group), -1);
        return filtersGroupId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so that the inflated layout uses this theme.
        setTheme(R.style.Ant);
        setContentView(R.layout.activity_products_list);
        final Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_home);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        toolbar.setTitle(R.string.title_products_list);
        viewModel = ViewModelProviders.of(this).get(ProductListViewModel.class);
        // The activity itself is the click listener, so taps arrive in onProductSelected.
        adapter = new ProductsListAdapter(this, viewModel.metaFields);
        noDataView = findViewById(R.id.no_data);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Items are laid out starting from the bottom of the list view.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Any change of the filter flag rebuilds the menu, and onPrepareOptionsMenu then picks the
        // matching icon.
        viewModel.getFilterActive().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean active) {
                invalidateOptionsMenu();
            }
        });
        viewModel.getProductsData().observe(this, new Observer<PagedList<Product>>() {
            @Override
            public void onChanged(PagedList<Product> products) {
                adapter.submitList(products);
                // An empty page list hides the list and shows the no data view instead.
                if (products.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                }
            }
        });
        // Restores the saved group and ids, then runs the first load.
        filterState = buildFilterState();
        viewModel.loadProducts(filterState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.products_list_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing the search clears the query and reloads the list while keeping
                    // the group and filters.
                    ProductsListActivity.this.invalidateOptionsMenu();
                    filterState.query = null;
                    viewModel.loadProducts(filterState);
                    return true;
                }
            });
            final SearchView searchView = (SearchView) searchItem.getActionView();
            searchView.setOnQueryTextListener(this);

            final ImageView btnClearSearch = searchView.findViewById(R.id.search_close_btn);
            searchView.setQueryHint(this.getString(R.string.hint_prods_search));
            // The clear button empties the text field and the query, then reloads the list without
            // search text.
            btnClearSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText searchTextView = searchView.findViewById(R.id.search_src_text);
                    searchTextView.setText("");
                    searchView.setQuery("",
                            true);
                    filterState.query = null;
                    viewModel.loadProducts(filterState);
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                showFilterDialog(filterState);
                return true;


            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Only submitted text is searched; the change callback below returns false, so typing
        // alone does not reload the list.
        filterState.query = query;
        viewModel.loadProducts(filterState);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem filterItem = menu.findItem(R.id.action_filter);
        // A true flag shows the remove filter icon, and false shows the plain filter icon.
        final Boolean isFilterActive = viewModel.getFilterActive().getValue();
        if (isFilterActive) {
            filterItem.setIcon(R.drawable.ic_filter_remove_outline);
        } else {
            filterItem.setIcon(R.drawable.ic_filter_outline);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onProductSelected(Product product) {
        final Intent result = new Intent();
        // The caller receives only Product_Id.
        result.putExtra("EXTRA_PRODUCT_ID", product.Product_Id);
        setResult(RESULT_OK, result);
        finish();
    }



    @Override
    public void onFilterApplied(long groupId, Long[] filterIds, boolean showStockZero, boolean hideZeroQty, int valriVoId) {
        // Long filter ids are narrowed with intValue, and the long group id is cast to int,
        // because ProductSearchParams holds int values.
        int[] currentFilters = new int[filterIds.length];
        for (int i = 0; i < filterIds.length; i++) {
            currentFilters[i]=filterIds[i].intValue();
        }
        applyFilters((int) groupId, currentFilters);
    }

    @Override
    public void onAllProductsSelected() {
        // -1 with null ids selects every product, and it is saved as group -1 with an empty id
        // list.
        applyFilters(-1, null);
    }
}
