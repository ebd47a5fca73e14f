/*
 * Fills a row whose child TextViews match the metadata fields by position. bindItem reads each
 * value by reflection on the public DeliveryProduct field named by the MetaField and formats it by
 * type; issued products show in bold, and rows alternate background. applyHeader puts the field
 * captions in a gray header row built the same way.
 */
package com.mirabex.mirabex.deliveryproducts;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.mirabex.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DeliveryProductViewHolder extends RecyclerView.ViewHolder {

    private DeliveryProduct product;

    public DeliveryProductViewHolder(View itemView) {
        super(itemView);
        // Storing the holder as the view's tag lets code that holds only the row view get back to
        // the holder and its product.
        itemView.setTag(this);
    }

    /**
     * Child i gets the caption of field i, so the layout must be a ViewGroup with at least
     * fields.size() TextView children in field order.
     */
    public static void applyHeader(View layout, ArrayList<MetaField> fields) {
        layout.setBackgroundColor(Color.GRAY);
        int i = 0;
        for (MetaField field : fields) {
            String fName = field.name;
            TextView textView = (TextView) ((ViewGroup) layout).getChildAt(i++);
            textView.setText(field.caption);
            textView.setMaxLines(2);
            textView.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    public void bindItem(DeliveryProduct product, ArrayList<MetaField> fields, int pos) {
        setProduct(product);
        // Even positions (0, 2, 4…) get light gray and odd ones stay transparent, giving striped
        // rows.
        if ((pos & 1) == 0)
            itemView.setBackgroundColor(Color.LTGRAY);
        else
            itemView.setBackgroundColor(Color.TRANSPARENT);
        int i = 0;
        for (MetaField field : fields) {
            String fName = field.name;
            try {
                Field fi = DeliveryProduct.class.getField(fName);
                Object obj = fi.get(getProduct());
                TextView textView = (TextView) ((ViewGroup) itemView).getChildAt(i);
                textView.setMaxLines(3);

                // Values of any other type, and null, clear the text.
                if (obj instanceof String)
                    textView.setText(obj.toString());
                else if (obj instanceof Integer || obj instanceof Long)
                    textView.setText(String.valueOf(obj));
                else if (obj instanceof Double)
                    textView.setText(String.format("%.2f", (Double) obj));
                else if (obj instanceof Boolean)
                    textView.setText(((Boolean) obj) ? itemView.getContext().getString(R.string.dlg_yes) :
                            itemView.getContext().getString(R.string.dlg_no));
                else
                    textView.setText("");

                // Every column of an issued product is bold, so issued rows stand out.
                if (getProduct().Is_Issued)
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                else
                    textView.setTypeface(Typeface.DEFAULT);
            } catch (NoSuchFieldException e) {
                // When reflection fails, that column keeps whatever text the recycled view had. i
                // is still incremented, so later columns stay aligned.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            i++;
        }

    }

    public void bindHeader(ArrayList<MetaField> visibleFields) {
        applyHeader(itemView, visibleFields);
    }

    public DeliveryProduct getProduct() {
        return product;
    }

    public void setProduct(DeliveryProduct product) {
        this.product = product;
    }
}
