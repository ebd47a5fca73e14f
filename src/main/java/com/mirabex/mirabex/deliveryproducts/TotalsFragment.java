/*
 * Shows per-group and grand totals of new quantities and amounts for the products in the
 * activity-scoped DeliveryProductViewModel. onCreate reads the captions of the three quantity
 * kinds from metadata, and onCreateView finds the header and groups containers. onActivityCreated
 * subscribes to groupsLive, and each update rebuilds both containers through showTotals and
 * addTotalGroup. Which quantity kinds appear depends on the current user's Use_Qty, Use_QtyV and
 * Use_QtyW flags.
 */
package com.mirabex.mirabex.deliveryproducts;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TotalsFragment extends Fragment {

    private static final String TAG = TotalsFragment.class.getSimpleName();

    private LinearLayout header;
    private LinearLayout groups;
    private ArrayList<MetaField> metaFields;

    private String qtyLabel;
    private String qtyVLabel;
    private String qtyWLabel;

    private DeliveryProductViewModel viewModel;

    public static Fragment newInstance() {
        return new TotalsFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = ViewModelProviders.of(getActivity()).get(DeliveryProductViewModel.class);
        if (viewModel != null && viewModel.groupsLive != null) {
            // With the view lifecycle owner, showTotals runs only while header and groups belong
            // to a live view.
            viewModel.groupsLive.observe(TotalsFragment.this.getViewLifecycleOwner(), new Observer<List<ProductGroupTotals>>() {
                @Override
                public void onChanged(List<ProductGroupTotals> data) {
                    showTotals(data);
                }
            });

        }
    }

    /**
     * Inflates one row with the group name and appends a sum line for each quantity kind enabled
     * for the user; when ORM.getUser() is null only the name is shown.
     */
    private void addTotalGroup(LinearLayout container, ProductGroupTotals totals, boolean isHeader) {
        View view = getLayoutInflater().inflate(R.layout.total_group_layout, container, false);
        ((TextView)view.findViewById(R.id.tv_name)).setText(totals.groupName);

        // df2 always prints two decimals for amounts (12.5 becomes 12.50); df6t prints up to three
        // and drops trailing zeros (2.0 becomes 2, 1.25 stays 1.25).
        DecimalFormat df2 = new DecimalFormat("0.00");
        DecimalFormat df6t = new DecimalFormat("0.###");

        if (ORM.getUser() != null) {
            if (ORM.getUser().Use_Qty) {
                View total = getLayoutInflater().inflate(R.layout.total_sum_layout, (ViewGroup) view, false);
                ((TextView)total.findViewById(R.id.labelQty)).setText(qtyLabel);
                ((TextView) total.findViewById(R.id.valueQty)).setText(df6t.format(totals.newQtyTotal));
                ((TextView) total.findViewById(R.id.valueSum)).setText(df2.format(totals.newAmountTotal));
                ((ViewGroup) view).addView(total);
            }
            if (ORM.getUser().Use_QtyV) {
                View total = getLayoutInflater().inflate(R.layout.total_sum_layout, (ViewGroup) view, false);
                ((TextView) total.findViewById(R.id.labelQty)).setText(qtyVLabel);
                ((TextView) total.findViewById(R.id.valueQty)).setText(df6t.format(totals.newQtyVTotal));
                ((TextView) total.findViewById(R.id.valueSum)).setText(df2.format(totals.newAmountVTotal));
                ((ViewGroup) view).addView(total);
            }
            if (ORM.getUser().Use_QtyW) {
                View total = getLayoutInflater().inflate(R.layout.total_sum_layout, (ViewGroup) view, false);
                ((TextView) total.findViewById(R.id.labelQty)).setText(qtyWLabel);
                ((TextView) total.findViewById(R.id.valueQty)).setText(df6t.format(totals.newQtyWTotal));
                ((TextView) total.findViewById(R.id.valueSum)).setText(df2.format(totals.newAmountWTotal));
                ((ViewGroup) view).addView(total);
            }
        }

        container.addView(view);
        // The colour is set on the container rather than the new row, so the header container
        // turns light grey and the groups container transparent.
        if (isHeader) {
            container.setBackgroundColor(Color.LTGRAY);
        } else {
            container.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void showTotals(List<ProductGroupTotals> data) {
        // Id -1 marks the grand totals entry, which accumulates each group's six sums, e.g. groups
        // with newQtyTotal 2 and 3.5 add 5.5.
        ProductGroupTotals grandTotals  = new ProductGroupTotals(-1, getString(R.string.grand_totals));

        // Both containers are emptied first because every update re-adds all rows; with null data
        // they stay empty and no grand total is drawn.
        groups.removeAllViews();
        header.removeAllViews();

        if (data != null) {
            for (ProductGroupTotals totals: data) {
                grandTotals.newQtyTotal += totals.newQtyTotal;
                grandTotals.newQtyVTotal += totals.newQtyVTotal;
                grandTotals.newQtyWTotal += totals.newQtyWTotal;
                grandTotals.newAmountTotal += totals.newAmountTotal;
                grandTotals.newAmountVTotal += totals.newAmountVTotal;
                grandTotals.newAmountWTotal += totals.newAmountWTotal;
                addTotalGroup(groups, totals, false);
            }
            addTotalGroup(header, grandTotals, true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captions come from the metadata map under key "10105"; a label stays null if no field
        // has that name.
        metaFields = new ArrayList<MetaField>(ORM.getMDMap("10105").values());
        for (MetaField mf : metaFields) {
            switch (mf.name) {
                case "Qty":
                    qtyLabel = mf.caption;
                    break;
                case "QtyV":
                    qtyVLabel = mf.caption;
                    break;
                case "QtyW":
                    qtyWLabel = mf.caption;
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {

        // header receives the grand totals row and groups the per-group rows, both filled by
        // showTotals.
        View view = inflater.inflate(R.layout.fragment_products_totals, container, false);

        header = view.findViewById(R.id.header);
        groups = view.findViewById(R.id.groups);

        return view;
    }
}
