package com.mirabex.mirabex.debts;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.mirabex.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Payments tab of the debts screen. It shares the activity-scoped DebtsViewModel, feeds its
 * payments list to a PaymentsAdapter, and shows the selected payment's Amount in a footer row.
 * Header and footer rows are built by the adapter, so their cells line up with the list columns.
 */
public class PaymentsFragment extends Fragment {
	/**
	 * Prints at most two decimals, such as 12.5 as "12.5" and 3.456 as "3.46".
	 */
	DecimalFormat amountFormat = new DecimalFormat("#.##");
	private RecyclerView recyclerView;
	private PaymentsAdapter adapter;
	private DebtsViewModel viewModel;
	private ViewGroup headerLayout;
	private ViewGroup footerLayout;
	private View rootView;
	/**
	 * Gives the rows a click listener that does nothing when a row is clicked.
	 */
	private View.OnClickListener emptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Scoped to the activity, so this fragment sees the same instance and data as the
		// activity's other users of DebtsViewModel.
		viewModel = ViewModelProviders.of(getActivity()).get(DebtsViewModel.class);

		// Created here, not in onCreateView, because onCreateView needs its totalWidth to choose a
		// layout.
		adapter = new PaymentsAdapter();
		adapter.setItemClickListener(emptyClickListener);
		adapter.setPayments(viewModel.payments.getValue());
		viewModel.payments.observe(this, new Observer<List<Payment>>() {
			@Override
			public void onChanged(List<Payment> payments) {
				adapter.setPayments(payments);
			}
		});
		// The observer is tied to the fragment lifecycle, so it runs only once the fragment is
		// started, which is after onCreateView has set footerLayout.
		viewModel.selectedPayment.observe(this, new Observer<Payment>() {
			@Override
			public void onChanged(Payment payment) {
				if (payment != null) {
					setFooterValue("Amount", payment.Amount);
				} else {
					setFooterValue("Amount", null);
				}
			}
		});
	}

	@Override
	public View onCreateView(
					LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
		int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		float screenDensity = Resources.getSystem().getDisplayMetrics().density;
		int totalWidth = adapter.totalWidth;
		// Use the stretching layout when all columns fit on screen
		if (totalWidth < screenWidth / screenDensity) {
			rootView = inflater.inflate(R.layout.payments_fragment_fill, container, false);
		} else {
			rootView = inflater.inflate(R.layout.payments_fragment, container, false);
		}
		headerLayout = rootView.findViewById(R.id.header);
		footerLayout = rootView.findViewById(R.id.footer);
		adapter.createRowView(headerLayout, DebtsPaymentsAdapter.ColumnSection.HEADER);
		adapter.createRowView(footerLayout, DebtsPaymentsAdapter.ColumnSection.FOOTER);
		recyclerView = rootView.findViewById(R.id.recyclerView);
		recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		// Stacking from the end anchors the list at the bottom when it is shorter than the screen.
		linearLayoutManager.setStackFromEnd(true);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(adapter);
		return rootView;
	}

	public static Fragment newInstance() {
		return new PaymentsFragment();
	}

	/**
	 * Finds the footer cell by the column name that createRowView set as its tag. A value is
	 * printed right-aligned, and null shows a centred "---". If no cell has the tag, nothing
	 * changes.
	 */
	private void setFooterValue(String tag, Double value) {
		for (int i = 0; i < footerLayout.getChildCount(); i++) {
			if (footerLayout.getChildAt(i).getTag().equals(tag)) {
				TextView view = (TextView)footerLayout.getChildAt(i);
				if (value != null) {
					view.setText(amountFormat.format(value));
					view.setGravity(Gravity.RIGHT);
				} else {
					view.setText("---");
					view.setGravity(Gravity.CENTER);
				}
				return;
			}
		}
	}
}
