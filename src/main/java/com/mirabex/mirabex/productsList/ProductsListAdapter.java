package com.mirabex.mirabex.productsList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.h_2;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.Product;
import com.mirabex.mirabex.R;

import java.util.ArrayList;

import u0.g_2;

class ProductsListAdapter extends g_2<Product, ProductViewHolder>
{
    /**
     * a compares whole products with equals, b only their Product_Id.
     */
    private static h_2.f_2<Product> DIFF_CALLBACK =
            new h_2.f_2<Product>() {

                @Override
                public boolean a(Product oldItem, Product newItem) {
                    return oldItem.equals(newItem);
                }

                @Override
                public boolean b(Product oldItem, Product newItem) {
                    return oldItem.Product_Id == newItem.Product_Id;
                }

            };

    ProductClickListener listener;
    ArrayList<MetaField> metaFields;


    public ProductsListAdapter() {
        super(DIFF_CALLBACK);
    }

    /**
     * The shorter constructors leave listener and metaFields null, and the holder receives them as
     * they are.
     */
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
    public ProductViewHolder G(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed only for layout params. The row is not attached to it here.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.products_list_item_exp, parent, false);
        return new ProductViewHolder(view, metaFields, listener);
    }

    @Override
    public void E(@NonNull ProductViewHolder holder, int position) {
        Product product = Q(position);
        holder.bind(product);
    }
}
