/*
 * Shows and filters the product lines of an order being edited, all held in the activity's
 * EditOrderViewModel, which this page shares with the editor's other pages. Observers carry the
 * view model's order type, lines, filter state, changed product id and order status into the
 * ProductsAdapter and its ProductFilter, which narrows the lines by group, filter ids, stock and
 * quantity and then by the search text. Edits and filter choices come back through
 * onActivityResult and are written to the view model, whose observers redraw the list; the editor
 * calls saveSearchState and resetState as the page is left and shown again.
 */
package app.orders;

import android.app.Activity;
import android.content.Intent;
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
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.mirabex.al_classes.types.Mobi_OrderType;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.orders.OrderProductsListItem;
import com.mirabex.mirabex.orders.ProductViewHolder;
import com.mirabex.mirabex.orders.ProductsAdapter;
import com.mirabex.mirabex.orders.edit.EditOrderQtyActivity;
import com.mirabex.mirabex.productCard.ProductCardActivity;
import com.mirabex.mirabex.productsFilter.ProductsFilterActivityNew;

import java.util.ArrayList;
import java.util.List;

import productfilter.FilterMode;

/**
 * Products page of the order editor: the order lines of the activity-scoped EditOrderViewModel in
 * metadata columns, with text search and the product filters of the view model. A row opens
 * EditOrderQtyActivity, a photo opens the product card, the filter item ProductsFilterActivityNew.
 */
