/*
 * Shows a route's loading sheet as a list between a header row and a footer row, all built from
 * the same row layout. ValriVoProdsViewModel holds the rows, sort, filter and mode across
 * re-creation of the activity. onCreate reads the route and mode from the intent, restores the
 * sort from shared preferences and then registers observers. From then on, changes to the view
 * model's live data update the adapter, the scroll position, the empty view, the totals and the
 * filter icon. Search, header sort, filter screen, product pick, row edit and load-as-planned all
 * go back into the view model. Results from the three started screens return through
 * onActivityResult, told apart by request code.
 */
package com.mirabex.mirabex.loading_sheet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.baseActivity.BaseActivity;
import com.mirabex.mirabex.loading_sheet.comps_filter.CompsFilterActivity;
import com.mirabex.mirabex.loading_sheet.edit.ValriVoEditActivity;
import com.mirabex.mirabex.productsFilter.ProductsFilterActivityNew;
import com.mirabex.mirabex.productsList.ProductsListActivity;

import java.util.List;

import productfilter.FilterMode;

/**
 * Loading sheet of one route (extras EXTRA_ROUTE_ID, EXTRA_ROUTE_TITLE and
 * EXTRA_LOADING_SHEET_TYPE: 1 normal loading, one row per product; 2 express loading, one row per
 * route point). A row opens ValriVoEditActivity, a header cell sorts by its column, the footer
 * shows the totals of the rows shown.
 */
public class ValriVoActivity extends BaseActivity {

    /**
     * Request codes for the three started screens; they must differ for the switch in
     * onActivityResult.
     */
    private static final int REQUEST_EDIT_ITEM = 1;
    private static final int REQUEST_FILTER = 2;
    private static final int REQUEST_PRODUCT = 3;

    /**
     * Preference keys for the sort, written in onHeaderClick and read in onCreate.
     */
    private static final String PREFS_SORT_FIELD = "PREFS_LOADING_SHEET_SORT_FIELD";
    private static final String PREFS_SORT_DESCENDING = "PREFS_LOADING_SHEET_SORT_DESCENDING";

