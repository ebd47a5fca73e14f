/*
 * Shows debt rows from a DebtsViewModel scoped to the activity in a RecyclerView, between a column
 * header and a totals footer, and reports taps on rows. onCreate builds the adapter and observes
 * two LiveData values: a new debts list goes into the adapter and is followed by
 * recalculateTotals, and a summary is written into the footer. onCreateView reads the adapter's
 * totalWidth to pick a layout, so it depends on onCreate having run first. Taps reach the host
 * only when it implements OnPaymentSelectedListener.
 */
package com.mirabex.mirabex.debts;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.payments.DebtsViewHolder;

import com.mirabex.mirabex.R;

import java.text.DecimalFormat;
import java.util.List;

public class DebtsFragment extends Fragment {
	private View view;
	private ViewGroup headerView;
	private ViewGroup footerView;
	private RecyclerView recyclerView;
	private DebtsViewModel viewModel;
	private DebtsPaymentsAdapter adapter;
	private OnPaymentSelectedListener listener;
	/**
	 * At most two decimals with trailing zeros dropped: 3.456 shows as 3.46 and 10.0 as 10.
	 */
	DecimalFormat format = new DecimalFormat("#.##");

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tapped row's tag is read as its DebtsViewHolder; with no tag, or with a
			// NO_POSITION position, nothing is reported.
			DebtsViewHolder holder = (DebtsViewHolder) v.getTag();
			if (holder != null) {
				int pos = holder.getAdapterPosition();
				// The position indexes the view model's list directly; it lines up with the rows
				// because the adapter's setItems sorts the list it is given in place.
				DebtsPayments debt = pos == RecyclerView.NO_POSITION ? null : viewModel.debts.getValue().get(pos);
				if (debt != null) {
					notifySelected(debt);
				}
			}
		}
	};

	private void notifySelected(DebtsPayments debt) {
		if (listener != null) {
			listener.onPaymentSelected(debt);
		}
	}

	public static DebtsFragment newInstance() {
		DebtsFragment result = new DebtsFragment();
		Bundle args = new Bundle();
		result.setArguments(args);
		return result;
	}

	/**
	 * Cells are found by the field-name tags that setupColumns sets; a cell whose field was
	 * filtered out of the footer is skipped.
	 */
	private void bindSummary(DebtsPayments summary) {
		if (summary != null) {
			TextView tv = footerView.findViewWithTag("Debt");
			if (tv != null) {
				tv.setText(format.format(summary.Debt));
				tv.setGravity(Gravity.RIGHT);
			}
			tv = footerView.findViewWithTag("Paid");
			if (tv != null) {
				tv.setText(format.format(summary.Paid));
				tv.setGravity(Gravity.RIGHT);
			}
			tv = footerView.findViewWithTag("Saldo");
			if (tv != null) {
				tv.setText(format.format(summary.Saldo));
				tv.setGravity(Gravity.RIGHT);
			}
			tv = footerView.findViewWithTag("Saldo1");
			if (tv != null) {
				tv.setText(format.format(summary.Saldo1));
				tv.setGravity(Gravity.RIGHT);
			}
		} else {
			TextView tv = footerView.findViewWithTag("Debt");
			if (tv != null) {
				tv.setText("---");
				tv.setGravity(Gravity.CENTER);
			}
			tv = footerView.findViewWithTag("Paid");
			if (tv != null) {
				tv.setText("---");
				tv.setGravity(Gravity.CENTER);
			}
			tv = footerView.findViewWithTag("Saldo");
			if (tv != null) {
				tv.setText("---");
				tv.setGravity(Gravity.CENTER);
			}
			tv = footerView.findViewWithTag("Saldo1");
			if (tv != null) {
				tv.setText("---");
				tv.setGravity(Gravity.CENTER);
			}
		}
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// A host that does not implement the interface leaves listener null, and taps are then
		// ignored.
		if (context instanceof OnPaymentSelectedListener) {
			listener = (OnPaymentSelectedListener) context;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewModel = ViewModelProviders.of(getActivity()).get(DebtsViewModel.class);

		adapter = new DebtsPaymentsAdapter();
		adapter.setClickListener(clickListener);
		adapter.setItems(viewModel.debts.getValue());

		viewModel.debts.observe(this, new Observer<List<DebtsPayments>>() {
			@Override
			public void onChanged(List<DebtsPayments> debtsPayments) {
				adapter.setItems(debtsPayments);
				viewModel.recalculateTotals();
			}
		});

		// LiveData calls this only while the fragment is at least started, which is after
		// onCreateView has assigned footerView.
		viewModel.summary.observe(this, new Observer<DebtsPayments>() {
			@Override
			public void onChanged(DebtsPayments debtsPayments) {
				bindSummary(debtsPayments);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		int width = dm.widthPixels;

		// Both sides are in dp. For example, a 1080 px screen at density 3 is 360 dp, so a
		// totalWidth of 300 picks the fill layout and 400 picks the other one.
		if (adapter.totalWidth < width / dm.density)
			view = inflater.inflate(R.layout.debts_fragment_fill, container, false);
		else
			view = inflater.inflate(R.layout.debts_fragment, container, false);

		headerView = view.findViewById(R.id.header);
		footerView = view.findViewById(R.id.footer);
		adapter.setupColumns(headerView, DebtsPaymentsAdapter.ColumnSection.HEADER);
		adapter.setupColumns(footerView, DebtsPaymentsAdapter.ColumnSection.FOOTER);
		recyclerView = view.findViewById(R.id.recyclerView);
		recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
		LinearLayoutManager manager = new LinearLayoutManager(getContext());
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		// Rows stack from the bottom, so the list opens on its last rows.
		manager.setStackFromEnd(true);
		recyclerView.setLayoutManager(manager);
		recyclerView.setAdapter(adapter);
		return view;
	}
}
