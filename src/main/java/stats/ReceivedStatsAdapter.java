/*
 * Adapter that shows DownloadState records as rows inflated from stats_sent_list_item and filled
 * by ReceivedStatsViewHolder. For each row it passes two flags to the holder. The date flag is
 * true when the row's formatted timestamp text differs from the previous row's, so a header opens
 * each date group. The divider flag is true for every row after the first. setItems swaps the
 * whole list and redraws it. The click listener given at construction goes to each holder's update
 * button.
 */
package stats;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.mirabex.R;

import java.util.ArrayList;
import java.util.List;

import app.sync.DownloadState;

public class ReceivedStatsAdapter extends RecyclerView.Adapter<ReceivedStatsViewHolder> {
    protected List<DownloadState> items = new ArrayList<>();
    protected View.OnClickListener clickListener;

    @NonNull
    @Override
    public ReceivedStatsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.stats_sent_list_item, parent, false);
        return new ReceivedStatsViewHolder(view, clickListener);
    }

    /**
     * A row with no previous item always starts a group; otherwise only a change in the formatted
     * timestamp strings does, so two rows that format to the same text share one header.
     */
    private boolean isDateChanged(DownloadState item, DownloadState prev) {
        boolean dateChanged = true;
        if (prev != null){
            String curDate = item.formatTimestamp(item.createdAt);
            String prevDate = prev.formatTimestamp(prev.createdAt);
            if (item.formatTimestamp(item.createdAt).equals(prev.formatTimestamp(prev.createdAt))){
                dateChanged = false;
            }
        }
        return dateChanged;
    }

    @Override
    public void onBindViewHolder(@NonNull ReceivedStatsViewHolder holder, int position) {
        DownloadState item = items.get(position);
        DownloadState prev = null;
        if (position > 0) {
            prev = items.get(position - 1);
        }
        Boolean dateChanged = isDateChanged(item, prev);
        Boolean divider = position > 0;
        holder.bind(item, dateChanged, divider);
    }

    public void setItems(List<DownloadState> items) {
        // The list is kept by reference, not copied; outside changes to it show only after another
        // notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ReceivedStatsAdapter() {

    }

    public ReceivedStatsAdapter(View.OnClickListener clickListener) {
        this();
        this.clickListener = clickListener;
    }
}
