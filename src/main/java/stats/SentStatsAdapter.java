/*
 * Adapter for sent sync stats that inflates stats_sent_list_item rows filled by
 * SentStatsViewHolder. Unlike the received list, a new date group starts when the row's createdAt
 * differs from the previous row's after AppUtils.truncateToMinute, not when the formatted text
 * differs. The divider flag is false only for the first row. setItems replaces the list by
 * reference and redraws every row. The click listener given at construction goes to each holder's
 * update button.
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

import app.common.AppUtils;
import app.sync.DownloadState;

public class SentStatsAdapter extends RecyclerView.Adapter<SentStatsViewHolder> {
    protected List<DownloadState> items = new ArrayList<>();
    protected View.OnClickListener clickListener;

    @NonNull
    @Override

    public SentStatsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.stats_sent_list_item, parent, false);
        return new SentStatsViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull SentStatsViewHolder holder, int position) {
        DownloadState item = items.get(position);
        DownloadState prev = null;
        if (position > 0) {
            prev = items.get(position - 1);
        }
        DownloadState next = null;
        Boolean divider = position > 0;
        if (position < items.size() - 1) {
            next = items.get(position + 1);
        }

        Boolean dateChanged = isDateChanged(item, prev);

        holder.bind(item, dateChanged, divider);
    }

    /**
     * With no previous item this returns true, so the first row always shows a header.
     */
    private boolean isDateChanged(DownloadState item, DownloadState prev) {
        boolean dateChanged = true;
        if (prev != null){
            // Rows whose timestamps are equal after truncateToMinute share a header; any
            // difference left after truncation starts a new one.
            if (AppUtils.truncateToMinute(item.createdAt) == AppUtils.truncateToMinute(prev.createdAt)){
                dateChanged = false;
            }
        }
        return dateChanged;
    }

    public void setItems(List<DownloadState> items) {
        // Stored by reference, not copied, so outside changes show only after another
        // notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public SentStatsAdapter() {

    }

    public SentStatsAdapter(View.OnClickListener clickListener) {
        this();
        this.clickListener = clickListener;
    }
}
