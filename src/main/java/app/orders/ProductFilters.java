/*
 * Holds the product list filters (chosen product ids, a group and two show-zero flags) and stores
 * them in the default shared preferences under four keys. load and save are the two ends of that
 * round trip. hasFilters reports whether any field differs from its default.
 */
package app.orders;

import android.content.Context;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.mirabex.mirabex.AL;
import com.mirabex.mirabex.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ProductFilters {

	public List<Integer> productIds = new ArrayList<>();
	/**
	 * -1 means no group is selected; hasFilters treats any other value as an active filter.
	 */
	public int groupId = -1;
	public boolean showZero = false;
	public boolean showZeroStock = false;

	public ProductFilters() {
	}


	public ProductFilters(List<Integer> productIds, int groupId, boolean showZero, boolean showZeroStock) {
		this();

		this.productIds = productIds;
		this.groupId = groupId;
		this.showZero = showZero;
		this.showZeroStock = showZeroStock;
	}

	public static ProductFilters load(Context context){
		List<Integer> productIds = new ArrayList<>();
		// Ids are kept as a JSON array string, so [3,7] becomes the list 3, 7. A missing or empty
		// value leaves the list empty.
		String jsonIds = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.prefs_key_products_filters), null);
		if (!TextUtils.isEmpty(jsonIds)) {
			try {
				JSONArray array = new JSONArray(jsonIds);
				for (int index = 0; index < array.length(); index++) {
					productIds.add(array.getInt(index));
				}
			} catch (JSONException e) {
				AL.LogErrorToServer(ProductFilters.class.getSimpleName(), e.getMessage(), e);
			}
		}
		int productGroupId = PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.prefs_key_products_group), -1);
		boolean showZero = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.prefs_key_products_show_zero), false);
		boolean showZeroStock = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.prefs_key_products_show_zero_stock), false);
		ProductFilters pf = new ProductFilters(productIds, productGroupId, showZero, showZeroStock);
		return pf;
	}

	public boolean hasFilters() {
		return (productIds != null && productIds.size() > 0) || groupId != -1 || showZero || showZeroStock;
	}

	public static void save(Context context, ProductFilters filters){

		int groupId = filters.groupId;
		List<Integer> products = filters.productIds;
		JSONArray array = new JSONArray();
		// A null list is written as an empty array, so it reads back as an empty list.
		if (products != null) for (Integer id : products){ array.put(id.intValue()); }
		String ids = array.toString();
		// apply() commits in memory at once and writes to disk in the background.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.prefs_key_products_filters), ids)
				.putInt(context.getString(R.string.prefs_key_products_group), groupId)
				.putBoolean(context.getString(R.string.prefs_key_products_show_zero), filters.showZero)
				.putBoolean(context.getString(R.string.prefs_key_products_show_zero_stock), filters.showZeroStock)
				.apply();

	}
}
