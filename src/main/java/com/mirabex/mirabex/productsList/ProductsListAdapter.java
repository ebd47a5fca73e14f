/*
 * Binds a paged list of Product items to ProductViewHolder rows inflated from
 * products_list_item_exp, passing each holder the same metaFields list and click listener.
 * DIFF_CALLBACK lets PagedListAdapter redraw only the rows that changed when a new page list is
 * submitted.
 */
package com.mirabex.mirabex.productsList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Product;
import com.mirabex.mirabex.R;

import java.util.ArrayList;

import androidx.paging.PagedListAdapter;

class ProductsListAdapter extends PagedListAdapter<Product, ProductViewHolder>
{
    /**
     * areContentsTheSame compares whole products with equals, areItemsTheSame only their Product_Id.
     */
    private static DiffUtil.ItemCallback<Product> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<Product>() {

                @Override
                public boolean areContentsTheSame(Product oldItem, Product newItem) {
                    // equals decides whether a row that is already shown must be rebound.
                    return oldItem.equals(newItem);
                }

                @Override
                public boolean areItemsTheSame(Product oldItem, Product newItem) {
                    // The same Product_Id means the same row, so a changed product is redrawn in
                    // place instead of being removed and inserted.
                    return oldItem.Product_Id == newItem.Product_Id;
                }

            };

    ProductClickListener listener;
    ArrayList<MetaField> metaFields;


    /**
     * Constructors chain, and with the shorter ones listener and metaFields stay null for every
     * holder.
     */
    public ProductsListAdapter() {
        super(DIFF_CALLBACK);
    }

    public ProductsListAdapter(ProductClickListener listener) {
        this();
        this.listener = listener;
    }

    public ProductsListAdapter(ProductClickListener listener, ArrayList<MetaField> metaFields) {
        this(listener);
        this.metaFields = metaFields;
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.products_list_item_exp, parent, false);
        return new ProductViewHolder(view, metaFields, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        // With placeholders enabled, getItem returns null for rows not yet loaded, and bind
        // receives that null.
        Product product = getItem(position);
        holder.bind(product);
    }
}
