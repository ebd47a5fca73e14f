/*
 * Holds one row view and fills its TextView children by position from a column list, in the order
 * decorateRowView created them. bindItem reads each column's value from ValriVoItem by reflection,
 * using the column name, formats it by its runtime type and makes a loaded item's text bold. The
 * static bindHeaderRow and bindFooterRow apply the same position mapping to a header row and a
 * totals row. The row passed in therefore needs at least as many TextView children as there are
 * metaFields entries.
 */
package com.mirabex.mirabex.loading_sheet;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.mirabex.R;

import java.util.ArrayList;
import java.util.Map;

class ValriVoViewHolder extends RecyclerView.ViewHolder {
    private ValriVoItem item;


    public ValriVoViewHolder(View itemView) {
        super(itemView);
        // The tag lets a click listener set on the row get back to the holder and, through
        // getItem, to the bound item.
        itemView.setTag(this);
    }

    /**
     * The first cell shows the totals label unless its type is exactly "double". Any other cell
     * gets a value only when footerData has its name, formatted to two decimals in the default
     * locale (12.5 becomes "12.50"), and otherwise keeps its current text.
     */
    public static void bindFooterRow( final ViewGroup rowView, final ArrayList<MetaField> metaFields, final Map<String, Double> footerData) {
        rowView.setBackgroundColor(Color.GRAY);
        int i = 0;
        for (MetaField metaField : metaFields) {
            String fieldName = metaField.name;
            TextView textView = (TextView) rowView.getChildAt(i);
            if (i == 0 && !metaField.data_type.equals("double")) {
                textView.setText(rowView.getContext().getString(R.string.totals));
            } else if (footerData.containsKey(fieldName)) {
                textView.setText(String.format("%.2f", footerData.get(fieldName)));
            }
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setMaxLines(1);
            textView.setGravity(Gravity.END);
            ++i;
        }
    }

    /**
     * Every cell shares one listener. Cells built by decorateRowView carry the column name as
     * their tag, which is how the listener can tell which column was clicked.
     */
    public static void bindHeaderRow( final ViewGroup rowView, final ArrayList<MetaField> metaFields, final View.OnClickListener listener) {
        rowView.setBackgroundColor(Color.GRAY);
        int i = 0;
        for (MetaField metaField : metaFields) {
            String fieldName = metaField.name;
            TextView textView = (TextView) rowView.getChildAt(i);
            textView.setText(metaField.caption);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setMaxLines(2);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setClickable(true);
            textView.setOnClickListener( listener );
            ++i;
        }
    }

    /**
     * Integer and Long values are shown as they are, and Double values to two decimals (3.456
     * becomes "3.46"). Any other value, including null, clears the cell.
     */
    public void bindItem( final ValriVoItem item, final ArrayList<MetaField> metaFields, int pos) {
        setItem(item);
        if( item != null ) {
            int i = 0;
            for( MetaField metaField : metaFields ) {
                String fieldName = metaField.name;
                try {
                    Object fieldValue = ValriVoItem.class.getField(fieldName).get(getItem());
                    TextView textView = (TextView) ((ViewGroup) itemView).getChildAt(i);
                    if (metaField.name.equals("Product_Name") || metaField.name.equals("Comp_Name")) {
                        String warning = item.getWarning(itemView.getContext());
                        if (TextUtils.isEmpty(warning)) {
                            // Holders are reused across items, so an icon left by a previous item
                            // has to be removed explicitly.
                            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        } else {
                            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning_amber_24dp, 0);
                        }
                    }
                    textView.setMaxLines(3);
                    if( fieldValue instanceof String ) {
                        textView.setText(fieldValue.toString());
                    }
                    else if( fieldValue instanceof Integer || fieldValue instanceof Long ) { textView.setText( String.valueOf(fieldValue) ); }
                    else if( fieldValue instanceof Double ) { textView.setText( String.format("%.2f", (Double) fieldValue) ); }
                    else { textView.setText(null); }
                    // The typeface is set on every bind, for the same reuse reason.
                    if (item.isLoaded()) {
                        textView.setTypeface(null, Typeface.BOLD);
                    } else {
                        textView.setTypeface(null, Typeface.NORMAL);
                    }
                }
                catch( NoSuchFieldException e ) { e.printStackTrace(); }
                catch( IllegalAccessException e ) { e.printStackTrace(); }
                // The counter advances even when reflection fails and the cell is skipped, so
                // later columns stay on their own children.
                ++i;
            }
        }
        else {
            // With no item, every child is cleared, whether or not it matches a column.
            for( int childIndex = 0; childIndex < ((ViewGroup) itemView).getChildCount(); ++childIndex ) {
                TextView textView = (TextView) ((ViewGroup) itemView).getChildAt(childIndex);
                textView.setText(null);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    private void setItem(ValriVoItem item) {
        this.item = item;
    }

    public ValriVoItem getItem() {
        return item;
    }
}
