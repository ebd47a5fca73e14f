/*
 * Builds the rows in code as horizontal LinearLayouts of TextViews, one per column, and hands each
 * row to DeliveryProductViewHolder to fill. The constructor fixes the column list and its total
 * width once. setHeaderView and onCreateViewHolder both go through addColumnViews, so header cells
 * and row cells get the same widths, margins and alignment and line up. setItems replaces the list
 * without notifying the RecyclerView.
 */
package com.mirabex.mirabex.deliveryproducts;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.mirabex.ORM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Delivery product rows, one column per metadata "10105" field that is not hidden (hide bit 4)
 * and that DeliveryProduct has, in the metadata order. When all columns fit on the screen
 * (minWidthDp), rows fill the width and Product_Name takes the spare room.
 */
public class ProductsAdapter extends RecyclerView.Adapter<DeliveryProductViewHolder> {

    /**
     * The columns left after filtering, in sorted metadata order; the view holder gets this same
     * list to fill the cells.
     */
    public ArrayList<MetaField> fields;
    /**
     * Sum of the column widths, in dp.
     */
    public float minWidthDp;

    private List<DeliveryProduct> items = new ArrayList<>();
    private View.OnClickListener itemClickListener;

    public ProductsAdapter() {
        // Copied into a new list, so removing entries below does not touch the metadata map.
        fields = new ArrayList<>(ORM.getMDMap("10105").values());
        Collections.sort(fields, MetaField.MFComparator);
        for (Iterator<MetaField> iterator = fields.iterator(); iterator.hasNext(); ) {
            MetaField field = iterator.next();
            // hide is a bit mask: hide 5 (4|1) drops the column, hide 3 keeps it. Kept widths are
            // summed, so widths 60, 150 and 80 give minWidthDp 290.
            if ((field.hide & 4) == 4 || !hasField(field.name))
                iterator.remove();
            else
                minWidthDp += field.width;
        }
    }

    private static boolean hasField(String name) {
        try {
            // getField finds only public fields, inherited ones included; a column named after a
            // non-public field is dropped.
            DeliveryProduct.class.getField(name);
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }

    public void setItems(List<DeliveryProduct> items) {
        // A null list becomes an empty one so getItemCount and onBindViewHolder never dereference
        // null.
        this.items = items != null ? items : new ArrayList<DeliveryProduct>();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Gives the header one caption cell per column.
     */
    public void setHeaderView(LinearLayout headerLayout) {
        // Clearing first keeps repeated calls from doubling the header cells.
        headerLayout.removeAllViews();
        addColumnViews(headerLayout);
    }

    private boolean fitsScreen() {
        Resources res = Resources.getSystem();
        // Compares in dp against the whole display, not the list's own width: 1080 px at density
        // 3.0 is 360 dp, so 290 fits and 400 does not. Equal widths do not fit.
        return minWidthDp < res.getDisplayMetrics().widthPixels / res.getDisplayMetrics().density;
    }

    private int dpToPx(int dp) {
        // Rounded to whole pixels: 150 dp at density 2.625 is 393.75, giving 394 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private void addColumnViews(LinearLayout row) {
        boolean fill = fitsScreen();
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (MetaField field : fields) {
            TextView cell = new TextView(row.getContext());
            LinearLayout.LayoutParams lp;
            // Width 0 with weight 1 lets Product_Name take all the width left after the fixed
            // cells. Without a Product_Name column the row still fills the width and the leftover
            // stays empty.
            if (fill && "Product_Name".equals(field.name))
                lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            else
                lp = new LinearLayout.LayoutParams(dpToPx(field.width), LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins add 8 dp of width per cell that minWidthDp does not count.
            lp.setMargins(dpToPx(4), dpToPx(8), dpToPx(4), dpToPx(8));
            cell.setLayoutParams(lp);
            // Matched case-insensitively; numbers are right-aligned, text left-aligned, and any
            // other type keeps the TextView default.
            if (field.data_type != null) {
                switch (field.data_type.toLowerCase()) {
                    case "int":
                    case "double":
                        cell.setGravity(Gravity.END);
                        break;
                    case "string":
                        cell.setGravity(Gravity.START);
                        break;
                }
            }
            row.addView(cell);
        }
    }

    @NonNull
    @Override
    public DeliveryProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        // Uses the same fitsScreen result as the cells: a full-width row when the columns fit,
        // otherwise the row is as wide as its fixed cells.
        row.setLayoutParams(new RecyclerView.LayoutParams(
                fitsScreen() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addColumnViews(row);
        // The listener is read only when a row is created, so it has to be set before the first
        // rows are built.
        row.setOnClickListener(itemClickListener);
        return new DeliveryProductViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull DeliveryProductViewHolder holder, int position) {
        // The position goes to the view holder along with the column list, so cells follow the
        // order of fields.
        holder.bindItem(items.get(position), fields, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
