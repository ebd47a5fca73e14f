/*
 * Shows one product row in a RecyclerView: a name, a group label, and a collapsible details panel
 * built by reflection. The constructor maps each declared field of Product by name. fillDetails
 * walks the supplied MetaField list in order and adds a caption/value line for each name found in
 * that map. Tapping the name or the expand button flips the expanded state, which shows the panel
 * and recolours the row. The done button hands the bound product to the optional click listener.
 */
package com.mirabex.mirabex.productsList;

import android.graphics.Color;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Product;
import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.R;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

class ProductViewHolder extends RecyclerView.ViewHolder {
    private TextView nameView;
    private TextView groupView;
    private ImageButton expandButton;
    private ImageButton doneButton;
    private LinearLayout detailsLayout;
    private ArrayList<MetaField> metaFields;
    private HashMap<String, Field> fieldsByName;
    /**
     * Current panel state, changed only through setExpanded; bind and clear leave it as it is.
     */
    private boolean expanded;
    /**
     * Colour the name view had when the holder was built, used to restore it on collapse and in
     * clear.
     */
    private int defaultTextColor;

    /**
     * Item last passed to bind, or null after clear; the done button sends whatever is here at tap
     * time.
     */
    public Product product;
    ProductClickListener clickListener;

    /**
     * Keeps at most three fraction digits and drops trailing zeros, e.g. 2.50000 shows as 2.5 and
     * 3.14159 as 3.142.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.###");

    private View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shared by the name view and the expand button; an exception from the toggle is
            // logged rather than passed on into click dispatch.
            try {
                 setExpanded(!expanded);

            } catch (Exception ex) {
                AppUtils.logException(ex);
            }
        }
    };

    public ProductViewHolder(View view, ArrayList<MetaField> metaFields) {
        super(view);
        // Tagging the row, and the done button below, lets code that holds only a view get back to
        // this holder.
        view.setTag(this);
        nameView = view.findViewById(android.R.id.text1);
        nameView.setOnClickListener(toggleListener);
        // Read before any setTextColor call, so it holds the layout's own colour.
        defaultTextColor = nameView.getCurrentTextColor();
        groupView = view.findViewById(android.R.id.text2);
        expandButton = view.findViewById(R.id.expcolButton);
        expandButton.setOnClickListener(toggleListener);
        doneButton = view.findViewById(R.id.buttonDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onProductSelected(product);
                }
            }
        });
        doneButton.setTag(this);
        detailsLayout = view.findViewById(R.id.layoutDetails);
        this.metaFields = metaFields;
        // getDeclaredFields excludes inherited members, so a MetaField name must equal a field
        // declared in Product itself to get a detail line.
        Field[] fields = Product.class.getDeclaredFields();
        fieldsByName = new HashMap<String, Field>(fields.length);
        for (int i = 0; i < fields.length; i++) {
            fieldsByName.put(fields[i].getName(), fields[i]);
        }
    }

    /**
     * With the two-argument constructor clickListener stays null and done taps do nothing.
     */
    public ProductViewHolder(View view, ArrayList<MetaField> metaFields, ProductClickListener clickListener) {
        this(view, metaFields);
        this.clickListener = clickListener;
    }

    private void fillDetails(Product obj) {
        // Cleared first so rebinding a reused holder never stacks lines from the previous product.
        detailsLayout.removeAllViews();
        Field field;
        int counter = 0;
        for (MetaField mf : metaFields) {
            String mfName = mf.name;
            // MetaFields with no matching field are skipped and do not advance the stripe counter.
            if (fieldsByName.containsKey(mfName)) {
                field = fieldsByName.get(mfName);
                try {
                    Object value = field.get(obj);
                    TextView tvLine = new TextView(detailsLayout.getContext());
                    // A null value renders as the caption followed by an empty value.
                    String text = String.format("%s: %s", mf.caption, value == null ? "" : value.toString());

                    if (value instanceof Double) {
                        String val = value == null ? "0" : decimalFormat.format(value);
                        text = String.format("%s: %s", mf.caption, val);
                    }
                    tvLine.setText(text);
                    if (mf.data_type.equals("phone")) {
                        // For phone fields the text is cut just before the marker: with "Tel: 555
                        // type:phone", substring(0, pos - 1) drops the space and the marker,
                        // leaving "Tel: 555", which is then linkified and set to 20 sp. Without
                        // the marker the full text stays unlinked.
                        int pos = text.indexOf("type:phone");
                        if (pos != -1) {
                            tvLine.setText(text.substring(0, pos - 1));
                            Linkify.addLinks(tvLine, Linkify.PHONE_NUMBERS);
                            tvLine.setTextSize(20);
                        }
                    }
                    if (mf.data_type.equals("url")) {
                        Linkify.addLinks(tvLine, Linkify.WEB_URLS);
                    }
                    // counter counts only lines actually added, so stripes alternate white, light
                    // gray, white… by displayed row.
                    if ((counter & 1) == 0)
                        tvLine.setBackgroundColor(ALApp.UiResources.color_al_white);
                    else tvLine.setBackgroundColor(ALApp.UiResources.color_al_light_gray);
                    counter++;
                    detailsLayout.addView(tvLine);
                } catch (Exception ex) {
                    AppUtils.logException(ex);
                }
            }
        }
    }

    public void bind(final Product data) {
        // Clearing first resets colours and the background; null data leaves the row blank.
        clear();
        product = data;
        if (data != null) {
            nameView.setText(data.Product_Name);
            groupView.setText(data.ProductGroup_Name);
            fillDetails(data);
        } else clear();
    }

    /**
     * Does not touch the expanded flag, the panel's visibility or the expand icon.
     */
    public void clear() {
        product = null;
        nameView.setText(null);
        groupView.setText(null);
        itemView.findViewById(R.id.gr_layout).setBackgroundColor(Color.TRANSPARENT);
        nameView.setTextColor(defaultTextColor);
        detailsLayout.removeAllViews();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (expanded) {
            detailsLayout.setVisibility(View.VISIBLE);
            expandButton.setImageResource(R.drawable.ic_expand_less);
            nameView.setTextColor(ALApp.UiResources.color_al_blue);
            itemView.findViewById(R.id.gr_layout).setBackgroundColor(ALApp.UiResources.color_al_light_gray);
        }
        else {
            detailsLayout.setVisibility(View.GONE);
            expandButton.setImageResource(R.drawable.ic_expand_more);
            nameView.setTextColor(defaultTextColor);
            itemView.findViewById(R.id.gr_layout).setBackgroundColor(Color.TRANSPARENT);
        }

        // While expanded the holder is not recyclable, so RecyclerView won't reuse it, open panel
        // and all, for another position; collapsing makes it reusable.
        setIsRecyclable(!this.expanded);
    }
}
