/*
 * Backs a paged product grid for an order. It keeps an unfiltered source list and a filtered,
 * sorted displayed list, and serves the displayed list to a PagedList through a positional data
 * source. Column layout comes from field metadata in ORM, pruned by hide flags and the order
 * type's Show_Fields, and is shared by the optional header row and every product row. setProducts
 * replaces the source, gathers group and filter ids, and runs ProductFilter, whose publishResults
 * swaps the displayed list and submits a fresh PagedList. Sort, text, group, filter-id, in-stock
 * and has-value criteria all live in ProductFilter and are reapplied together on each change.
 */
package com.mirabex.mirabex.orders;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppLogger;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Mobi_OrderType;
import com.mirabex.al_classes.types.Mobi_OrderTypeValue;
import com.mirabex.al_classes.ui.Mobi_OrderParamsUI;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsAdapter extends androidx.paging.PagedListAdapter<OrderProductsListItem, ProductViewHolder> implements Filterable {

    /**
     * Passed to every ProductFilter.filter call, so callers learn when a filter pass has been
     * published.
     */
    public Filter.FilterListener filterListener;
    /**
     * The full product list as last given to setProducts. The whole reference is swapped rather
     * than mutated, and it is read from the filter's worker thread, hence volatile.
     */
    private volatile ArrayList<OrderProductsListItem> sourceProducts;
    /**
     * The filtered and sorted view of sourceProducts that the data source pages through.
     * publishResults replaces it on the main thread while the fetch executor reads it.
     */
    private volatile ArrayList<OrderProductsListItem> displayedProducts = new ArrayList<>();
    private boolean headerShown = false;
    public ArrayList<MetaField> metaFields;
    /**
     * Field names from the order type's Show_Fields, split on commas; null when the order type is
     * not found or has no Show_Fields.
     */
    private String[] visibleFields;
    /**
     * Sum of visible column widths in dp, compared against the screen width in dp to decide
     * whether rows stretch to fill the screen.
     */
    public int totalWidth;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener holderClickListener;
    /**
     * Distinct ProductGroup_Id values of the current source products, rebuilt on each setProducts.
     */
    private volatile ArrayList<Integer> productGroupIds;
    /**
     * Distinct integer ids parsed from the products' ProductFilters strings, rebuilt on each
     * setProducts.
     */
    private volatile ArrayList<Integer> productFilterIds;
    /**
     * Positional source over displayedProducts; each PagedList built by buildPagedList reads
     * through this one instance.
     */
    private androidx.paging.DataSource<Integer, OrderProductsListItem> dataSource = new androidx.paging.PositionalDataSource<OrderProductsListItem>() {
        // Copies indexes position to position + loadSize - 1, clipped at the list end. With 3
        // displayed items, position 1 and loadSize 500 yield items 1 and 2, and the loop stops at
        // index 2.
        private List<OrderProductsListItem> getProductsRange(int position, int loadSize) {
            List<OrderProductsListItem> _mProducts = new ArrayList<>(loadSize);
            AppLogger.log("ProductsAdapter", Level.DEBUG, String.format("mProducts.size=%d position=%d loadSize=%d", displayedProducts == null ? -1 : displayedProducts.size(), position, loadSize));
            try {
                if (displayedProducts != null) {
                    for (int i = position; i < position + loadSize; i++) {
                        if (i < displayedProducts.size()) {
                            _mProducts.add(displayedProducts.get(i));
                        }
                        // Stops once the last index is reached so a large loadSize does not spin
                        // through indexes past the end.
                        if(i == displayedProducts.size() - 1){
                            break;
                        }
                    }
                }
            } catch (Exception exc) {
                AppLogger.logError("ProductsAdapter", exc);
                AppLogger.log("ProductsAdapter", Level.ERROR, String.format("mProducts.size=%d position=%d loadSize=%d", displayedProducts != null ? displayedProducts.size() : -1, position, loadSize));
            }
            return _mProducts;
        }

        // Runs only for a non-empty displayed list; totalCount gives the PagedList its full size
        // so placeholders stand in for rows not yet loaded.
        @Override
        public void loadInitial(androidx.paging.PositionalDataSource.LoadInitialParams params, androidx.paging.PositionalDataSource.LoadInitialCallback<OrderProductsListItem> callback) {
            if(displayedProducts != null && !displayedProducts.isEmpty()) {
                int totalCount = displayedProducts.size();
                int position = params.requestedStartPosition;
                int loadSize = params.requestedLoadSize;
                AppLogger.log("ProductsAdapter", Level.DEBUG, String.format("totalCount=%d position=%d loadSize=%d", totalCount, position, loadSize));
                callback.onResult(getProductsRange(position, loadSize), position, totalCount);
            }
        }

        @Override
        public void loadRange(androidx.paging.PositionalDataSource.LoadRangeParams params, androidx.paging.PositionalDataSource.LoadRangeCallback<OrderProductsListItem> callback) {
            AppLogger.log("ProductsAdapter", Level.DEBUG, String.format("startPosition=%d loadSize=%d", params.startPosition, params.loadSize));
            try {
                callback.onResult(getProductsRange(params.startPosition, params.loadSize));
            } catch (Exception exc) {
                AppLogger.logError("ProductsAdapter", exc);
                AppLogger.log("ProductsAdapter", Level.ERROR, String.format("startPosition=%d loadSize=%d", params.startPosition, params.loadSize));
                // After logging, the exception still reaches the paging library.
                throw exc;
            }
        }
    };
    private int orderTypeId;
    private RecyclerView recyclerView;
    /**
     * Rows count as the same item when Product_Id matches, and as unchanged when equals holds,
     * which drives DiffUtil's move and change detection.
     */
    private static androidx.recyclerview.widget.DiffUtil.ItemCallback<OrderProductsListItem> diffCallback =
            new androidx.recyclerview.widget.DiffUtil.ItemCallback<OrderProductsListItem>() {
                @Override
                public boolean areContentsTheSame(OrderProductsListItem prouctItem1, OrderProductsListItem prouctItem2) {
                    return prouctItem1.equals(prouctItem2);
                }

                @Override
                public boolean areItemsTheSame(OrderProductsListItem prouctItem1, OrderProductsListItem prouctItem2) {
                    return prouctItem1.Product_Id == prouctItem2.Product_Id;
                }
            };


    private ProductFilter productFilter;
    public ViewGroup headerLayout;

    /**
     * Set from setFilterCriteria's pos argument.
     */
    private int pendingPosition = RecyclerView.NO_POSITION;


    /**
     * The header layout is not yet set here, so setOrderType only prepares the columns.
     */
    public ProductsAdapter(int orderTypeId) {
        super(diffCallback);
        setOrderType(orderTypeId);
    }

    /**
     * Expects productFilter to exist, which getFilter() creates lazily. The chosen field and
     * direction are saved to default shared preferences only when a header is attached.
     */
    private void applySorting(String field, boolean desc, boolean filter){
        productFilter.setSort(field, desc);

        if (headerLayout != null) {
            updateSortArrows(field, productFilter.sortDescending);
            PreferenceManager.getDefaultSharedPreferences(headerLayout.getContext()).edit()
                    .putString("PREFS_ORDER_PRODUCTS_SORTING_FIELD", field)
                    .putBoolean("PREFS_ORDER_PRODUCTS_SORTING_DESC", productFilter.sortDescending)
                    .apply();
        }

        // Re-filtering already happened inside setSort. The flag only decides whether notifyDataSetChanged() is also
        // called.
        if(filter)
            notifyDataSetChanged();
    }

    /**
     * Sends PagedList notifications to the main looper, where RecyclerView updates must happen.
     */
    class MainThreadExecutor implements Executor {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    }

    /**
     * Each call makes a new PagedList over the same data source, fetching on a new single-thread
     * executor. With placeholders on, the list reports the full count at once; 1000 rows load
     * first, then pages of 500 as scrolling comes within 500 rows of unloaded data.
     */
    private androidx.paging.PagedList<OrderProductsListItem> buildPagedList() {

        androidx.paging.PagedList.Config loaderConfig =
                new androidx.paging.PagedList.Config.Builder()
                        .setEnablePlaceholders(true)
                        .setInitialLoadSizeHint(1000)
                        .setPrefetchDistance(500)
                        .setPageSize(500)
                        .build();
        return (new androidx.paging.PagedList.Builder<Integer, OrderProductsListItem>(dataSource, loaderConfig))
                .setFetchExecutor(Executors.newSingleThreadExecutor())
                .setNotifyExecutor(new MainThreadExecutor())
                .build();
    }

    /**
     * Orders products by one public field of OrderProductsListItem, looked up by reflection; the
     * constructor throws NoSuchFieldException for an unknown name.
     */
    class FieldComparator implements Comparator<OrderProductsListItem> {
        private Field field;
        private String fieldName;
        private boolean desc;

        public FieldComparator(String field, boolean desc) throws NoSuchFieldException {
            this.fieldName = field;
            this.desc = desc;
            this.field = OrderProductsListItem.class.getField(field);
        }

        /**
         * Picks the comparison by the runtime type of value1; OrderTypeValue_Id is compared by its
         * display name rather than its number. Unhandled types, and any cast failure, give 0, so
         * such rows keep their relative order in the stable sort.
         */
        private int compareValues(Object value1, Object value2) {
            int r = 0;
            try {

                if (fieldName.equals("OrderTypeValue_Id"))
                    r = compareOrderTypeValues(value1, value2);
                else if (value1 instanceof String)
                    r = compareStrings((String) value1, (String) value2, true);
                else if (value1 instanceof Integer)
                    r = Integer.compare((int) value1, (int) value2);
                else if (value1 instanceof Long)
                    r = Long.compare((long) value1, (long) value2);
                else if (value1 instanceof Double)
                    r = Double.compare((double) value1, (double) value2);
            } catch (Exception e) {
                AppLogger.logError("ProductsAdapter", e);
            }
            return r;
        }

        /**
         * Resolves both ids to names among the values of the current order type, stopping once
         * both are found. An id with no entry keeps a null name and sorts before named ones.
         */
        private int compareOrderTypeValues(Object value1, Object value2) {
            String name1 = null;
            String name2 = null;

            for (Mobi_OrderTypeValue mobiOrderTypeValue : ORM.mobi_OrderParams.OrderTypes_Values) {
                if (mobiOrderTypeValue.OrderType_Id != orderTypeId)
                    continue;

                if (mobiOrderTypeValue.OrderTypeValue_Id == (int) value1) {
                    name1 = mobiOrderTypeValue.OrderTypeValue_Name;
                }
                if (mobiOrderTypeValue.OrderTypeValue_Id == (int) value2) {
                    name2 = mobiOrderTypeValue.OrderTypeValue_Name;
                }

                if (name1 != null && name2 != null)
                    break;
            }
            return compareStrings(name1, name2, true);
        }

        @Override
        public int compare(OrderProductsListItem product1, OrderProductsListItem product2) {
            int r = 0;
            try {
                // Descending order swaps the two products instead of negating the result, so for
                // desc a null value in product1 sorts after a non-null one in product2, putting
                // nulls last.
                Object value1 = desc ? field.get(product2) : field.get(product1);
                Object value2 = desc ? field.get(product1) : field.get(product2);
                if (value1 == null) {
                    if (value2 != null)
                        r = -1;
                } else if (value2 == null)
                    r = 1;
                else {
                    r = compareValues(value1, value2);
                }
            } catch (IllegalAccessException e) {
                AppLogger.logError("ProductsAdapter", e);
            }

            return r;
        }

        /**
         * Always called with caseSensitive true here, so String.compareTo decides, for example "Z"
         * before "a".
         */
        private int compareStrings(String lhs, String rhs, boolean caseSensitive) {
            // lhs < rhs: < 0
            // lhs == rhs: 0
            // lhs > rhs: > 0
            if (lhs == rhs) {
                return 0;
            }
            if (lhs == null) {
                return -1;
            } else if (rhs == null) {
                return 1;
            }
            return (caseSensitive) ? lhs.compareTo(rhs) : lhs.compareToIgnoreCase(rhs);
        }
    }

    /**
     * Rebuilds the column list for the new order type, then the header if one is attached. Rows
     * whose column count differs are rebuilt in onBindViewHolder.
     */
    public void setOrderType(int orderTypeId) {
        this.orderTypeId = orderTypeId;

        prepareFields();

        if (headerLayout != null) {
            headerLayout.removeAllViews();
            rebuildHeader();
        }

        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * Rebuilds metaFields from the metadata map, sorted by MetaField.MFComparator. It keeps only
     * fields that are not hidden, or are hidden but listed in Show_Fields, and that exist as
     * public fields of OrderProductsListItem, summing their widths into totalWidth.
     */
    private void prepareFields() {
        totalWidth = 0;
        visibleFields = null;
        metaFields = new ArrayList<>(ORM.getMDMap("10802").values());
        Collections.sort(metaFields, MetaField.MFComparator);

        Mobi_OrderParamsUI params = ORM.mobi_OrderParams;
        if (params != null) {
            for (Mobi_OrderType orderType : params.OrderTypes) {
                if (orderType.OrderType_Id == this.orderTypeId) {

                    if (orderType.Show_Fields != null) {
                        // visibleFields is only assigned when Show_Fields is non-null. Otherwise
                        // it stays null.
                        visibleFields = orderType.Show_Fields.split(",");
                    }
                    break;
                }
            }
        }

        // Public field names of OrderProductsListItem, used to drop metadata columns the item
        // class cannot supply.
        Field[] fields = OrderProductsListItem.class.getFields();
        HashMap<String, Field> productFields = new HashMap<>(fields.length);
        for (int i = 0; i < fields.length; i++)
            productFields.put(fields[i].getName(), fields[i]);

        for (Iterator<MetaField> iterator = metaFields.iterator(); iterator.hasNext(); ) {
            MetaField field = iterator.next();
            String fieldName = field.name;

            // hidden fields stay visible when the order type lists them explicitly
            boolean hide = (field.hide & 4) == 4;
            // Bit 4 of hide marks a hidden column.
            if (hide && visibleFields != null) {
                for (String visibleField : visibleFields) {
                    if (visibleField.equals(field.name)) {
                        hide = false;
                        break;
                    }
                }
            }

            if (hide) {
                iterator.remove();
            } else if (!productFields.containsKey(fieldName)) {
                iterator.remove();
            } else {

                int width = field.width;
                // Image columns count as the thumbnail height, converted from pixels to dp,
                // instead of the metadata width.
                if (field.data_type.equals("image")) {
                    width = pxToDp((int) ALApp.getInstance().getResources().getDimension(R.dimen.product_photo_thumb_height));
                }
                totalWidth += width;
            }
        }

    }

    /**
     * Appends one TextView per column, tagged with the field name so header clicks and sort arrows
     * can find it.
     */
    public View addColumnViews(View v, boolean header) {
        LinearLayout l = (LinearLayout) v;
        int scrW = Resources.getSystem().getDisplayMetrics().widthPixels;

        // When all columns fit on screen, the row fills the parent width. For example a 1080 px
        // screen at density 3 is 360 dp, so a totalWidth of 300 qualifies, and the Product_Name
        // column then takes the spare space with weight 1.
        if (totalWidth < pxToDp(scrW))
            l.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        for (MetaField f : metaFields) {
            TextView t = new TextView(v.getContext());
            t.setTag(f.name);

            LinearLayout.LayoutParams lp = null;
            if (totalWidth < pxToDp(scrW) && f.name.equals("Product_Name")) {
                lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            } else {

                int columnWidth = dpToPx(f.width);
                int verticalMargin = 8;
                int tH = LinearLayout.LayoutParams.WRAP_CONTENT;

                // Image cells are one thumbnail square wide; product rows also take its height
                // with smaller margins, while the header keeps wrap-content height.
                if (f.data_type.equals("image")) {
                    int dim = (int) v.getResources().getDimension(R.dimen.product_photo_thumb_height);
                    columnWidth = dim;
                    if (header) {
                        verticalMargin = 8;
                    } else {
                        tH = dim;
                        verticalMargin = 2;
                    }
                }

                lp = new LinearLayout.LayoutParams(columnWidth, tH);
                lp.setMargins(dpToPx(4), dpToPx(verticalMargin), dpToPx(4), dpToPx(verticalMargin));
            }

            t.setLayoutParams(lp);

            // Numbers align right and strings to the start; other types keep the TextView default.
            switch (f.data_type.toLowerCase()) {
                case "int":
                case "double":
                    t.setGravity(Gravity.RIGHT);
                    break;
                case "string":
                    t.setGravity(Gravity.START);
                    break;
            }


            l.addView(t);
        }
        return v;
    }


    /**
     * Column views are added before fillHeaderViews so it finds one tagged view per column.
     */
    public void rebuildHeader() {
        headerLayout.removeAllViews();
        addColumnViews(headerLayout, true);
        ProductViewHolder.fillHeaderViews(headerLayout, metaFields, sortClickListener);
    }

    public void setHeaderView(View view) {
        this.headerLayout = (ViewGroup) view;

        rebuildHeader();
    }

    /**
     * Clicking the current sort column flips its direction; clicking another column starts it
     * ascending.
     */
    public View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                String field = v.getTag().toString();
                boolean desc = false;

                if (field.equals(productFilter.sortField)) {
                    desc = !productFilter.sortDescending;
                }

                applySorting(field, desc, true);
            }
        }
    };

    /**
     * Created on first call and reused; setProducts, applySorting and sortClickListener need this
     * to have run first.
     */
    @Override
    public Filter getFilter() {
        if (productFilter == null) {
            productFilter = new ProductFilter();
        }
        return productFilter;

    }

    /**
     * Searches the displayed list, so the index is in filtered and sorted order; -1 when the
     * product is filtered out or absent.
     */
    public int indexOfProduct(Integer product_id) {

        for (int i = 0; i < displayedProducts.size(); i++) {
            if (displayedProducts.get(i).Product_Id == product_id)
                return i;
        }

        return -1;
    }

    /**
     * With a header shown, adapter position 1 maps to item 0 of the current PagedList. A null
     * item, such as an unloaded placeholder, clears the row instead of binding.
     */
    @Override
    public void onBindViewHolder(ProductViewHolder personViewHolder, int position) {

        if (getItemViewType(position) == 0) {
            personViewHolder.bindHeader(metaFields, sortClickListener);
            return;
        }

        if (personViewHolder.getOrderTypeId() != orderTypeId)
            personViewHolder.setOrderTypeId(orderTypeId);

        OrderProductsListItem prodItem = null;
        if (getCurrentList() != null && getCurrentList().size() > position - (hasHeader() ? 1 : 0)) {
            prodItem = getItem(position - (hasHeader() ? 1 : 0));
        }

        // A recycled row built for another column set is rebuilt so its child views match
        // metaFields one to one.
        if (((ViewGroup) personViewHolder.itemView).getChildCount() != metaFields.size()) {
            ((ViewGroup) personViewHolder.itemView).removeAllViews();
            addColumnViews(personViewHolder.itemView, false);
        }

        if (prodItem != null) {
            personViewHolder.bindItem(prodItem, metaFields, position);
        } else {
            personViewHolder.clearItem();
        }
    }

    /**
     * Every row gets the same item click listener, and the holder gets the header click listener.
     */
    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.products_list_item, viewGroup, false);
        addColumnViews(v, false);
        v.setOnClickListener(getItemClickListener());
        ProductViewHolder pvh = new ProductViewHolder(v, orderTypeId);
        pvh.clickListener = holderClickListener;
        return pvh;
    }

    /**
     * Serializes every source product whose hasValue is true, regardless of the current filter.
     * The five prices are always written, while quantities, user fields and the order type value
     * are only written when set; returns null if a JSONException occurs.
     */
    public String buildOrderJson() {

        String resp = null;

        try {

            JSONArray jsonArray = new JSONArray();

            for (Iterator<OrderProductsListItem> iterator = getSourceProducts().iterator(); iterator.hasNext(); ) {

                OrderProductsListItem product = iterator.next();

                if (!product.hasValue())
                    continue;

                JSONObject item = new JSONObject();
                item.put("Product_Id", product.Product_Id);
                item.put("Price_Sale", product.Price_Sale);
                item.put("Price_Sale2", product.Price_Sale2);
                item.put("Price_Sale3", product.Price_Sale3);
                item.put("Price_Sale4", product.Price_Sale4);
                item.put("Price_Sale5", product.Price_Sale5);

                if (product.Order_Qty != null)
                    item.put("Order_Qty", product.Order_Qty);
                if (product.Return_Qty != null)
                    item.put("Return_Qty", product.Return_Qty);
                if (product.Rest_Qty != null)
                    item.put("Rest_Qty", product.Rest_Qty);

                if (!TextUtils.isEmpty(product.OrderUserField_1))
                    item.put("OrderUserField_1", product.OrderUserField_1);
                if (!TextUtils.isEmpty(product.OrderUserField_2))
                    item.put("OrderUserField_2", product.OrderUserField_2);
                if (!TextUtils.isEmpty(product.OrderUserField_3))
                    item.put("OrderUserField_3", product.OrderUserField_3);

                if (product.OrderTypeValue_Id != null)
                    item.put("OrderTypeValue_Id", product.OrderTypeValue_Id);

                jsonArray.put(item);
            }

            return jsonArray.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resp;
    }

    /**
     * Expects productFilter to exist.
     */
    public void refreshSortHeader() {
        updateSortArrows(productFilter.sortField, productFilter.sortDescending);
    }

    /**
     * Does nothing for a null field. The arrow direction is read from productFilter, and each
     * header child whose tag equals field gets the arrow while all others lose theirs.
     */
    public void updateSortArrows(String field, boolean desc) {
        if (field == null)
            return;

        if (headerLayout != null) {

            int arrowResId = R.drawable.ic_up_arrow;

            if (productFilter.sortDescending) {
                arrowResId = R.drawable.ic_down_arrow;
            }

            // Every header child must carry a tag, as addColumnViews gives each one.
            for (int i = 0; i < headerLayout.getChildCount(); i++) {
                if (headerLayout.getChildAt(i).getTag().toString().equals(field)) {
                    ((TextView) headerLayout.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0, 0, arrowResId, 0);
                } else {
                    ((TextView) headerLayout.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

            }
        }
    }


    /**
     * Clearing the list first drops pages built over the old data before the lists are swapped.
     * Expects productFilter to exist.
     */
    public void setProducts(List<OrderProductsListItem> products) {

        submitList(null);
        notifyDataSetChanged();

        // Both lists are replaced by new copies of products. A null argument
        // leaves both empty.
        ArrayList<OrderProductsListItem> newSource = new ArrayList<>();
        if (products != null) {
            newSource.addAll(products);
        }
        sourceProducts = newSource;

        ArrayList<OrderProductsListItem> newDisplayed = new ArrayList<>();
        if (products != null) {
            newDisplayed.addAll(products);
        }
        displayedProducts = newDisplayed;

        AppLogger.log("ProductsAdapter", Level.DEBUG, "Products count: " + getSourceProducts().size());

        // Collected from the new source list before filtering, so both lists cover all products.
        productGroupIds = collectProductGroupIds();
        productFilterIds = collectProductFilterIds();

        // Starts an asynchronous filter pass with the current sort and criteria; its result
        // replaces displayedProducts later on the main thread.
        applySorting(productFilter.sortField, productFilter.sortDescending, false);

        try {
            // Meanwhile the unsorted copy is shown, and the filter's publishResults then submits
            // the sorted list.
            submitList(buildPagedList());
            notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.logError("ProductsAdapter", e);
            throw e;
        }

    }

    /**
     * Parses each product's comma-separated ProductFilters into integers, skipping and logging
     * entries that fail to parse, and removes duplicates. For example "3,7,x" adds 3 and 7.
     */
    private ArrayList<Integer> collectProductFilterIds() {
        Set<Integer> filterIds = new androidx.collection.ArraySet<>();

        for (Iterator<OrderProductsListItem> iterator = getSourceProducts().iterator(); iterator.hasNext(); ) {
            OrderProductsListItem product = iterator.next();

            // A null ProductFilters contributes nothing.
            String[] sfilters = product.ProductFilters == null ? new String[0] : product.ProductFilters.split(",");
            for (String filterId : sfilters) {
                try {
                    filterIds.add(Integer.parseInt(filterId));
                } catch (Exception e) {
                    AppLogger.log("ProductsAdapter", Level.DEBUG, e.getMessage());
                    AppLogger.log("ProductsAdapter", Level.DEBUG, "Product_Id: " + product.Product_Id + ", Filters:" + product.ProductFilters);
                }
            }
        }

        return new ArrayList<>(filterIds);
    }

    /**
     * Distinct group ids of the source products, including the group of any product.
     */
    private ArrayList<Integer> collectProductGroupIds() {
        Set<Integer> groupIds = new androidx.collection.ArraySet<>();

        for (Iterator<OrderProductsListItem> iterator = getSourceProducts().iterator(); iterator.hasNext(); ) {
            OrderProductsListItem product = iterator.next();

            groupIds.add(product.ProductGroup_Id);
        }

        return new ArrayList<>(groupIds);
    }

    /**
     * Sort settings and filter criteria persist between passes, so each change reruns the whole
     * pass with all of them.
     */
    public class ProductFilter extends android.widget.Filter {
        /**
         * Copied from metaFields when the filter is created, so text search keeps this column set
         * even after setOrderType changes metaFields.
         */
        private ArrayList<MetaField> filterableFields = new ArrayList<>(metaFields);
        public String sortField;
        public boolean sortDescending;

        /**
         * -1 means no group restriction.
         */
        int productGroupId;
        /**
         * Null or empty means no filter-id restriction.
         */
        int[] filterProductIds;
        /**
         * The last search text, reused when sort or criteria change so the text filter stays
         * applied.
         */
        CharSequence charter;
        private boolean onlyInStock;
        private boolean onlyWithValue;

        public ProductFilter() {
            //filter not hided fields
            Iterator<MetaField> iterator = filterableFields.iterator();
            while (iterator.hasNext()) {
                MetaField f = iterator.next();
                boolean hide = (f.hide & 4) == 4;
                if (hide)
                    iterator.remove();
            }
        }

        /**
         * Case-insensitive search over the searchable columns, true on the first column whose
         * value contains the text. An empty filter matches everything.
         */
        private boolean matchesFilter(OrderProductsListItem item, String filter) {
            boolean r = true;
            if (!TextUtils.isEmpty(filter)) {
                r = false;
                filter = filter.toLowerCase();
                boolean useRegex = false;
                // For example "ab*c" becomes the quoted parts "ab" and "c" joined by ".*", then
                // wrapped in ".*" on both sides when matched, so "xabyc" matches.
                if (filter.contains("*")) {
                    // "*" is a wildcard, everything else is matched literally
                    String[] parts = filter.split("\\*", -1);
                    StringBuilder regex = new StringBuilder();
                    for (int i = 0; i < parts.length; i++) {
                        if (i > 0)
                            regex.append(".*");
                        if (!parts[i].isEmpty())
                            regex.append(Pattern.quote(parts[i]));
                    }
                    filter = regex.toString();
                    useRegex = true;
                }
                for (Iterator<MetaField> iterator = filterableFields.iterator(); iterator.hasNext(); ) {
                    MetaField f = iterator.next();

                    try {
                        Field field = OrderProductsListItem.class.getField(f.name);
                        Object fieldValue = field.get(item);
                        if (fieldValue != null) {
                            // Only non-null values are tested; since the loop stops at the first
                            // true, a null value leaves r false.
                            r = useRegex ? fieldValue.toString().toLowerCase().matches(".*" + filter + ".*") :
                                    fieldValue.toString().toLowerCase().contains(filter);
                        }

                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                    if (r)
                        break;
                }
            }

            return r;
        }

        /**
         * Saves the sort and reruns the filter with the last search text.
         */
        public void setSort(String field, boolean desc) {
            sortField = field;
            sortDescending = desc;
            filter(charter, filterListener);
        }

        /**
         * A null list becomes a null array, which applyCriteria treats as no filter-id
         * restriction.
         */
        public void setFilterCriteria(int productGroupId, List<Integer> filterIds, boolean onlyInStock, boolean onlyWithValue, int pos) {
            pendingPosition = pos;

            int[] ids = null;

            if (filterIds != null) {
                ids = new int[filterIds.size()];
                for (int i = 0; i < filterIds.size(); i++)
                    ids[i] = filterIds.get(i);
            }

            applyCriteria(productGroupId, ids, onlyInStock, onlyWithValue);
        }

        /**
         * Stores the criteria and refreshes the header arrows, but skips the filter pass when
         * there are no source products yet.
         */
        public void applyCriteria(int productGroupId, int[] filterIds, boolean onlyInStock, boolean onlyWithValue) {
            filterProductIds = filterIds;
            this.productGroupId = productGroupId;
            this.onlyWithValue = onlyWithValue;
            this.onlyInStock = onlyInStock;

            updateSortArrows(productFilter.sortField, productFilter.sortDescending);

            if (sourceProducts == null || sourceProducts.size() <= 0)
                return;

            filter(charter, filterListener);
        }

        /**
         * Runs on Filter's worker thread. Checks run in order: group, filter ids, text, has-value,
         * in-stock, then the survivors are sorted.
         */
        @Override
        protected FilterResults performFiltering(CharSequence charter) {

            Log.d("ProductsAdapter", "performFiltering");

            // Remembered so later setSort and applyCriteria calls reapply the same text.
            this.charter = charter;

            FilterResults result = new FilterResults();
            try {

                ArrayList<OrderProductsListItem> filteredDataList = new ArrayList<>();

                if (getSourceProducts() != null) {
                    for (Iterator<OrderProductsListItem> iterator = getSourceProducts().iterator(); iterator.hasNext(); ) {
                        OrderProductsListItem orderProductItem = iterator.next();
                        boolean ok = true;

                        if (productGroupId != -1)
                            ok = orderProductItem.ProductGroup_Id == productGroupId;

                        // the product must carry at least one of the selected filter ids
                        if (ok && filterProductIds != null && filterProductIds.length > 0) {
                            ok = false;

                            if (!TextUtils.isEmpty(orderProductItem.ProductFilters)) {
                                for (String filterId : orderProductItem.ProductFilters.split(",")) {
                                    // Entries in ProductFilters that are not integers are skipped.
                                    int id;
                                    try {
                                        id = Integer.parseInt(filterId);
                                    } catch (NumberFormatException e) {
                                        continue;
                                    }
                                    for (int filterProductId : filterProductIds) {
                                        if (id == filterProductId) {
                                            ok = true;
                                            break;
                                        }
                                    }
                                    if (ok) {
                                        break;
                                    }
                                }
                            }
                        }

                        // The text match is reached only by products that passed the cheaper group
                        // and filter-id checks.
                        if (ok && charter != null && charter.length() > 0)
                            ok = matchesFilter(orderProductItem, charter.toString());

                        if (ok && onlyWithValue)
                            ok = orderProductItem.hasValue();

                        // Only a positive RestStock_Qty counts as in stock.
                        if (ok && onlyInStock) {
                            ok = orderProductItem.RestStock_Qty > 0;
                        }
                        if (ok)
                            filteredDataList.add(orderProductItem);
                    }
                }

                // An unknown sort field is printed and the list stays in source order.
                if (sortField != null) {
                    try {
                        Collections.sort(filteredDataList, new FieldComparator(sortField, sortDescending));
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                }

                result.count = filteredDataList.size();
                result.values = filteredDataList;

            } catch (Throwable exc) {
                // On failure values stays null, and publishResults then leaves displayedProducts
                // null, which the data source pages as empty.
                AppLogger.logError("ProductsAdapter", exc);
            }

            Log.d("ProductsAdapter", "Name:" + ((charter == null) ? "null" : charter.toString()) + ", count:" + result.count);
            return result;
        }

        /**
         * Runs on the main thread, swapping in the new list and submitting a fresh PagedList over
         * it.
         */
        @Override
        protected void publishResults(CharSequence charter, FilterResults filterResults) {
            displayedProducts = (ArrayList<OrderProductsListItem>) filterResults.values;
            submitList(buildPagedList());
            notifyDataSetChanged();
        }
    }

    /**
     * Uses the system display density and truncates; at density 2.5, 4 dp gives 10 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Truncates; 1080 px at density 2.625 gives 411 dp.
     */
    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public void setHeaderClickListener(View.OnClickListener listener) {
        holderClickListener = listener;
    }

    public ArrayList<Integer> getProductFilterIds() {
        return productFilterIds;
    }

    public ArrayList<Integer> getProductGroupIds() {
        return productGroupIds;
    }

    /**
     * Indexes the unfiltered source list, not the displayed order.
     */
    public OrderProductsListItem getProductAt(int position) {
        return getSourceProducts().get(position);
    }

    public ArrayList<OrderProductsListItem> getSourceProducts() {
        return sourceProducts;
    }

    public View.OnClickListener getItemClickListener() {
        return itemClickListener;
    }

    // 0 is the header row, 1 a product row
    @Override
    public int getItemViewType(int position) {
        return hasHeader() && position == 0 ? 0 : 1;
    }

    /**
     * Reads headerShown, which getItemViewType and onBindViewHolder use to offset positions by
     * one.
     */
    public boolean hasHeader() {
        return headerShown;
    }

    public void setItemClickListener(View.OnClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

}