    private ValriVoProdsViewModel viewModel;
    private ValriVoAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private ViewGroup footerRow;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_sheet);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_home));
        getSupportActionBar().setTitle(R.string.cmenu_loading_sheet);
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("EXTRA_ROUTE_TITLE"));

        int routeId = getIntent().getIntExtra("EXTRA_ROUTE_ID", -1);
        // Any value other than 2, including the default 1 when the extra is missing, shows product
        // rows.
        DisplayMode mode = getIntent().getIntExtra("EXTRA_LOADING_SHEET_TYPE", 1) == 2
                ? DisplayMode.COMPS : DisplayMode.PRODUCTS;

        // The sort survives the screen in the preferences; init takes it on every call, while the
        // filter and the mode are kept from the first call.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        viewModel = new ViewModelProvider(this).get(ValriVoProdsViewModel.class);
        // Read before init, so the refresh at the end of onCreate runs only when the view model
        // was not yet initialized, not when a re-created activity gets the same view model back.
        boolean firstInit = !viewModel.initialized;
        viewModel.init(this, routeId, mode,
                prefs.getString(PREFS_SORT_FIELD, null), prefs.getBoolean(PREFS_SORT_DESCENDING, false));

        // Built with viewModel.mode, not the local mode, because init keeps the mode of its first
        // call.
        adapter = new ValriVoAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRowClick(view);
            }
        }, viewModel.mode);

        LinearLayout headerLayout = findViewById(R.id.header_layout);
        // Header and footer are built after the adapter because createRow needs
        // adapter.decorateRowView to make matching columns.
        ViewGroup headerRow = createRow(headerLayout);
        // onHeaderClick casts the clicked cell's tag to a String and takes it as the column's
        // field name.
        ValriVoViewHolder.bindHeaderRow(headerRow, adapter.metaFields, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHeaderClick(view);
            }
        });
        LinearLayout footerLayout = findViewById(R.id.footer_layout);
        // Kept in a field so showTotals can refill it after each change.
        footerRow = createRow(footerLayout);

        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Registered after the views exist, since every observer touches the adapter, the list,
        // the empty view or the footer.
        observeViewModel();

        if (firstInit)
            viewModel.refresh();
    }

    /**
     * A row like the adapter's rows, one cell per column, added to the container.
     */
    private ViewGroup createRow(LinearLayout container) {
        // Inflated without attaching, then added explicitly below, so the row gets the container's
        // layout params.
        View row = LayoutInflater.from(this).inflate(R.layout.products_list_item, container, false);
        // Gives the row the same column cells as the adapter's rows, so header, rows and footer
        // line up.
        adapter.decorateRowView(row);
        container.addView(row);
        return (ViewGroup) row;
    }

    private void observeViewModel() {
        viewModel.getItems().observe(this, new Observer<List<ValriVoItem>>() {
            @Override
            public void onChanged(List<ValriVoItem> items) {
                // A new list replaces the adapter's items, and the totals are recomputed for it.
                adapter.setItems(items);
                showTotals();
            }
        });
        // An edited row is changed in place in the list the adapter holds.
        viewModel.changedIndex.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer index) {
                // A null index or one past the shown rows only refreshes the totals.
                if (index != null && index < adapter.getItemCount())
                    adapter.notifyItemChanged(index);
                showTotals();
            }
        });
        // An added row is appended to that list as well.
        viewModel.insertedIndex.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer index) {
                // The whole list is redrawn; a null or negative index only skips the scroll.
                adapter.notifyDataSetChanged();
                if (index != null && index >= 0)
                    recyclerView.scrollToPosition(index);
                showTotals();
            }
        });
        viewModel.hasItems.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean hasItems) {
                // A null value counts as no items, so the empty view is shown.
                boolean has = hasItems != null && hasItems;
                recyclerView.setVisibility(has ? View.VISIBLE : View.GONE);
                emptyView.setVisibility(has ? View.GONE : View.VISIBLE);
            }
        });
        viewModel.getFilterActive().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean active) {
                // The filter icon is chosen in onPrepareOptionsMenu, which the invalidation
                // triggers.
                invalidateOptionsMenu();
            }
        });
    }

    private void showTotals() {
        ValriVoViewHolder.bindFooterRow(footerRow, adapter.metaFields, viewModel.getTotals());
    }

    private void onRowClick(View view) {
        ValriVoViewHolder holder = (ValriVoViewHolder) view.getTag();
        // NO_POSITION covers a row clicked while it is being removed or laid out again; such
        // clicks are ignored.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || holder.getItem() == null)
            return;
        startEdit(holder.getItem(), position);
    }

    /**
     * A second click on the sorted column reverses the order.
     */
    private void onHeaderClick(View view) {
        String field = (String) view.getTag();
        // Sorted by a column ascending, a click on it sorts descending, a further click ascending
        // again; a click on another column always starts ascending.
        boolean descending = field.equals(viewModel.sortField) && !viewModel.sortDescending;
        viewModel.setSort(field, descending);
        // The sort is saved so the next onCreate passes it to init.
        prefs.edit()
                .putString(PREFS_SORT_FIELD, field)
                .putBoolean(PREFS_SORT_DESCENDING, descending)
                .apply();
    }

    /**
     * position -1 means a row that is not in the sheet yet.
     */
    private void startEdit(ValriVoItem item, int position) {
        Intent intent = new Intent(this, ValriVoEditActivity.class);
        intent.putExtra("EXTRA_LOADING_SHEET_ITEM", item);
        // onActivityResult reads the same extra from the result to choose between replacing a row
        // and adding one.
        intent.putExtra("EXTRA_ADAPTER_POSITION", position);
        startActivityForResult(intent, REQUEST_EDIT_ITEM);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_loading_sheet, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        // A search kept in the view model is put back after re-creation. The query is set before
        // the listener is attached, so restoring it does not call setNameFilter.
        String search = viewModel.filter.searchText;
        if (!TextUtils.isEmpty(search)) {
            searchItem.expandActionView();
            searchView.setQuery(search, false);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                viewModel.setNameFilter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                viewModel.setNameFilter(newText);
                return true;
            }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search box clears the name filter.
                viewModel.setNameFilter(null);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A null value counts as no active filter.
        Boolean active = viewModel.getFilterActive().getValue();
        menu.findItem(R.id.action_filter).setIcon(active != null && active
                ? R.drawable.ic_filter_remove_outline : R.drawable.ic_filter_outline);
        // Rows added by hand are product rows.
        menu.findItem(R.id.action_add_product).setVisible(viewModel.mode == DisplayMode.PRODUCTS);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_filter) {
            openFilter();
            return true;
        } else if (id == R.id.action_add_product) {
            // The picked product is handled in onProductSelected.
            startActivityForResult(new Intent(this, ProductsListActivity.class), REQUEST_PRODUCT);
            return true;
        } else if (id == R.id.action_load_as_planned) {
            confirmLoadAsPlanned();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Product rows are filtered by group, product filters and "not loaded only"; point rows by
     * warehouse and "not loaded only".
     */
    private void openFilter() {
        ValriVoSelection filter = viewModel.filter;
        Intent intent;
        // Product mode sends the available groups and filters and the current group and filter
        // choice.
        if (viewModel.mode == DisplayMode.PRODUCTS) {
            intent = new Intent(this, ProductsFilterActivityNew.class);
            intent.putExtra("EXTRA_PRODUCTS_FILTER_MODE", FilterMode.LOADING_SHEET_PRODUCTS);
            intent.putIntegerArrayListExtra("EXTRA_AVAIL_GROUPS", viewModel.getProductGroupIds());
            intent.putIntegerArrayListExtra("EXTRA_AVAIL_FILTERS", viewModel.filterIds);
            intent.putExtra("EXTRA_GROUPS_FILTERS_MAP", viewModel.getFilterIdsByGroup());
            intent.putExtra("EXTRA_PRODUCT_GROUP", filter.productGroupId);
            intent.putExtra("EXTRA_PRODUCT_FILTERS", filter.productFilterIds);
        } else {
            // Point mode sends the available warehouses and the current warehouse.
            intent = new Intent(this, CompsFilterActivity.class);
            intent.putStringArrayListExtra("EXTRA_AVAIL_WAREHOUSES", viewModel.warehouseNames);
            intent.putExtra("EXTRA_LOADING_SHEET_WAREHOUSE", filter.warehouseName);
        }
        // Both filter screens get the not-loaded-only flag.
        intent.putExtra("EXTRA_LOADING_SHEET_NOT_LOADED_ONLY", filter.notLoadedOnly);
        startActivityForResult(intent, REQUEST_FILTER);
    }

    private void confirmLoadAsPlanned() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.title_confirmation)
                .setMessage(R.string.rs_question_load_as_planned)
                .setPositiveButton(R.string.dlg_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadAsPlanned();
                    }
                })
                .setNegativeButton(R.string.dlg_no, null)
                .show();
    }

    private void loadAsPlanned() {
        // With no rows loaded there is nothing to fill.
        if (viewModel.getItems().getValue() == null)
            return;
        // The rows are changed in place, so the whole list is redrawn and the totals recomputed; a
        // true result brings the message about rows without a plan.
        boolean hasZeroItem = viewModel.fillLoadedQuantities();
        adapter.notifyDataSetChanged();
        showTotals();
        if (hasZeroItem)
            Toast.makeText(this, R.string.rs_message_items_without_plan, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_EDIT_ITEM:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ValriVoItem item = data.getParcelableExtra("EXTRA_LOADING_SHEET_ITEM");
                    int position = data.getIntExtra("EXTRA_ADAPTER_POSITION", -1);
                    // Position -1, from onProductSelected or a missing extra, adds the row; any
                    // other position replaces the row shown there.
                    if (item == null)
                        break;
                    if (position >= 0)
                        viewModel.replaceItem(position, item);
                    else
                        viewModel.addItem(item);
                }
                break;
            case REQUEST_FILTER:
                applyFilterResult(resultCode, data);
                break;
            case REQUEST_PRODUCT:
                if (resultCode == Activity.RESULT_OK && data != null)
                    onProductSelected(data.getIntExtra("EXTRA_PRODUCT_ID", -1));
                break;
        }
    }

    /**
     * RESULT_OK applies the returned filter, result code 2 clears it.
     */
    private void applyFilterResult(int resultCode, Intent data) {
        ValriVoSelection filter = viewModel.filter;
        if (resultCode == Activity.RESULT_OK && data != null) {
            filter.notLoadedOnly = data.getBooleanExtra("EXTRA_LOADING_SHEET_NOT_LOADED_ONLY", false);
            if (viewModel.mode == DisplayMode.PRODUCTS) {
                filter.productGroupId = data.getIntExtra("EXTRA_PRODUCT_GROUP", -1);
                // getIntArrayExtra returns null when the filter screen sent no product filters.
                filter.productFilterIds = data.getIntArrayExtra("EXTRA_PRODUCT_FILTERS");
            } else {
                filter.warehouseName = data.getStringExtra("EXTRA_LOADING_SHEET_WAREHOUSE");
            }
        } else if (resultCode == 2) {
            // Clearing resets the fields of both modes; the search text in filter.searchText is
            // kept.
            filter.notLoadedOnly = false;
            filter.productGroupId = -1;
            filter.productFilterIds = null;
            filter.warehouseName = null;
        } else {
            // Any other result, such as a cancel, leaves the filter and the list as they are.
            return;
        }
        // The rows are reloaded so the changed filter takes effect.
        viewModel.refresh();
    }

    /**
     * A product that is not in the sheet is added after its quantities are entered; one that is
     * opens its row.
     */
    private void onProductSelected(int productId) {
        if (productId == -1)
            return;
        // A product not in the sheet opens an empty row for it, with position -1 so the result is
        // added.
        if (viewModel.isNotInList(productId)) {
            startEdit(viewModel.newItemForProduct(productId), -1);
            return;
        }
        // Only shown rows are searched, and the index is the adapter position that startEdit
        // passes on.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ValriVoItem item = adapter.getItem(i);
            if (item != null && item.Product_Id == productId) {
                startEdit(item, i);
                return;
            }
        }
        // The product is in the sheet but its row is filtered out of the list.
        Toast.makeText(this, R.string.rs_message_product_hidden, Toast.LENGTH_LONG).show();
    }
}
