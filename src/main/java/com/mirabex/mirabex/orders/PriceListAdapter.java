/*
 * An array adapter of price lists whose contents can be swapped in one call.
 */
package com.mirabex.mirabex.orders;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class PriceListAdapter extends ArrayAdapter<PriceList> {
	public PriceListAdapter(Context context, int resource, List<PriceList> list) {
		super(context, resource, list);
	}
	
	/**
	 * Clears, then adds, so duplicates in newItems are kept and an empty list empties the adapter.
	 */
	public void replaceItems(List<PriceList> newItems) {
		clear();
		addAll(newItems);
	}
}
