/*
 * Backs a ListView of orders using two list references: items, which the rows show, and allItems,
 * the full set that the search filter reads. Both start as the list passed to the constructor. A
 * filter run sets items to a new list of cloned matches, or back to allItems itself for an empty
 * query, so the two may or may not be the same list. addItems and clearItems lock on the adapter,
 * and the filter copies allItems under that same lock. getView fills each row from an
 * OrderTypeInfo and highlights rows the ListView reports as checked.
 */
package com.mirabex.mirabex.orders.list;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.orders.OrderData;
import com.google.android.material.card.MaterialCardView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Level;

import app.common.AppLogger;
import app.orders.data.OrderTypeInfo;

public class OrderListAdapter extends BaseAdapter implements Filterable {
    public static final String logTag = OrderListAdapter.class.getSimpleName();
    /**
     * Each format is a new SimpleDateFormat built from the pattern of the app-wide format, so this
     * adapter has its own instances; isoDateFormat parses the stored order date text.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat(((SimpleDateFormat) ALApp.getDateTimeFormat()).toPattern());
    SimpleDateFormat dateFormat = new SimpleDateFormat(((SimpleDateFormat) ALApp.getDateFormat()).toPattern());
    SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    LayoutInflater inflater;

    ArrayList<OrderTypeInfo> items, allItems;

    OrderListAdapter.AdapterFilter orderFilter;

    public OrderListAdapter(ArrayList<OrderTypeInfo> aItemList) {
        items = aItemList;
        // This is the same reference, not a copy, so until a filter publishes, any change made
        // through items is also a change to allItems.
        allItems = items; // store all items here also
    }

    public void addItems(List<OrderTypeInfo> items) {
        // Appends to whatever items currently refers to. allItems gets the same items when it is a
        // separate list.
        synchronized (this) {
            this.items.addAll(items);

            // update backup too
            if (this.allItems != this.items)
                this.allItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        synchronized (this) {
            if (this.items != null)
                items.clear();
            // When both fields point to the same list, this second clear finds it already empty.
            allItems.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        if (orderFilter == null) {
            orderFilter = new AdapterFilter();
        }
        return orderFilter;
    }

    @Override
    public Object getItem(int i) {
        // A position at or past the end returns null instead of throwing.
        if (i < items.size())
            return items.get(i);
        else
            return null;
    }

    @Override
    public long getItemId(int i) {
        // The row position is used as the id, so ids follow positions and change when the shown
        // list is filtered.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final Context context = viewGroup.getContext();

        // The inflater comes from the first parent's context and is cached for all later rows.
        if (inflater == null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.orders_list_item_new, viewGroup, false);
        }

        // Recycled views can still carry the previous row's highlight, so it is cleared before
        // this row's checked state is applied.
        if (convertView instanceof MaterialCardView) {
            convertView.setActivated(false);
        }
        else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        // The parent is cast to ListView to read its sparse checked-position array. The loop looks
        // for this row's key. A key present with a false value leaves the row plain. Card rows are
        // marked through the activated state, and other layouts get a light gray background.
        SparseBooleanArray checked = ((ListView) viewGroup).getCheckedItemPositions();
        if (checked != null && checked.size() > 0) {
            for (int k = 0; k < checked.size(); k++) {
                if (checked.keyAt(k) == i) {
                    if (checked.valueAt(k)) {
                        if (convertView instanceof MaterialCardView) {
                            convertView.setActivated(true);
                        }
                        else
                            convertView.setBackgroundColor(Color.LTGRAY);
                    }
                    break;
                }
            }
        }

        OrderTypeInfo item = (OrderTypeInfo) getItem(i);
        TextView tvOrderType = convertView.findViewById(R.id.tvOrderType);
        tvOrderType.setText(item.orderTypeName);

        TextView tvCompName = convertView.findViewById(R.id.tvCompName);
        tvCompName.setText(item.compName);

        TextView tvRouteName = convertView.findViewById(R.id.tvAddress);
        tvRouteName.setText(item.routeName);

        TextView tvPersonName = convertView.findViewById(R.id.tvComDirection);
        tvPersonName.setText(item.person);

        TextView tvDate = convertView.findViewById(R.id.tvOrderDate);
        // The phone field supplies the order date text, expected in yyyy-MM-dd form. If the text
        // does not parse, it is logged and shown unchanged.
        String strOrderDate = item.phone;

        try {
            Date date = isoDateFormat.parse(strOrderDate);
            strOrderDate = dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        tvDate.setText(strOrderDate);


        // sortOrder is the status code. Values 0, 1 and 2 choose a colour. Any other value leaves
        // the text colour the view already had, which on a recycled view is the previous row's
        // colour.
        String statusText = OrderData.statusTextFor(context, item.sortOrder);

        TextView tvStatus = convertView.findViewById(R.id.tvOrderStatus);
        tvStatus.setText(statusText);

        switch (item.sortOrder) {
            case 0: { // Новый
                tvStatus.setTextColor(viewGroup.getContext().getResources().getColor(R.color.textColorOrderNew));
                break;
            }
            case 1: { // Собран
                tvStatus.setTextColor(viewGroup.getContext().getResources().getColor(R.color.textColorOrderReady));
                break;
            }
            case 2: { // Отправлен
                tvStatus.setTextColor(viewGroup.getContext().getResources().getColor(R.color.textColorOrderSent));
                break;
            }
        }

        TextView tvProdsQty = convertView.findViewById(R.id.tvProdsQty);
        // sentFlag is shown as a number in the product quantity field.
        tvProdsQty.setText(String.valueOf(item.sentFlag));

        // timestamp is taken as milliseconds since the epoch for the creation time.
        Date createTime = new Date(item.timestamp);
        TextView tvCreateTime = convertView.findViewById(R.id.tvCreateDate);
        tvCreateTime.setText(dateTimeFormat.format(createTime));

        return convertView;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    class AdapterFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // An empty query returns the allItems object itself, so publishing it makes items and
            // allItems the same list again.
            if (constraint == null || constraint.length() <= 0) {
                results.count = allItems.size();
                results.values = allItems;
                return results;
            } else {
                String filterStr = constraint.toString().toLowerCase();
                ArrayList<OrderTypeInfo> fItems = new ArrayList<>();
                ArrayList<OrderTypeInfo> source;
                // The snapshot is taken under the adapter lock because this method runs on the
                // filter's worker thread, while addItems and clearItems change allItems from other
                // threads.
                synchronized (OrderListAdapter.this) {
                    source = new ArrayList<>(allItems);
                }
                for (OrderTypeInfo item : source) {
                    try {
                        // The match is a case-insensitive substring test on company name (which
                        // may be null), order type name or person. An exception for one item, such
                        // as a null name or a failed clone, is logged and only that item is
                        // skipped. Matches are clones, so edits to filtered rows do not reach
                        // allItems.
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
            // This runs on the UI thread and replaces only items. allItems keeps the full set for
            // the next search.
            items = (ArrayList<OrderTypeInfo>) results.values;
            notifyDataSetChanged();
        }

    }


}
