/*
 * Binds rows of an order's product table, where each row is a ViewGroup whose children line up, by
 * position, with a list of MetaField column descriptions. Header rows get a caption and the shared
 * click listener on each cell. Item rows read each column's value by reflection from the public
 * field of OrderProductsListItem whose name equals the MetaField name. That value is then shown as
 * text or loaded into an image with Glide. The holder keeps the order type id so that
 * OrderTypeValue_Id columns can be shown by name from ORM.mobi_OrderParams.
 */
package com.mirabex.mirabex.orders;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Mobi_OrderTypeValue;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ProductViewHolder extends RecyclerView.ViewHolder {

    /**
     * Order type matched against each entry of ORM.mobi_OrderParams.OrderTypes_Values when an
     * OrderTypeValue_Id column is shown.
     */
    private int orderTypeId;
    private OrderProductsListItem item;
    /**
     * Read at bind time and attached to each image cell that bindItem builds, so it must be set
     * before bindItem runs for those cells to respond.
     */
    public View.OnClickListener clickListener;


    public ProductViewHolder(@NonNull View itemView, int orderTypeId) {
        super(itemView);
        setOrderTypeId(orderTypeId);
        // The row view's tag points back at this holder, so code that has only the view can reach
        // the holder.
        itemView.setTag(this);
    }

    /**
     * The row must have at least as many children as there are fields, and each of them must be a
     * TextView. Child i gets the caption of field i, and its tag is set to the field name, which
     * the click listener can read from the clicked view. Children past the field count are left
     * unchanged.
     */
    public static void fillHeaderViews(@NonNull View itemView, ArrayList<MetaField> fields, View.OnClickListener clickListener) {
        itemView.setBackgroundColor(Color.GRAY);

        int index = 0;
        for (MetaField field : fields) {
            String fieldName = field.name;
            TextView txtView = (TextView) ((ViewGroup) itemView).getChildAt(index);
            txtView.setText(field.caption);
            txtView.setMaxLines(2);
            txtView.setGravity(Gravity.CENTER_VERTICAL);
            txtView.setTag(fieldName);
            txtView.setClickable(true);
            txtView.setOnClickListener(clickListener);
            index++;
        }
    }

    public void bindItem(OrderProductsListItem item, ArrayList<MetaField> fields, int position) {
        this.setItem(item);

        if (item != null) {
            int index = 0;
            for (MetaField field : fields) {
                String fieldName = field.name;
                try {
                    // getField finds only public fields, inherited ones included. An unknown name
                    // throws NoSuchFieldException, which is caught below, so that cell keeps its
                    // old content and the index still advances.
                    Object value = OrderProductsListItem.class
                            .getField(fieldName).get(getItem());

                    View v = ((ViewGroup) itemView).getChildAt(index);
                    // Each bind of an image column replaces the child at this index with a new
                    // ImageView. It reuses the old child's layout params, so those must be
                    // LinearLayout.LayoutParams, and their gravity is set to centre.
                    if (field.data_type.equals("image")) {
                        ImageView imageView = new ImageView(itemView.getContext());
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        Drawable drawable = itemView.getContext().getResources().getDrawable(R.drawable.ic_empty);
                        imageView.setImageDrawable(drawable);

                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)v.getLayoutParams();
                        layoutParams.gravity = Gravity.CENTER;

                        imageView.setLayoutParams(layoutParams);
                        imageView.setTag(this);

                        ((ViewGroup) itemView).removeViewAt(index);
                        ((ViewGroup) itemView).addView(imageView, index);

                        // A null value is passed to Glide as an empty string rather than as null.
                        Glide.with(imageView.getContext())
                                .load(value == null ? "" : value.toString())
                                .fitCenter()
                                .placeholder(R.drawable.ic_stub)
                                .fallback(R.drawable.no_images)
                                .error(R.drawable.ic_image_loading_error)
                                .into(imageView);

                        imageView.setOnClickListener(clickListener);
                    } else {
                        TextView txtView = (TextView) v;
                        txtView.setMaxLines(3);
                        if (value == null)
                            txtView.setText(null);
                        else if (fieldName.equals("OrderTypeValue_Id")) {
                            // Linear search for the entry that matches both this holder's order
                            // type and the value id, which must be an Integer for the cast. If
                            // nothing matches, the raw number is shown; for example, a value of 3
                            // with no match shows "3".
                            String orderTypeValue_name = null;
                            for (Mobi_OrderTypeValue orderTypeValue : ORM.mobi_OrderParams.OrderTypes_Values) {
                                if (orderTypeValue.OrderType_Id == getOrderTypeId() && orderTypeValue.OrderTypeValue_Id == (int) value) {
                                    orderTypeValue_name = orderTypeValue.OrderTypeValue_Name;
                                    break;
                                }
                            }
                            if (orderTypeValue_name == null)
                                orderTypeValue_name = String.valueOf(value);
                            txtView.setText(orderTypeValue_name);
                        } else if (value instanceof String)
                            txtView.setText(value.toString());
                        else if ((value instanceof Integer) || (value instanceof Long))
                            txtView.setText(String.valueOf(value));
                        else if (value instanceof Double) {
                            // Shown with two decimals in the default locale, so 12.5 becomes
                            // "12.50", or "12,50" where a comma is the decimal mark. Values of any
                            // other type leave the previous text in place.
                            txtView.setText(String.format("%.2f", value));
                        }
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                index++;
            }
        } else {
            // With no item, every image child loses its bitmap and every text child is blanked,
            // whatever the field list holds.
            for (int i = 0; i < (((ViewGroup) itemView).getChildCount()); i++) {
                View v = ((ViewGroup) itemView).getChildAt(i);
                if (v instanceof ImageView)
                    ((ImageView) v).setImageBitmap(null);
                else if (v instanceof TextView) {
                    ((TextView) v).setText(null);
                }
            }
        }
    }

    /**
     * Blanks the row the same way as bindItem does for a null item, but leaves the stored item
     * unchanged.
     */
    public void clearItem() {
        for (int i = 0; i < (((ViewGroup) itemView).getChildCount()); i++) {
            View v = ((ViewGroup) itemView).getChildAt(i);
            if (v instanceof ImageView)
                ((ImageView) v).setImageBitmap(null);
            else if (v instanceof TextView) {
                ((TextView) v).setText(null);
            }
        }
    }

    public void bindHeader(ArrayList<MetaField> headerFields, View.OnClickListener clickListener) {
        fillHeaderViews(itemView, headerFields, clickListener);
    }

    public int getOrderTypeId() {
        return orderTypeId;
    }

    public void setOrderTypeId(int orderTypeId) {
        this.orderTypeId = orderTypeId;
    }

    public OrderProductsListItem getItem() {
        return item;
    }

    public void setItem(OrderProductsListItem item) {
        this.item = item;
    }
}
