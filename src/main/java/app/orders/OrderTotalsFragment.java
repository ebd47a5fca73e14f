/*
 * Shows an order's totals in three rows (order, return, rest), each with a quantity, a count and a
 * sum line of up to five amounts. onCreate loads and sorts the metadata fields, which onCreateView
 * then reads to hide whole sections and to set the five flags choosing which amounts appear.
 * onViewCreated observes the totals held by the activity's EditOrderViewModel and calls bindTotals
 * on each value, so the flags are already set before any binding.
 */
package app.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.orders.OrderAmounts;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class OrderTotalsFragment extends Fragment {

    private EditOrderViewModel viewModel;
    /**
     * Filled by loadMetaFields in onCreate and only read in onCreateView; it is null before
     * onCreate runs.
     */
    private ArrayList<MetaField> metaFields;
    private View rootView;
    private TextView orderQtyText;
    private TextView orderPosCountText;
    private TextView orderSumText;
    private TextView returnQtyText;
    private TextView returnPosCountText;
    private TextView returnSumText;
    private TextView restQtyText;
    private TextView restPosCountText;
    private TextView restSumText;

    /**
     * Each flag gates one of five column positions in every sum row; they start false, so a column
     * stays hidden unless a visible metadata field with the matching name is found.
     */
    private boolean showPriceSale = false;
    private boolean showPriceSale2 = false;
    private boolean showPriceSale3 = false;
    private boolean showPriceSale4 = false;
    private boolean showPriceSale5 = false;

    /**
     * decimal3Format keeps up to three fraction digits and drops trailing zeros (2.5 gives "2.5",
     * 4.0 gives "4"); decimal2Format always shows two (2.5 gives "2.50").
     */
    DecimalFormat decimal3Format = new DecimalFormat("0.###");
    DecimalFormat decimal2Format = new DecimalFormat("0.00");

    public static OrderTotalsFragment newInstance() {
        return new OrderTotalsFragment();
    }

    /**
     * Builds a sum row from five amounts, each shown only when its flag is on and followed by two
     * spaces: with only the first and third flags on and row 1 amounts 5 and 120.5, the result is
     * "5.00  120.50  ". A rowNum outside 1 to 3, or all flags off, gives an empty string.
     */
    private  String formatTotalsRow(int rowNum, OrderAmounts totals){
        String s = "";
        switch (rowNum){
            case 1:
                s = "" +
                    (showPriceSale  ? decimal2Format.format(totals.discountTotal) + "  " : "") +
                    (showPriceSale2 ? decimal2Format.format(totals.taxTotal) + "  " : "") +
                    (showPriceSale3 ? decimal2Format.format(totals.grandTotal) + "  " : "") +
                    (showPriceSale4 ? decimal2Format.format(totals.paidTotal) + "  " : "") +
                    (showPriceSale5 ? decimal2Format.format(totals.debtTotal) + "  " : "");
                break;
            case 2:
                s = "" +
                        (showPriceSale  ? decimal2Format.format(totals.volume) + "  " : "") +
                        (showPriceSale2 ? decimal2Format.format(totals.distance) + "  " : "") +
                        (showPriceSale3 ? decimal2Format.format(totals.cost) + "  " : "") +
                        (showPriceSale4 ? decimal2Format.format(totals.margin) + "  " : "") +
                        (showPriceSale5 ? decimal2Format.format(totals.profit) + "  " : "") ;
                break;
            case 3:
                s = "" +
                        (showPriceSale  ? decimal2Format.format(totals.refundTotal) + "  " : "") +
                        (showPriceSale2 ? decimal2Format.format(totals.creditTotal) + "  " : "") +
                        (showPriceSale3 ? decimal2Format.format(totals.bonusTotal) + "  " : "") +
                        (showPriceSale4 ? decimal2Format.format(totals.shippingCost) + "  " : "") +
                        (showPriceSale5 ? decimal2Format.format(totals.insuranceCost) + "  " : "") ;
                break;
        }
        return s;
    }

    private void setPriceSaleFlag(String priceSaleFieldName, int visibility){
        // Only View.VISIBLE counts as shown; GONE or INVISIBLE both clear the flag.
        boolean isVisible = (visibility  != View.VISIBLE) ? false : true;
        // Names other than the five price fields leave every flag untouched.
        switch (priceSaleFieldName){
            case "Price_Sale":
                showPriceSale = isVisible;
                break;
            case "Price_Sale2":
                showPriceSale2 = isVisible;
                break;
            case "Price_Sale3":
                showPriceSale3 = isVisible;
                break;
            case "Price_Sale4":
                showPriceSale4 = isVisible;
                break;
            case "Price_Sale5":
                showPriceSale5 = isVisible;
                break;
        }
    }

    private void loadMetaFields(){
        HashMap mdMap = ORM.getMDMap("10802");
        // The raw map's values are copied into a new list so they can be sorted by
        // MetaField.MFComparator without touching the map.
        metaFields = new ArrayList<>(mdMap.values());
        Collections.sort(metaFields, MetaField.MFComparator);
    }

    private void bindTotals(OrderAmounts totals) {
        // A null totals value clears all nine text fields instead of formatting anything.
        if (totals == null ||
                orderQtyText == null ||
                orderSumText == null ||
                restSumText == null ||
                returnSumText == null ||
                returnQtyText == null ||
                restQtyText == null
        ){
            orderQtyText.setText(null);
            orderPosCountText.setText(null);
            orderSumText.setText(null);
            returnQtyText.setText(null);
            returnPosCountText.setText(null);
            returnSumText.setText(null);
            restQtyText.setText(null);
            restPosCountText.setText(null);
            restSumText.setText(null);
            return;
        }

        // Quantities use the three-digit format, counts are printed as whole values with
        // String.valueOf, and each section's sum line comes from formatTotalsRow with its own row
        // number.
        orderQtyText.setText(decimal3Format.format(totals.subtotal));
        orderPosCountText.setText(String.valueOf(totals.lineCount));
        orderSumText.setText(formatTotalsRow(1, totals));
        returnQtyText.setText(decimal3Format.format(totals.weight));
        returnPosCountText.setText(String.valueOf(totals.itemCount));
        returnSumText.setText(formatTotalsRow(2, totals));
        restQtyText.setText(decimal3Format.format(totals.packageCount));
        restPosCountText.setText(String.valueOf(totals.packageTotal));
        restSumText.setText(formatTotalsRow(3, totals));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading here, before the view exists, gives onCreateView a ready list to iterate.
        loadMetaFields();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.order_totals_fragment_new, container, false);

        // Section containers whose visibility the metadata loop below sets.
        View layout1 =  rootView.findViewById(R.id.layout_order);
        View layout2 =  rootView.findViewById(R.id.layout_return);
        View layout3 =  rootView.findViewById(R.id.layout_rest);

        orderQtyText = rootView.findViewById(R.id.textOrderQty);
        orderPosCountText= rootView.findViewById(R.id.textOrderPosCount);
        orderSumText= rootView.findViewById(R.id.textOrderSum);

        returnQtyText= rootView.findViewById(R.id.textReturnQty);
        returnPosCountText= rootView.findViewById(R.id.textReturnPosCount);
        returnSumText= rootView.findViewById(R.id.textReturnSum);

        restQtyText= rootView.findViewById(R.id.textRestQty);
        restPosCountText= rootView.findViewById(R.id.textRestPosCount);
        restSumText= rootView.findViewById(R.id.textRestSum);

        //------------ show or hide -----------------------
        int visibility;
        // Worked example of the hide test: hide 6 gives 6 & 4 = 4, so GONE; hide 3 gives 3 & 4 =
        // 0, so VISIBLE.
        for (MetaField field: metaFields){
            // bit 4 of the hide flags marks the field as hidden
            visibility = ((field.hide & 4) == 4) ?  View.GONE : View.VISIBLE;

                // Section fields hide or show their layout at once, while price fields only set a
                // flag that takes effect the next time bindTotals formats a row; unlisted names
                // are ignored.
                switch (field.name) {
                    case "Order_Qty":
                        layout1.setVisibility(visibility);
                        break;
                    case "Return_Qty":
                        layout2.setVisibility(visibility);
                        break;
                    case "Rest_Qty":
                        layout3.setVisibility(visibility);
                        break;
                    case "Price_Sale":
                    case "Price_Sale2":
                    case "Price_Sale3":
                    case "Price_Sale4":
                    case "Price_Sale5":
                        setPriceSaleFlag(field.name,  visibility);
                }
        }
        // The price flags are final by here, before onViewCreated starts observing totals.
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoping to requireActivity returns the same EditOrderViewModel to every fragment of the
        // host activity, so this fragment reads the totals shared within that activity.
        viewModel = new ViewModelProvider(requireActivity()).get(EditOrderViewModel.class);

        // Observing with the view's lifecycle owner ties the observer to this view, so a recreated
        // view registers a fresh one rather than adding to the fragment's.
        viewModel.getTotals().observe(getViewLifecycleOwner(), totals -> {
           bindTotals(totals);
        });
    }
}
