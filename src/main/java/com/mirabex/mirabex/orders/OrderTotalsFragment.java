/*
 * Shows totals for the order being edited in three rows (order, return, rest), each with a
 * quantity, a count and five sums. The host activity must implement OrderHolder. onAttach takes
 * the current OrderAmounts from it and registers this fragment as its edit listener. Each
 * onOrderChanged call then pulls fresh amounts and rewrites the texts. onCreate loads the field
 * metadata that onCreateView uses to hide whole rows or single price columns before the first
 * fill, and text updates are skipped until both the amounts and the views exist.
 */
package com.mirabex.mirabex.orders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class OrderTotalsFragment extends Fragment implements EditOrderActivity.OrderEditListener {
	
	private static final String TAG = OrderTotalsFragment.class.getSimpleName();
	
	private View					rootView;
	private OrderHolder				orderHolder;
	/**
	 * Last amounts taken from orderHolder; updateTotals does nothing while this is null.
	 */
	private OrderAmounts			orderTotals;
	
	private TextView				textOrderQty;
	private TextView				textOrderPosCount;
	private TextView				textOrderSum;
	private TextView				textOrderSum2, textOrderSum3, textOrderSum4, textOrderSum5;
	private TextView				textReturnQty;
	private TextView				textReturnPosCount;
	private TextView				textReturnSum;
	private TextView				textReturnSum2, textReturnSum3, textReturnSum4, textReturnSum5;
	private TextView				textRestQty;
	private TextView				textRestPosCount;
	private TextView				textRestSum;
	private TextView				textRestSum2, textRestSum3, textRestSum4, textRestSum5;
	/**
	 * Sorted field metadata, filled in onCreate and read in onCreateView, so onCreate must run
	 * first.
	 */
	private ArrayList<MetaField>	metaFields;
	
	/**
	 * Shows or hides one price column in all three rows at once, so the order, return and rest
	 * sums of a price stay aligned. Names other than Price_Sale to Price_Sale5 match no case and
	 * change nothing.
	 */
	private void setPriceRowVisibility(String fieldName, int visibility) {
		switch(fieldName) {
			case "Price_Sale":
				textOrderSum.setVisibility(visibility);
				textReturnSum.setVisibility(visibility);
				textRestSum.setVisibility(visibility);
				break;
			case "Price_Sale2":
				textOrderSum2.setVisibility(visibility);
				textReturnSum2.setVisibility(visibility);
				textRestSum2.setVisibility(visibility);
				break;
			case "Price_Sale3":
				textOrderSum3.setVisibility(visibility);
				textReturnSum3.setVisibility(visibility);
				textRestSum3.setVisibility(visibility);
				break;
			case "Price_Sale4":
				textOrderSum4.setVisibility(visibility);
				textReturnSum4.setVisibility(visibility);
				textRestSum4.setVisibility(visibility);
				break;
			case "Price_Sale5":
				textOrderSum5.setVisibility(visibility);
				textReturnSum5.setVisibility(visibility);
				textRestSum5.setVisibility(visibility);
				break;
		}
	}
	
	/**
	 * Copies the map values into a list because HashMap iteration order is not defined; sorting
	 * with MFComparator gives onCreateView a fixed processing order.
	 */
	private void loadMetaFields() {
		HashMap<String, MetaField>	mfs	= ORM.getMDMap("10802");
		metaFields = new ArrayList<>(mfs.values());
		Collections.sort(metaFields, MetaField.MFComparator);
	}
	
	/**
	 * The argument bundle stays empty; the fragment reads no arguments and gets all its data from
	 * the host through OrderHolder.
	 */
	public static OrderTotalsFragment newInstance() {
		OrderTotalsFragment fragment = new OrderTotalsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Called from both onCreateView and onOrderChanged, either of which can come before the other
	 * side is ready. It returns early when the amounts are missing or the views are not yet found.
	 */
	private void updateTotals() {
		if (orderTotals == null) {return;}
		if ( (textOrderQty == null) || (textOrderSum == null) || (textOrderSum2 == null) || (textOrderSum3 == null) || (textOrderSum4 == null) || (textOrderSum5 == null) ||
				(textReturnQty == null) || (textReturnSum == null) || (textReturnSum2 == null) || (textReturnSum3 == null) || (textReturnSum4 == null) || (textReturnSum5 == null) ||
					(textRestQty == null) || (textRestSum == null) || (textRestSum2 == null) || (textRestSum3 == null) || (textRestSum4 == null) || (textRestSum5 == null)) {return;}
		// 0.### keeps at most three decimals and drops trailing zeros, so 2.5 shows as 2.5 and 3.0
		// as 3. 0.00 always shows two decimals, so 12.5 shows as 12.50.
		DecimalFormat qtyFormat = new DecimalFormat("0.###");
		DecimalFormat priceFormat = new DecimalFormat("0.00");
		// Each row's quantity, count and five sums take fixed OrderAmounts fields in this order,
		// so changing the layout's columns means changing these pairings too.
		textOrderQty.setText(qtyFormat.format(orderTotals.subtotal));
		textOrderPosCount.setText(String.valueOf(orderTotals.lineCount));
		textOrderSum.setText(priceFormat.format(orderTotals.discountTotal));
		textOrderSum2.setText(priceFormat.format(orderTotals.taxTotal));
		textOrderSum3.setText(priceFormat.format(orderTotals.grandTotal));
		textOrderSum4.setText(priceFormat.format(orderTotals.paidTotal));
		textOrderSum5.setText(priceFormat.format(orderTotals.debtTotal));
		textReturnQty.setText(qtyFormat.format(orderTotals.weight));
		textReturnPosCount.setText(String.valueOf(orderTotals.itemCount));
		textReturnSum.setText(priceFormat.format(orderTotals.volume));
		textReturnSum2.setText(priceFormat.format(orderTotals.distance));
		textReturnSum3.setText(priceFormat.format(orderTotals.cost));
		textReturnSum4.setText(priceFormat.format(orderTotals.margin));
		textReturnSum5.setText(priceFormat.format(orderTotals.profit));
		textRestQty.setText(qtyFormat.format(orderTotals.packageCount));
		textRestPosCount.setText(String.valueOf(orderTotals.packageTotal));
		textRestSum.setText(priceFormat.format(orderTotals.refundTotal));
		textRestSum2.setText(priceFormat.format(orderTotals.creditTotal));
		textRestSum3.setText(priceFormat.format(orderTotals.bonusTotal));
		textRestSum4.setText(priceFormat.format(orderTotals.shippingCost));
		textRestSum5.setText(priceFormat.format(orderTotals.insuranceCost));
	}
	
	@Override
	public void onOrderChanged() {
		// Re-reads the amounts instead of keeping the old reference, then redraws; the screen is
		// unchanged if the view does not exist yet.
		orderTotals = orderHolder.getOrderAmounts();
		updateTotals();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that is not an OrderHolder fails here with a ClassCastException naming the
		// context, so the error shows at attach time.
		try {
			orderHolder = (OrderHolder) context;
			// The amounts are taken before registering, so the first updateTotals from
			// onCreateView already has data.
			orderTotals = orderHolder.getOrderAmounts();
			orderHolder.setEditListener(this);
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OrderHolder");
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// onAttach registers again when the fragment is attached once more.
		if (orderHolder != null) {
			orderHolder.setEditListener(null);
			orderHolder = null;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadMetaFields();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.order_totals_fragment, container, false);
		View	layoutOrder = rootView.findViewById(R.id.layout_order);
		View	layoutReturn = rootView.findViewById(R.id.layout_return);
		View	layoutRest = rootView.findViewById(R.id.layout_rest);
		textOrderQty = rootView.findViewById(R.id.textOrderQty);
		textOrderPosCount = rootView.findViewById(R.id.textOrderPosCount);
		textOrderSum = rootView.findViewById(R.id.textOrderSum);
		textOrderSum2 = rootView.findViewById(R.id.textOrderSum2);
		textOrderSum3 = rootView.findViewById(R.id.textOrderSum3);
		textOrderSum4 = rootView.findViewById(R.id.textOrderSum4);
		textOrderSum5 = rootView.findViewById(R.id.textOrderSum5);
		textReturnQty = rootView.findViewById(R.id.textReturnQty);
		textReturnPosCount = rootView.findViewById(R.id.textReturnPosCount);
		textReturnSum = rootView.findViewById(R.id.textReturnSum);
		textReturnSum2 = rootView.findViewById(R.id.textReturnSum2);
		textReturnSum3 = rootView.findViewById(R.id.textReturnSum3);
		textReturnSum4 = rootView.findViewById(R.id.textReturnSum4);
		textReturnSum5 = rootView.findViewById(R.id.textReturnSum5);
		textRestQty = rootView.findViewById(R.id.textRestQty);
		textRestPosCount = rootView.findViewById(R.id.textRestPosCount);
		textRestSum = rootView.findViewById(R.id.textRestSum);
		textRestSum2 = rootView.findViewById(R.id.textRestSum2);
		textRestSum3 = rootView.findViewById(R.id.textRestSum3);
		textRestSum4 = rootView.findViewById(R.id.textRestSum4);
		textRestSum5 = rootView.findViewById(R.id.textRestSum5);
		// Each metadata field can switch one whole row, through its quantity field, or one price
		// column; other names are ignored.
		for (MetaField mf : metaFields) {
			// bit 4 of the hide flags hides the field on this screen
			boolean hidden = (mf.hide & 4) == 4;
			// Example: hide = 6 gives 6 & 4 = 4, so the element becomes GONE; hide = 3 gives 0, so
			// it stays VISIBLE.
			int visible = (hidden) ? View.GONE : View.VISIBLE;
			switch (mf.name) {
				case "Order_Qty":
					layoutOrder.setVisibility(visible);
					break;
				case "Return_Qty":
					layoutReturn.setVisibility(visible);
					break;
				case "Rest_Qty":
					layoutRest.setVisibility(visible);
					break;
				case "Price_Sale":
				case "Price_Sale2":
				case "Price_Sale3":
				case "Price_Sale4":
				case "Price_Sale5":
					setPriceRowVisibility(mf.name, visible);
					break;
			}
		}
		// Fills the new views with the amounts obtained in onAttach or a later onOrderChanged.
		updateTotals();
		return rootView;
	}
}
