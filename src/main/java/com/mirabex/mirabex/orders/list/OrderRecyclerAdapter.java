/*
 * Shows orders in a RecyclerView through ListAdapter, which diffs each submitted list against the
 * previous one using DIFF_CALLBACK and holds the displayed list. The items field keeps the list
 * last given to setItems, and the search filter reads it. Filter results are submitted for display
 * without touching items, so an empty query brings back the full set. Selection is tracked
 * separately in selectedPositions, keyed by position. Each bind hands the row's selected flag and
 * the click listener to OrderViewHolder.
 */
package com.mirabex.mirabex.orders.list;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.mirabex.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

import app.common.AppLogger;
import app.orders.data.OrderTypeInfo;

public class OrderRecyclerAdapter extends ListAdapter<OrderTypeInfo, OrderViewHolder> implements Filterable {
    private static final String logTag = OrderRecyclerAdapter.class.getSimpleName();

    private int selectedPosition = RecyclerView.NO_POSITION;

    public static final DiffUtil.ItemCallback<OrderTypeInfo> DIFF_CALLBACK = new DiffUtil.ItemCallback<OrderTypeInfo>() {
        @Override
        public boolean areContentsTheSame(OrderTypeInfo oldItem, OrderTypeInfo newItem) {
            try {
                return oldItem.equals(newItem);
            } catch (Throwable ex) {
                AppLogger.logError(logTag, ex);
                return false;
            }
        }
        @Override
        public boolean areItemsTheSame(OrderTypeInfo oldItem, OrderTypeInfo newItem) {
            try {
                return oldItem.orderTypeCode == newItem.orderTypeCode;
            } catch (Throwable ex) {
                AppLogger.logError(logTag, ex);
                return false;
            }
        }
    };

    List<OrderTypeInfo> items;

    public void clearItems() {
        // A new empty list is submitted so that the change is dispatched. A null items list
        // is passed on to submitList as null.
        if (this.items != null)
            items = new ArrayList<>();

        // When items is already null, null is submitted, and ListAdapter shows an empty list for
        // it.
        setItems(this.items);
    }

    public void setItems(List<OrderTypeInfo> items) {
        super.submitList(items);
        this.items = items;
    }

    RecyclerFilter recyclerFilter;
    public SparseBooleanArray selectedPositions;

    protected OrderRecyclerAdapter(DiffUtil.ItemCallback<OrderTypeInfo> diffCallback) {
        super(diffCallback);
    }

    public OrderRecyclerAdapter() {
        this(DIFF_CALLBACK);
        // selectedPositions is created only by this constructor, not by the protected one.
        selectedPositions = new SparseBooleanArray();
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.orders_list_item_new2, parent, false);
        return new OrderViewHolder(view);
    }



    @Override
    public Filter getFilter() {
        if (recyclerFilter == null) {
            recyclerFilter = new RecyclerFilter();
        }
        return recyclerFilter;
    }

    public interface OnOrderClickListener {
        void onItemClick(View v, OrderTypeInfo item, int position);
        void onItemLongClick(View v, OrderTypeInfo item, int position);
    }

    public int getSelectedCount() {
        int selectedCount = 0;
        // Only entries holding true are counted. Positions that were put as false are stored but
        // not counted.
        for (int i = 0; i < selectedPositions.size(); i++) {
            if (selectedPositions.valueAt(i)) {
                selectedCount++;
            }
        }

        return selectedCount;
    }

    public void clearSelection() {
        selectedPositions.clear();
        // Rebinding every row clears the highlights on screen.
        notifyDataSetChanged();
    }

    public void selectAll() {
        // This marks positions 0 to getItemCount()-1 of the list currently shown, which after a
        // search is the filtered list.
        for (int i = 0; i < getItemCount(); i++) {
            selectedPositions.put(i, true);
        }

        notifyDataSetChanged();
    }

    public OrderTypeInfo getOrderAt(int position){
        return super.getItem(position);
    }

    public void replaceItem(OrderTypeInfo item, int pos) {
        // The list shown is read-only: the row is replaced in a copy, and in the full list the
        // search filters.
        List<OrderTypeInfo> shown = new ArrayList<>(this.getCurrentList());
        // set returns the replaced row, which indexOf (using equals) then finds in items. items is
        // copied before the change so the list submitted earlier is not altered. For example, if
        // the filtered row at position 0 is at index 7 in items, both shown[0] and items[7] become
        // the new item.
        OrderTypeInfo old = shown.set(pos, item);
        if (items != null && items.indexOf(old) >= 0) {
            items = new ArrayList<>(items);
            items.set(items.indexOf(old), item);
        }
        super.submitList(shown);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        // The selected flag is looked up by position, so it stays with the position rather than
        // with the order when the list changes.
        holder.bind(getOrderAt(position), clickListener, selectedPositions.get(position, false));
    }

    private OnOrderClickListener clickListener;

    public void setClickListener(OnOrderClickListener listener) {
        this.clickListener = listener;
    }

    class RecyclerFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // An empty query resubmits the items list itself.
            if (constraint == null || constraint.length() <= 0) {
                results.count = items.size();
                results.values = items;
                return results;
            } else {
                String filterStr = constraint.toString().toLowerCase();
                ArrayList<OrderTypeInfo> fItems = new ArrayList<>();
                // This iterates items directly on the filter's worker thread, without taking a
                // copy first.
                for (OrderTypeInfo item : items) {
                    try {
                        if (    (item.compName != null && item.compName.toLowerCase().contains(filterStr))  ||
                                item.orderTypeName.toLowerCase().contains(filterStr) ||
                                item.person.toLowerCase().contains(filterStr)
                        ) {
                            fItems.add((OrderTypeInfo) item.clone());
                        }
                    } catch (Exception e) {
                        AppLogger.logWithThrowable(logTag, Level.ERROR, e);
                    }
                }

                results.count = fItems.size();
                results.values = fItems;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // submitList diffs in the background. notifyDataSetChanged then forces every row to
            // rebind, which also refreshes the selection highlights.
            submitList((List<OrderTypeInfo>) results.values);
            notifyDataSetChanged();
        }

    }


}
