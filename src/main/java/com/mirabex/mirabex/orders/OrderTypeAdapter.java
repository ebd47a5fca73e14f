/*
 * An ArrayAdapter of order types whose filter returns no results and publishes nothing, so filter
 * requests leave the shown items unchanged.
 */
package com.mirabex.mirabex.orders;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.mirabex.al_classes.types.Mobi_OrderType;

import java.util.List;

public class OrderTypeAdapter extends ArrayAdapter<Mobi_OrderType> {
	public OrderTypeAdapter(Context context, int resource, List<Mobi_OrderType> list) {
		super(context, resource, list);
	}
	
	/**
	 * Replaces ArrayAdapter's default text filter.
	 */
	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence charSequence) {
				return null;
			}
			
			@Override
			protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
			}
		};
	}
}
