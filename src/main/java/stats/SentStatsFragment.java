/*
 * Lists the sync records that DownloadState.isTransactionRecord accepts and lets the user restart
 * the sync for a row. newInstance puts two optional strings in the arguments, and onCreate reads
 * them back before building the adapter that this fragment listens to. onCreateView attaches that
 * adapter to a bottom-stacked RecyclerView and wires the swipe-to-refresh control. onViewCreated
 * fetches the activity-scoped StatsViewModel and observes its filter-0 LiveData, so each posted
 * list reaches the adapter and stops the spinner. Swipe and the refresh menu item both lead to
 * viewModel.refresh. A tap on an update button reaches onClick, which maps the button's Integer
 * tag to a SyncType and shows the view model's reply in a toast.
 */
package stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirabex.mirabex.R;

import java.util.List;

import app.sync.DownloadState;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SentStatsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SentStatsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String param1;
    private String param2;

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected SentStatsAdapter adapter;
    private StatsViewModel viewModel;

    public SentStatsFragment() {
        // Lets the fragment add menu items, so the refresh action reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SentStatsFragment.
     */
    public static SentStatsFragment newInstance(String param1, String param2) {
        SentStatsFragment fragment = new SentStatsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void showProcessMessage(int tag) {
        // The tag holds the row's typeIndex and is used as an ordinal into SyncType.values(); a
        // value out of range throws ArrayIndexOutOfBoundsException.
        String result = viewModel.sendByType(DownloadState.SyncType.values()[tag]);
        Toast.makeText(getContext(), result, Toast.LENGTH_LONG).show();
    }

    private void showItems(List<DownloadState> items) {
        adapter.setItems(items);
        // A new list means the reload finished, so the spinner started in onRefresh is stopped.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        // Views without an Integer tag are ignored, including a button whose tag clearViews set to
        // null.
        if (v.getTag() != null && v.getTag() instanceof Integer) {
            showProcessMessage((Integer) v.getTag());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them param1 and param2 stay null.
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
        // Created once per fragment, so the adapter and its list outlive a rebuilt view.
        adapter = new SentStatsAdapter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sent, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end fills the list from the bottom, so the last rows are in view
        // first.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refresh) {
            onRefresh();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so this tab and the received tab in the same activity share one
        // view model and one refresh.
        viewModel = new ViewModelProvider(getActivity())
                .get(StatsViewModel.class);

        // Filter 0 keeps transaction records; the observer follows the view lifecycle, so it
        // detaches when the view is destroyed.
        viewModel.filteredStats(0)
                .observe(getViewLifecycleOwner(), new Observer<List<DownloadState>>() {
                    @Override
                    public void onChanged(@Nullable List<DownloadState> downloadStates) {
                        showItems(downloadStates);
                    }
                });

    }

    @Override
    public void onRefresh() {
        // Set here too, so a refresh started from the menu also shows the spinner until showItems
        // hides it.
        swipeRefreshLayout.setRefreshing(true);
        viewModel.refresh(getContext());
    }
}
