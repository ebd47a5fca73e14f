/*
 * Holds one row of sent sync stats. bind fills it from a DownloadState, or blanks it through
 * clearViews for a null item. Date header and divider visibility come from the adapter's flags.
 * This class formats the date, picks the type label from exchange_stat_labels by typeIndex, shows
 * pendingCount as the queued figure and builds the status text from remoteId. A non-zero state
 * adds the error icon, a line with the localId to remoteId gap and the record's label. A bound
 * record puts its typeIndex on the update button as the tag for the fragment's click handler.
 */
package stats;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.mirabex.R;

import java.text.SimpleDateFormat;

import app.sync.DownloadState;

public class SentStatsViewHolder extends RecyclerView.ViewHolder {
    private TextView timeView;
    private View timeContainer;
    private TextView nameView;
    private TextView queuedView;
    private TextView statusView;
    private TextView lastStatusView;
    private TextView lastMessageView;
    private ImageView errorIcon;
    private ImageButton updateButton;
    private View dividerView;
    private View.OnClickListener clickListener;

    static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yy HH:mm");

    private String getExchangeLabel(int exchangeIndex) {
        // The array is read again on each call; typeIndex must be a valid index into it, or the
        // lookup throws ArrayIndexOutOfBoundsException.
        String[] labels = itemView.getContext().getResources().getStringArray(R.array.exchange_stat_labels);
        return labels[exchangeIndex];
    }

    public SentStatsViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        clickListener = listener;
        timeView = itemView.findViewById(R.id.tvTime);
        timeContainer = itemView.findViewById(R.id.llTime);
        nameView = itemView.findViewById(R.id.tvName);
        queuedView = itemView.findViewById(R.id.tvQueued);
        statusView = itemView.findViewById(R.id.tvStatus);
        lastStatusView = itemView.findViewById(R.id.lastStatus);
        lastMessageView = itemView.findViewById(R.id.lastMessage);
        errorIcon = itemView.findViewById(R.id.errorIcon);
        updateButton = itemView.findViewById(R.id.updateBtn);
        // The listener is attached once; the row's identity travels in the button tag that bind
        // sets.
        updateButton.setOnClickListener(clickListener);
        dividerView = itemView.findViewById(R.id.divider);
    }

    /**
     * Blanks text and hides the error and update views for a null item; timeContainer and divider
     * visibility are not changed.
     */
    private void clearViews() {
        timeView.setText(null);
        nameView.setText(null);
        queuedView.setText(null);
        statusView.setText(null);
        lastStatusView.setText(null);
        lastStatusView.setVisibility(View.GONE);
        lastMessageView.setText(null);
        lastMessageView.setVisibility(View.GONE);
        errorIcon.setVisibility(View.INVISIBLE);
        updateButton.setVisibility(View.INVISIBLE);
        updateButton.setTag(null);
    }

    public void bind(DownloadState item, boolean showDate, boolean divider) {
        if (item != null) {
            String date = item.formatTimestamp(item.createdAt);
            // An empty formatted date stands for a record never sent and is replaced by the
            // upper-cased message_never_send text.
            if (TextUtils.isEmpty(date)) {
                date = itemView.getContext().getString(R.string.message_never_send).toUpperCase();
            }
            timeView.setText(date);
            if (showDate) {
                timeContainer.setVisibility(View.VISIBLE);
                // The divider is shown only with a date header and is hidden on the first row,
                // where the adapter passes false.
                if (divider) {
                    dividerView.setVisibility(View.VISIBLE);
                } else {
                    dividerView.setVisibility(View.GONE);
                }
            } else {
                // Rows whose timestamp falls in the same minute as the row above hide their
                // header.
                timeContainer.setVisibility(View.GONE);
            }
            nameView.setText(getExchangeLabel(item.typeIndex));
            // Unlike the received rows, the queued view stays visible and shows pendingCount.
            queuedView.setText(String.format("%d", item.pendingCount));
            statusView.setText(itemView.getContext().getString(R.string.stats_sent_template_1, item.remoteId));
            // State 0 counts as success; the error views are emptied and hidden so a recycled row
            // does not keep an earlier error.
            if (item.state == 0) {
                errorIcon.setVisibility(View.INVISIBLE);
                lastStatusView.setText(null);
                lastStatusView.setVisibility(View.GONE);
                lastMessageView.setText(null);
                lastMessageView.setVisibility(View.GONE);
            }
            else {
                errorIcon.setVisibility(View.VISIBLE);
                // The template gets the date, remoteId and localId minus remoteId; for example,
                // localId 57 and remoteId 50 give 7.
                lastStatusView.setText(itemView.getContext().getString(R.string.stats_sent_template_2, date, item.remoteId, item.localId - item.remoteId));
                lastStatusView.setVisibility(View.VISIBLE);
                lastMessageView.setText(item.label);
                lastMessageView.setVisibility(View.VISIBLE);
            }
            // Autoboxed to Integer, the type that the fragment's onClick checks before using the
            // tag as a SyncType index.
            updateButton.setTag(item.typeIndex);
            updateButton.setVisibility(View.VISIBLE);
        } else {
            clearViews();
        }
    }
}
