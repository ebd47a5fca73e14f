/*
 * Lists the sync records that DownloadState.isReferenceRecord accepts and lets the user restart
 * the sync for a row. onCreate builds the adapter, and onCreateView attaches it to the
 * RecyclerView. onViewCreated fetches the activity-scoped StatsViewModel and feeds its filtered
 * LiveData to the adapter. A swipe or the refresh menu item calls viewModel.refresh, and the
 * spinner stops when the next list arrives. A tap on a row's update button reaches onClick, which
 * turns the button's Integer tag into a SyncType and shows the view model's reply in a toast.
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
 *
 */
public class ReceivedStatsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ReceivedStatsAdapter adapter;
    private StatsViewModel viewModel;

    public ReceivedStatsFragment() {
        // Lets the fragment add menu items, so the refresh action reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    private void showProcessMessage(int tag) {
        // The tag holds the row's typeIndex set by the view holder, used here as an ordinal into
        // SyncType.values(); a value outside that range throws ArrayIndexOutOfBoundsException.
        String result = viewModel.sendByType(DownloadState.SyncType.values()[tag]);
        Toast.makeText(getContext(), result, Toast.LENGTH_LONG).show();
    }

    private void showItems(List<DownloadState> items) {
        adapter.setItems(items);
        // A new list means the reload has finished, so the spinner started in onRefresh is stopped
        // here.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        // Views with no Integer tag are ignored, including a button whose tag clearViews reset to
        // null.
        if (v.getTag() != null && v.getTag() instanceof Integer) {
            showProcessMessage((Integer) v.getTag());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment, not in onCreateView, so the same adapter and its list are
        // reused when the view is rebuilt.
        adapter = new ReceivedStatsAdapter(this);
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

    public static ReceivedStatsFragment newInstance(String param1, String param2) {
        ReceivedStatsFragment fragment = new ReceivedStatsFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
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
        // Scoped to the activity, so both stats fragments in the same activity share one view
        // model and one refresh updates both tabs.
        viewModel = new ViewModelProvider(getActivity())
                .get(StatsViewModel.class);

        // Filter 1 keeps reference records; the observer is bound to the view lifecycle, so it
        // stops when the view is destroyed and starts again with a new view.
        viewModel.filteredStats(1)
                .observe(getViewLifecycleOwner(), new Observer<List<DownloadState>>() {
                    @Override
                    public void onChanged(@Nullable List<DownloadState> downloadStates) {
                        showItems(downloadStates);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Set here as well as by the swipe gesture, so a refresh from the menu also shows the
        // spinner until showItems hides it.
        swipeRefreshLayout.setRefreshing(true);
        viewModel.refresh(getContext());
    }
}
