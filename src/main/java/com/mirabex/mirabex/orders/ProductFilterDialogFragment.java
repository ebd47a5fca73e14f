/*
 * A dialog that lets the user narrow a product list by group, by a set of product filters, by two
 * zero-quantity check boxes and, when requested, by a loading-sheet choice. Arguments supply the
 * groups and filters to offer plus the values to preselect. onCreate resolves them into lists, and
 * onCreateDialog builds the views and applies the preselection. The result goes to a
 * FilterListener taken from the host activity or parent fragment. OK reports the chosen values,
 * the neutral button asks for all products, and Cancel just closes.
 */
package com.mirabex.mirabex.orders;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.common.AppUtils;

import com.mirabex.al_classes.types.Mobi_ProductFilter;
import com.mirabex.al_classes.types.Mobi_ProductGroup;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductFilterDialogFragment extends DialogFragment {
	
	private FilterListener			listener;
	private Spinner					groupSpinner;
	private Spinner					loadingFilterSpinner;
	private ArrayList<Mobi_ProductFilter>		filters;
	private ArrayList<Mobi_ProductGroup>		groups;
	private ListView				filterList;
	private CheckBox				hideZeroStockBox;
	private CheckBox				showZeroQtyBox;
	private Map<Integer, Boolean>	checkedStates;
	/**
	 * Loading-sheet value, taken from EXTRA_LOADING_SHEET_FILTER and then kept equal to the
	 * selected spinner position; it stays 0 when that key is absent.
	 */
	private int						valriVoFilter;
	/**
	 * Both flags are read only in onCreateDialog, so their setters must be called before the
	 * dialog is shown.
	 */
	private boolean					showZeroQtyEnabled	= true;
	private boolean					hideZeroStockEnabled	= true;
	
	public interface FilterListener {
		void onFilterApplied(long productGroupId, Long[] filterIds, boolean hideZeroStock,
							 boolean showZeroQty, int valriVoFilter);
		
		void onAllProductsSelected();
	}
	
	public ProductFilterDialogFragment() {
		// Default filter list, used when EXTRA_AVAIL_FILTERS is not given; it is empty if product
		// data is not loaded.
		filters = (ORM.mobi_Products == null) ? new ArrayList<Mobi_ProductFilter>()
				: ORM.mobi_Products.prodfilters;
		checkedStates = new HashMap<>();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A parent fragment that implements FilterListener wins over the activity. Whichever
		// implements it replaces any listener set earlier through setListener.
		if (context instanceof FilterListener) {
			setListener((FilterListener) context);
		}
		
		Fragment parentFragment = getParentFragment();
		if (parentFragment != null && parentFragment instanceof FilterListener) {
			setListener((FilterListener) parentFragment);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are read without a null check, so the dialog must be created with an argument
		// bundle.
		ArrayList<Integer> groupIds = getArguments().getIntegerArrayList("EXTRA_AVAIL_GROUPS");
		ArrayList<Integer> filterIds = getArguments().getIntegerArrayList("EXTRA_AVAIL_FILTERS");
		groups = AppUtils.getProductGroupsByIds(getContext(), groupIds);
		if (filterIds != null) filters = AppUtils.getProductFiltersByIds(getContext(), filterIds);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.products_filter, null);
		builder.setView(view);
		
		showZeroQtyBox = view.findViewById(R.id.cbShowZeroQty);
		if (!showZeroQtyEnabled) showZeroQtyBox.setVisibility(View.GONE);
		hideZeroStockBox = view.findViewById(R.id.cbHideZeroStock);
		if (!hideZeroStockEnabled) hideZeroStockBox.setVisibility(View.GONE);
		
		groupSpinner = view.findViewById(R.id.spinner);
		ArrayAdapter<Mobi_ProductGroup> groupSpinnerAdapter = new ArrayAdapter<>(
				getContext(), android.R.layout.simple_spinner_item, groups);
		groupSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		groupSpinner.setAdapter(groupSpinnerAdapter);
		
		filterList = view.findViewById(R.id.listView);
		ArrayAdapter<Mobi_ProductFilter> filterAdapter = new ArrayAdapter<>(getContext(),
				android.R.layout.simple_list_item_multiple_choice,
				filters);
		filterList.setAdapter(filterAdapter);
		
		Bundle args = getArguments();
		if (args != null) {
			showZeroQtyBox.setChecked(getArguments().getBoolean("EXTRA_SHOW_ZERO_QTY", false));
			hideZeroStockBox
					.setChecked(getArguments().getBoolean("EXTRA_SHOW_ZERO_STOCK", false));
			if (args.containsKey("EXTRA_PROD_FILTERS")) {
				int[] filtersArr = getArguments().getIntArray("EXTRA_PROD_FILTERS");
				// Each stored id checks the first filter with that id, and ids with no match are
				// skipped. Example: filter ids 5, 7, 9 and stored ids 9, 3 check position 2 only.
				for (int filterId : filtersArr) {
					for (int i = 0; i < filters.size(); i++) {
						if (filters.get(i).ProductFilter_Id == filterId) {
							filterList.setItemChecked(i, true);
							break;
						}
					}
				}
			}
			if (args.containsKey("EXTRA_PROD_GROUP")) {
				int groupId = getArguments().getInt("EXTRA_PROD_GROUP", -1);
				// If no group has the stored id, the spinner keeps its default selection.
				for (int i = 0; i < groups.size(); i++) {
					if (groups.get(i).ProductGroup_Id == groupId) {
						groupSpinner.setSelection(i);
						break;
					}
				}
			}
			if (args.containsKey("EXTRA_LOADING_SHEET_FILTER")) {
				valriVoFilter = getArguments().getInt("EXTRA_LOADING_SHEET_FILTER", -1);
				View layout = view.findViewById(R.id.loadingFilterLayout);
				// -1 means no loading filter, so the block is hidden. Any other value is used
				// directly as the spinner position and also hides the zero-quantity box.
				if (valriVoFilter != -1) {
					layout.setVisibility(View.VISIBLE);
					loadingFilterSpinner = view.findViewById(R.id.spinnerLoadingFilter);
					String[] loadingFilterValues =
							getResources().getStringArray(R.array.loading_filter_values);
					ArrayAdapter<String> loadingFiltersAdapter = new ArrayAdapter<>(getContext(),
							R.layout.spinner_item, loadingFilterValues);
					loadingFiltersAdapter.setDropDownViewResource(
							android.R.layout.simple_spinner_dropdown_item);
					loadingFilterSpinner.setAdapter(loadingFiltersAdapter);
					loadingFilterSpinner
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view,
														   int position, long id) {
									valriVoFilter = position;
								}
								
								@Override
								public void onNothingSelected(AdapterView<?> parent) {
									valriVoFilter = 0;
								}
							});
					loadingFilterSpinner.setSelection((valriVoFilter));
					showZeroQtyBox.setVisibility(View.GONE);
				} else layout.setVisibility(View.GONE);
			}
		}
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The sparse array can hold positions that were unchecked, so only entries whose
				// value is true count. Example: {0: true, 2: false, 3: true} reports the ids of
				// filters 0 and 3.
				SparseBooleanArray checked = filterList.getCheckedItemPositions();
				ArrayList<Long> checkedFilterIds = new ArrayList<>();
				for (int j = 0; j < checked.size(); j++) {
					if (checked.valueAt(j)) {
						int key = checked.keyAt(j);
						Mobi_ProductFilter item = filters.get(key);
						checkedFilterIds.add((long) item.ProductFilter_Id);
					}
				}
				Mobi_ProductGroup selectedGroup = (Mobi_ProductGroup) groupSpinner.getSelectedItem();
				Long[] filterIdsArr = checkedFilterIds
						.toArray(new Long[checkedFilterIds.size()]);
				// listener must be set by now; the group id and the loading-sheet value come from
				// the current selections.
				listener.onFilterApplied(selectedGroup.ProductGroup_Id,
						filterIdsArr, hideZeroStockBox.isChecked(), showZeroQtyBox.isChecked(),
						valriVoFilter);
				dialog.dismiss();
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setNeutralButton(R.string.menu_all_prods, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reports no filter values; the listener decides what showing all products means.
				listener.onAllProductsSelected();
				dialog.dismiss();
			}
		});
		return builder.create();
	}
	
	public void setListener(FilterListener listener) {
		this.listener = listener;
	}
	
	public void setShowZeroQtyEnabled(boolean showZeroQtyEnabled) {
		this.showZeroQtyEnabled = showZeroQtyEnabled;
	}
	
	public void setHideZeroStockEnabled(boolean hideZeroStockEnabled) {
		this.hideZeroStockEnabled = hideZeroStockEnabled;
	}
}
