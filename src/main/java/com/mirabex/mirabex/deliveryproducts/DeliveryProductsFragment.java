/*
 * Shows delivery products in a list and lets the user edit them in a dialog. Its state lives in a
 * DeliveryProductViewModel scoped to the host activity. onCreate builds the adapter and subscribes
 * to the ViewModel, and onCreateView builds the views those subscriptions fill. onSave, called
 * with the dialog's edit, queues the product for background sending and asks the ViewModel to
 * reload, which pushes a fresh list back to the observer.
 */
package com.mirabex.mirabex.deliveryproducts;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.workers.queued.DeliveryProductsWorker;
import deliveryqueue.DeliveryProductQueue;

import java.util.List;

public class DeliveryProductsFragment extends Fragment implements DeliveryProductEditDialog.SaveListener {

    /**
     * Set only when the attaching context implements ProductListener and cleared in onDetach, so
     * it is null while detached.
     */
    private ProductListener host;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private LinearLayout headerLayout;
    private ProductsAdapter adapter;

    private DeliveryProductViewModel viewModel;

    public interface ProductListener {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ProductListener) {
            host = (ProductListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoping to getActivity() gives this fragment and TotalsFragment the same ViewModel
        // instance; the filter is applied before the observers below are registered.
        viewModel = ViewModelProviders.of(getActivity()).get(DeliveryProductViewModel.class);
        viewModel.applyFilter("", null, -1);

        adapter = new ProductsAdapter();
        // Each row view carries its DeliveryProductViewHolder as its tag; a holder without a
        // product is ignored, otherwise the dialog opens with serial false.
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeliveryProductViewHolder holder = (DeliveryProductViewHolder) view.getTag();
                DeliveryProduct product = holder.getProduct();
                if (product != null) {
                    showEditDialog(product, false);
                }
            }
        });

        // With the fragment as lifecycle owner, updates arrive only once it is started, after
        // onCreateView has assigned recyclerView and emptyView. An empty list hides the list and
        // shows emptyView.
        if (viewModel.productsLive != null) {
            viewModel.productsLive.observe(DeliveryProductsFragment.this, new Observer<List<DeliveryProduct>>() {
                @Override
                public void onChanged(List<DeliveryProduct> list) {
                    adapter.setItems(list);
                    adapter.notifyDataSetChanged();
                    if (adapter.getItemCount() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // A non-null product pushed through getProductLive opens the edit dialog with serial true;
        // null values are skipped.
        viewModel.getProductLive().observe(DeliveryProductsFragment.this, new Observer<DeliveryProduct>() {
            @Override
            public void onChanged(DeliveryProduct product) {
                if (product != null) {
                    showEditDialog(product, true);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Width in dp is pixels divided by density, e.g. 1080 px at density 2.625 gives about 411
        // dp; when the adapter's minWidthDp is below that, the fill layout is inflated.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        final int screenWidth = displayMetrics.widthPixels;
        final float screenDensityDpi = Resources.getSystem().getDisplayMetrics().density;
        final float screenWidthDp = screenWidth / screenDensityDpi; // dp

        View view;
        if (adapter.minWidthDp < screenWidthDp) {
            view = inflater.inflate(R.layout.fragment_products_fill, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_products, container, false);
        }

        emptyView = view.findViewById(R.id.emptyView);

        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Stacking from the end positions the rows against the bottom edge, so a long list opens
        // scrolled to its last row.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager); // set LayoutManager to RecyclerView
        recyclerView.setAdapter(adapter);

        headerLayout = view.findViewById(R.id.header_layout);
        adapter.setHeaderView(headerLayout);

        // The header cells are built from the adapter's own fields list.
        DeliveryProductViewHolder.applyHeader(headerLayout, adapter.fields);

        return view;
    }

    @Override
    public void onSave(int compId, int posIdent, int rouId, DeliveryProduct product, boolean serial) {

        // The edited product goes into the queue store with mode "merge" (note rouId precedes
        // posIdent here), then the worker is enqueued and the ViewModel reloads, which refreshes
        // the list.
        DeliveryProductQueue orm = ALApp.getInstance().getComponentHolder().getDeliveryProductStore();

        orm.insert(compId, rouId, posIdent, product.Product_Id,
                product.Product_Name, product.Ext_Code, product.ExtStr_Code,
                product.Qty, product.New_Qty,
                product.QtyV, product.New_QtyV,
                product.QtyW, product.New_QtyW,
                product.Is_Issued, "merge");

        DeliveryProductsWorker.enqueueReplace();

        viewModel.reload();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    public static DeliveryProductsFragment newInstance() {
        DeliveryProductsFragment productsFragment = new DeliveryProductsFragment();
        return productsFragment;
    }

    private void showEditDialog(DeliveryProduct product, boolean serial) {
        // The ids passed to the dialog come from the product itself, in route, position, company
        // order.
        DeliveryProductEditDialog editDialog = DeliveryProductEditDialog.newInstance(product.RouteId, product.PosIdent, product.CompId, product, serial);
        editDialog.show(getChildFragmentManager(), "DeliveryProductsEditDialogFragment");
    }

}