public class ProductsFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Request codes told apart in onActivityResult; each returning screen puts its answer in
     * extras read there.
     */
    private static final int REQUEST_EDIT_PRODUCT = 300;
    private static final int REQUEST_FILTER = 301;
    /**
     * The filter screen answers 2 when the filter is to be cleared.
     */
    private static final int RESULT_CLEAR_FILTER = 2;
    /**
     * Bundle key under which the search text survives a recreation of the fragment.
     */
    private static final String EXTRA_SEARCH_TEXT = "EXTRA_SEARCH_TEXT";

    private EditOrderViewModel viewModel;
    private ProductsAdapter adapter;
    private RecyclerView recyclerView;
    private SearchView searchView;
    /**
     * The search text kept while the page is left, applied again when it is shown.
     */
    private String searchText;

    public static ProductsFragment newInstance() {
        return new ProductsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Scoped to the activity, so this page sees the same lines and filters as the other editor
        // pages.
        viewModel = new ViewModelProvider(requireActivity()).get(EditOrderViewModel.class);

        Mobi_OrderType orderType = viewModel.getOrderType().getValue();
        // Gets -1 when the order type is not loaded yet; the order type observer in onViewCreated
        // sets it again on each change.
        adapter = new ProductsAdapter(orderType == null ? -1 : orderType.OrderType_Id);
        // The filter must exist before the first setProducts, which sorts through it. The sort
        // column is the one last chosen in any product list of an order.
        ProductsAdapter.ProductFilter filter = (ProductsAdapter.ProductFilter) adapter.getFilter();
        filter.sortField = PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getString("PREFS_ORDER_PRODUCTS_SORTING_FIELD", null);
        filter.sortDescending = PreferenceManager.getDefaultSharedPreferences(requireContext())
                .getBoolean("PREFS_ORDER_PRODUCTS_SORTING_DESC", false);

        // The restored text is applied only when the options menu is built, as the SearchView does
        // not exist before that.
        if (savedInstanceState != null) {
            searchText = savedInstanceState.getString(EXTRA_SEARCH_TEXT);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // The stretching layout when all columns fit the screen width in dp.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        // totalWidth is compared in dp, e.g. 1080 px at density 2.625 is about 411 dp, so columns
        // totalling less than 411 get the fill layout.
        if (adapter.totalWidth < width / Resources.getSystem().getDisplayMetrics().density) {
            view = inflater.inflate(R.layout.order_products_fragment_fill, container, false);
        } else {
            view = inflater.inflate(R.layout.order_products_fragment, container, false);
        }

        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row view carries its ProductViewHolder as tag; a holder with no item
                // ignores the click.
                OrderProductsListItem item = ((ProductViewHolder) v.getTag()).getItem();
                if (item != null) {
                    editProduct(item);
                }
            }
        });

        adapter.setHeaderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderProductsListItem item = ((ProductViewHolder) v.getTag()).getItem();
                if (item != null) {
                    openProductCard(item);
                }
            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        LinearLayout headerLayout = view.findViewById(R.id.header_layout);
        // The column header lies outside the RecyclerView, so it is handed to the adapter and
        // refreshed once to show the sort read in onCreate.
        adapter.setHeaderView(headerLayout);
        adapter.refreshSortHeader();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModel.getOrderType().observe(getViewLifecycleOwner(), orderType -> {
            adapter.setOrderType(orderType == null ? -1 : orderType.OrderType_Id);
        });

        // After new lines arrive the current filter state is applied to them again.
        viewModel.getProducts().observe(getViewLifecycleOwner(), products -> {
            adapter.setProducts(products);
            applyFilterState(viewModel.getFilterState().getValue());
        });

        viewModel.getFilterState().observe(getViewLifecycleOwner(), state -> {
            applyFilterState(state);
            // Rebuilds the menu so onPrepareOptionsMenu can switch the filter icon.
            requireActivity().invalidateOptionsMenu();
        });

        // Lines change in place in the view model; only the row shown for the product is redrawn.
        viewModel.getChangedProductId().observe(getViewLifecycleOwner(), productId -> {
            if (productId != null && productId != -1) {
                int index = adapter.indexOfProduct(productId);
                if (index != -1) {
                    adapter.notifyItemChanged(index);
                }
            }
        });

        // The order status decides whether lines without a value are hidden, so a status change
        // filters again.
        viewModel.getSelectedIndex().observe(getViewLifecycleOwner(), index -> {
            applyFilterState(viewModel.getFilterState().getValue());
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.order_products_tab, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.hint_prods_search));
        // A search kept while the page was left or restored from saved state is reopened and
        // applied here.
        if (!TextUtils.isEmpty(searchText)) {
            searchItem.expandActionView();
            searchView.setQuery(searchText, false);
            adapter.getFilter().filter(searchText);
        }
        // Set after setQuery, so the restored text does not come back through onQueryTextChange;
        // it was already filtered directly above.
        searchView.setOnQueryTextListener(this);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the search view expand.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search shows all the products of the filter again.
                searchText = null;
                adapter.getFilter().filter("");
                return true;
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem filterItem = menu.findItem(R.id.action_filter);
        if (filterItem != null) {
            // The remove icon tells the user a filter is active.
            filterItem.setIcon(viewModel.hasSelectedFilters() ? R.drawable.ic_filter_remove_outline : R.drawable.ic_filter_outline);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            openFilter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchText = query;
        adapter.getFilter().filter(query);
        // Returning false leaves the SearchView's own submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        searchText = newText;
        adapter.getFilter().filter(newText);
        return false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty search is not saved, so onCreate restores null for it.
        if (!TextUtils.isEmpty(searchText)) {
            outState.putString(EXTRA_SEARCH_TEXT, searchText);
        }
    }

    /**
     * Called by the editor when this page is left: keeps the search text.
     */
    public void saveSearchState() {
        if (searchView != null) {
            // Before the menu is built searchView is null and the stored text stays as it was.
            searchText = searchView.getQuery().toString();
        }
    }

    /**
     * Called by the editor when this page is shown again: the list is filtered anew with the
     * filter state of the view model and the kept search text, as lines may have changed on the
     * other pages.
     */
    public void resetState() {
        // May be called before onCreate has run, while both are still null; then nothing is done.
        if (adapter == null || viewModel == null) return;
        applyFilterState(viewModel.getFilterState().getValue());
        adapter.getFilter().filter(searchText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_EDIT_PRODUCT:
                // A cancelled edit or a result without data leaves the line unchanged.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    OrderProductsListItem item = data.getParcelableExtra("EXTRA_ORDER_PRODUCTS_LIST_ITEM");
                    if (item != null) {
                        // The returned item carries the edited quantities, user fields and type
                        // value; they are written to the view model under the item's product id.
                        viewModel.updateProductRow(item.Product_Id, item.Order_Qty, item.Return_Qty, item.Rest_Qty,
                                item.OrderUserField_1, item.OrderUserField_2, item.OrderUserField_3, item.OrderTypeValue_Id);
                    }
                }
                break;
            case REQUEST_FILTER:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A missing id array gives an empty list, not null.
                    List<Integer> filterIds = new ArrayList<>();
                    int[] ids = data.getIntArrayExtra("EXTRA_PRODUCT_FILTERS");
                    if (ids != null) {
                        for (int id : ids) filterIds.add(id);
                    }
                    // Missing extras fall back to no group (-1) and false for both zero options.
                    viewModel.setFilterState(new ProductFilters(filterIds,
                            data.getIntExtra("EXTRA_PRODUCT_GROUP", -1),
                            data.getBooleanExtra("EXTRA_SHOW_ZERO_QTY", false),
                            data.getBooleanExtra("EXTRA_SHOW_ZERO_STOCK", false)));
                } else if (resultCode == RESULT_CLEAR_FILTER) {
                    // An empty ProductFilters drops every filter choice at once.
                    viewModel.setFilterState(new ProductFilters());
                }
                break;
        }
    }

    /**
     * Only a new order (status 0) can be changed; the lines of other orders are shown read only.
     */
    private boolean isEditable() {
        Integer status = viewModel.getSelectedIndex().getValue();
        // A null status counts as a new order, so lines can be edited before the status is loaded.
        return status == null || status == 0;
    }

    /**
     * showZero and showZeroStock keep only the lines with a quantity and the products in stock,
     * as in the older products list. A read-only order shows only its lines with a value.
     */
    private void applyFilterState(ProductFilters state) {
        // Observers may call this before the filter state or adapter exists; then no filtering
        // happens.
        if (state == null || adapter == null) return;
        int[] ids = null;
        if (state.productIds != null) {
            ids = new int[state.productIds.size()];
            // Copies the boxed id list into the int array that applyCriteria takes.
            for (int i = 0; i < ids.length; i++) ids[i] = state.productIds.get(i);
        }
        ((ProductsAdapter.ProductFilter) adapter.getFilter())
                .applyCriteria(state.groupId, ids, state.showZeroStock, !isEditable() || state.showZero);
    }

    private void editProduct(OrderProductsListItem item) {
        // Read-only orders only show a message; the edit screen is not opened.
        if (!isEditable()) {
            Snackbar.make(recyclerView, R.string.order_readonly, Snackbar.LENGTH_LONG).show();
            return;
        }
        // The header must name a customer and a direction before lines can be edited.
        if (!viewModel.validateSelection(requireContext())) return;

        // The comp and direction are read without null checks because validateSelection has just
        // passed.
        Intent intent = new Intent(getContext(), EditOrderQtyActivity.class);
        intent.putExtra("EXTRA_COMP_ID", viewModel.getComp().getValue().Comp_Id);
        intent.putExtra("EXTRA_COM_DIRECTION_ID", viewModel.getDirection().getValue().ComDirection_Id);
        Mobi_OrderType orderType = viewModel.getOrderType().getValue();
        // -1 is sent when no order type is loaded, as in onCreate.
        intent.putExtra("EXTRA_ORDER_TYPE_ID", orderType == null ? -1 : orderType.OrderType_Id);
        intent.putExtra("EXTRA_ORDER_PRODUCTS_LIST_ITEM", item);
        startActivityForResult(intent, REQUEST_EDIT_PRODUCT);
    }

    private void openProductCard(OrderProductsListItem item) {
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

    private void openFilter() {
        ProductFilters state = viewModel.getFilterState().getValue();
        // Before any filter was chosen the filter screen opens with an empty ProductFilters.
        if (state == null) state = new ProductFilters();

        // An absent id list is sent as an empty array.
        int[] filterIds = new int[state.productIds == null ? 0 : state.productIds.size()];
        for (int i = 0; i < filterIds.length; i++) filterIds[i] = state.productIds.get(i);

        Intent intent = new Intent(getContext(), ProductsFilterActivityNew.class);
        intent.putExtra("EXTRA_PRODUCTS_FILTER_MODE", FilterMode.ORDER_PRODUCTS);
        intent.putExtra("EXTRA_COM_DIRECTION_ID",
                viewModel.getDirection().getValue() == null ? -1 : viewModel.getDirection().getValue().ComDirection_Id);
        intent.putIntegerArrayListExtra("EXTRA_AVAIL_GROUPS",
                viewModel.productGroupIds == null ? new ArrayList<>() : viewModel.productGroupIds);
        intent.putIntegerArrayListExtra("EXTRA_AVAIL_FILTERS",
                viewModel.productFilterIds == null ? new ArrayList<>() : viewModel.productFilterIds);
        intent.putExtra("EXTRA_PRODUCT_FILTERS", filterIds);
        intent.putExtra("EXTRA_PRODUCT_GROUP", state.groupId);
        intent.putExtra("EXTRA_SHOW_ZERO_QTY", state.showZero);
        intent.putExtra("EXTRA_SHOW_ZERO_STOCK", state.showZeroStock);
        intent.putExtra("EXTRA_GROUPS_FILTERS_MAP", viewModel.getFilterIdsByGroup());
        startActivityForResult(intent, REQUEST_FILTER);
    }
}
