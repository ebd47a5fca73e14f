/*
 * Fills one stats row from a DownloadState. Times show only hour and minute when they fall on
 * today and the full date and time otherwise. The result turns green or red by state, and it
 * becomes a clickable sync button when needsSync is true. Because rows are recycled, each branch
 * resets views the other branch sets, and a null item clears the texts.
 */
package stats.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.mirabex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.sync.DownloadState;

public class StatsViewHolder extends RecyclerView.ViewHolder {

    /**
     * Shared by all holders; a same-day time shows like 09:30.
     */
    static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yy HH:mm");

    TextView labelView;
    TextView lastSessionView;
    TextView lastNotEmptyView;
    TextView resultView;
    TextView sentView;
    TextView receivedView;
    TextView unsentView;
    TextView messageView;

    private final View.OnClickListener clickListener;

    /**
     * Looks up the row's views once, so bind reuses them for each item shown in this row.
     */
    public StatsViewHolder(@NonNull View itemView, View.OnClickListener clickListener) {
        super(itemView);
        this.labelView = itemView.findViewById(R.id.label);
        this.lastSessionView = itemView.findViewById(R.id.lastSession);
        this.lastNotEmptyView = itemView.findViewById(R.id.lastNotEmptySession);
        this.resultView = itemView.findViewById(R.id.lastResult);
        this.sentView = itemView.findViewById(R.id.sent);
        this.receivedView = itemView.findViewById(R.id.received);
        this.unsentView = itemView.findViewById(R.id.unsent);
        this.messageView = itemView.findViewById(R.id.message);
        this.clickListener = clickListener;
    }

    public void bind(DownloadState item) {
        if (item != null) {
            // typeIndex picks the entry from the exchange_stat_labels array.
            this.labelView.setText(labelFor(item.typeIndex));
            // today's sessions show only the time, older ones the full date
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(item.createdAt);
            Calendar timeNow = Calendar.getInstance();
            // Today is the same year, month and day in the device's default time zone as timeNow.
            if (cal.get(Calendar.YEAR) == timeNow.get(Calendar.YEAR)
                    && cal.get(Calendar.MONTH) == timeNow.get(Calendar.MONTH)
                    && cal.get(Calendar.DAY_OF_MONTH) == timeNow.get(Calendar.DAY_OF_MONTH)) {
                this.lastSessionView.setText(timeFormat.format(new Date(item.createdAt)));
            } else {
                this.lastSessionView.setText(dateTimeFormat.format(new Date(item.createdAt)));
            }
            // An updatedAt of 0 or less means no such session, so the line is hidden.
            if (item.updatedAt > 0) {
                this.lastNotEmptyView.setVisibility(View.VISIBLE);
                Calendar cal1 = Calendar.getInstance();
                cal1.setTimeInMillis(item.updatedAt);
                if (cal1.get(Calendar.YEAR) == timeNow.get(Calendar.YEAR)
                        && cal1.get(Calendar.MONTH) == timeNow.get(Calendar.MONTH)
                        && cal1.get(Calendar.DAY_OF_MONTH) == timeNow.get(Calendar.DAY_OF_MONTH)) {
                    lastNotEmptyView.setText(timeFormat.format(new Date(item.updatedAt)));
                } else {
                    lastNotEmptyView.setText(dateTimeFormat.format(new Date(item.updatedAt)));
                }
            } else {
                // Cleared as well as hidden so a recycled row keeps no old time.
                lastNotEmptyView.setText(null);
                lastNotEmptyView.setVisibility(View.GONE);
            }
            // State 0 counts as success; any other value is shown as an error with item.label as
            // its message.
            if (item.state == 0) {
                this.resultView.setText(itemView.getContext().getString(R.string.dlg_ok));
                // ARGB 0xff00ff00 is opaque green; 0xffff0000 below is opaque red.
                this.resultView.setTextColor(0xff00ff00);
                this.messageView.setVisibility(View.GONE);
            } else {
                this.resultView.setText(itemView.getContext().getString(R.string.error));
                this.messageView.setText(item.label);
                this.resultView.setTextColor(0xffff0000);
                this.messageView.setVisibility(View.VISIBLE);
            }
            // The sent line shows remoteId and localId; the received line below shows version and
            // parentId.
            this.sentView.setText(itemView.getContext().getString(R.string.stats_sent_template, item.remoteId, item.localId));
            this.receivedView.setText(itemView.getContext().getString(R.string.stats_received_template, item.version, item.parentId));
            // A pendingCount of -1 hides the unsent line; any other value, including 0, is shown.
            if (item.pendingCount == -1) {
                this.unsentView.setVisibility(View.GONE);
            } else {
                this.unsentView.setVisibility(View.VISIBLE);
                this.unsentView.setText(itemView.getContext().getString(R.string.stats_tosend_template, item.pendingCount));
            }
            if (item.needsSync()) {
                // The tag carries typeIndex so the shared click listener can tell which row's sync
                // was tapped.
                this.resultView.setTag(item.typeIndex);
                this.resultView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_data_exchange, 0);
                this.resultView.setOnClickListener(this.clickListener);
            } else {
                // Reset because a recycled row may have held a sync-enabled item.
                this.resultView.setTag(null);
                this.resultView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                this.resultView.setOnClickListener(null);
            }
        } else {
            this.labelView.setText(null);
            this.lastSessionView.setText(null);
            this.lastNotEmptyView.setText(null);
            this.lastNotEmptyView.setVisibility(View.GONE);
            this.resultView.setText(null);
            this.resultView.setTag(null);
            this.resultView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            this.resultView.setOnClickListener(null);
            this.sentView.setText(null);
            this.receivedView.setText(null);
            this.unsentView.setText(null);
            this.messageView.setText(null);
        }
    }

    /**
     * type must be a valid index into exchange_stat_labels, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private String labelFor(int type) {
        return itemView.getContext().getResources().getStringArray(R.array.exchange_stat_labels)[type];
    }
}
