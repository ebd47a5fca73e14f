/*
 * Shows the order's debts through an adapter owned by the host activity, with an empty-state label
 * when there are no rows. onAttach requires the host to be an OrderHolder. onCreateView takes the
 * shared adapter from the host, binds it to the list and gives it the header view for totals.
 * onDestroyView undoes both bindings.
 */
package com.mirabex.mirabex.orders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.mirabex.R;
import app.orders.DebtsAdapter;

public class OrderDebtsFragment extends Fragment {

    private OrderHolder holder;
    private View rootView;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private DebtsAdapter adapter;
    private TextView headerView;

    public OrderDebtsFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that is not an OrderHolder fails here with a message naming the context,
            // rather than failing later in onCreateView.
            holder = (OrderHolder) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OrderHolder");
        }
    }

    public static OrderDebtsFragment newInstance() {
        Bundle args = new Bundle();
        OrderDebtsFragment fragment = new OrderDebtsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.order_debts_fragment, container, false);
        headerView = rootView.findViewById(R.id.tvHeader);

        recyclerView = rootView.findViewById(R.id.recyclerView);

        DividerItemDecoration dividerDecor = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerDecor);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Stacking from the end anchors rows to the bottom, so a short list sits against the
        // bottom edge and a long one opens at its last row.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = holder.getDebtsAdapter();
        // The adapter writes its totals into this header; because the adapter outlives the view,
        // the header must be unbound in onDestroyView.
        adapter.setTotalsView(headerView);
        recyclerView.setAdapter(adapter);
        emptyView = rootView.findViewById(R.id.emptyView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The empty label is chosen only on resume, from the current item count; rows added or
        // removed while the screen is showing do not switch it.
        if (adapter.getItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // The host-owned adapter outlives this view, so unbind it from the list and header.
        recyclerView.setAdapter(null);
        adapter.setTotalsView(null);
        super.onDestroyView();
    }
}
