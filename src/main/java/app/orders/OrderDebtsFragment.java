/*
 * Lists the debts of the comp being edited in an order. It shares EditOrderViewModel with its host
 * activity and observes the view model's debts. It hands them, with the current comp name, to
 * DebtsAdapter, whose totals go to the header view. Debts are requested here only when none are
 * loaded yet.
 */
package app.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.types.Mobi_Debts;
import com.mirabex.mirabex.R;

import java.util.List;

public class OrderDebtsFragment extends Fragment {

	private EditOrderViewModel viewModel;
	private View rootView;
	private TextView headerView;
	private RecyclerView recyclerView;
	private DebtsAdapter adapter;
	private TextView emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.order_debts_fragment, container, false);
		headerView = rootView.findViewById(R.id.tvHeader);
		recyclerView = rootView.findViewById(R.id.recyclerView);
		recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		// Lays rows out from the bottom, so a short list sits at the bottom edge and the last row
		// is anchored there.
		layoutManager.setStackFromEnd(true);
		recyclerView.setLayoutManager(layoutManager);
		emptyView = rootView.findViewById(R.id.emptyView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Scoped to the activity, so other fragments of that activity see the same instance and
		// its loaded data.
		viewModel = new ViewModelProvider(requireActivity()).get(EditOrderViewModel.class);

		adapter = new DebtsAdapter(getContext());
		adapter.setTotalsView(headerView);
		recyclerView.setAdapter(adapter);

		viewModel.getDebts().observe(getViewLifecycleOwner(), new Observer<List<Mobi_Debts>>() {
			@Override
			public void onChanged(List<Mobi_Debts> debts) {
				// The comp name is read at each change, with an empty string when no comp is set.
				adapter.setDebts(viewModel.getComp().getValue() == null ? "" : viewModel.getComp().getValue().Comp_Name,
						debts);
			}
		});


		// Load debts once a comp and a direction are known
		if (viewModel.getDebts().getValue() == null) {
			if (viewModel.getComp().getValue() != null) {
				if (viewModel.getDirection().getValue() != null) {
					viewModel.loadDebts(viewModel.getComp().getValue().Comp_Id,
							viewModel.getDirection().getValue().ComDirection_Id);
				}
			}
		}
	}

	public static OrderDebtsFragment newInstance() {

		return new OrderDebtsFragment();
	}
}
