/*
 * Shows a list of DownloadState records in a RecyclerView. Each row inflates stats_list_item and
 * gets the same click listener passed to the constructor; StatsViewHolder does the binding.
 * setItems swaps in a whole new list and redraws every row.
 */
package stats.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.mirabex.R;

import java.util.List;

import app.sync.DownloadState;

public class StatsAdapter extends RecyclerView.Adapter<StatsViewHolder> {
    private List<DownloadState> items;
    private View.OnClickListener clickListener;

    public StatsAdapter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public StatsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewTypeStub) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stats_list_item, parent, false);
        return new StatsViewHolder(v, this.clickListener);
    }

    public void setItems(List<DownloadState> items) {
        this.items = items;
        // Redraws every row, since no per-item change is computed.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull StatsViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // Before setItems is first called, or after it is given null, the list shows no rows.
        return items == null ? 0 : items.size();
    }
}
