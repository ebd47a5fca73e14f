/*
 * Holds one row of received sync stats. bind fills the views from a DownloadState, or blanks them
 * through clearViews when the item is null. The adapter decides whether the date header and
 * divider show. This class formats the date, takes the type label from the exchange_stat_labels
 * array by typeIndex and fills in the version figures. A non-zero state turns on the error icon,
 * an extra status line and the record's label. A bound record also puts its typeIndex on the
 * update button as the tag, which the fragment's click listener reads to restart that sync.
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

public class ReceivedStatsViewHolder extends RecyclerView.ViewHolder {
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
        // The string array is read again on each call; typeIndex must be a valid index into it, or
        // the lookup throws ArrayIndexOutOfBoundsException.
        String[] labels = itemView.getContext().getResources().getStringArray(R.array.exchange_stat_labels);
        return labels[exchangeIndex];
    }

    public ReceivedStatsViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        clickListener = listener;
        timeView = itemView.findViewById(R.id.tvTime);
        timeContainer = itemView.findViewById(R.id.llTime);
        nameView = itemView.findViewById(R.id.tvName);
        queuedView = itemView.findViewById(R.id.tvQueued);
        // The queued count is hidden for received rows, though bind still sets its text.
        queuedView.setVisibility(View.GONE);
        statusView = itemView.findViewById(R.id.tvStatus);
        lastStatusView = itemView.findViewById(R.id.lastStatus);
        lastMessageView = itemView.findViewById(R.id.lastMessage);
        errorIcon = itemView.findViewById(R.id.errorIcon);
        updateButton = itemView.findViewById(R.id.updateBtn);
        // The listener is attached once; which record was tapped travels in the button tag that
        // bind sets, not in the listener.
        updateButton.setOnClickListener(clickListener);
        dividerView = itemView.findViewById(R.id.divider);
    }

    /**
     * Blanks text and hides the error and update views for a null item; timeContainer and divider
     * visibility are left as they were.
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
            // An empty formatted date stands for a record never received and is replaced by the
            // upper-cased message_never_received text.
            if (TextUtils.isEmpty(date)) {
                date = itemView.getContext().getString(R.string.message_never_received).toUpperCase();
            }
            timeView.setText(date);
            if (showDate) {
                timeContainer.setVisibility(View.VISIBLE);
                // The divider is shown only with a date header, and hidden on the first row, where
                // the adapter passes false.
                if (divider) {
                    dividerView.setVisibility(View.VISIBLE);
                } else {
                    dividerView.setVisibility(View.GONE);
                }
            } else {
                // Rows whose date matches the row above hide their header.
                timeContainer.setVisibility(View.GONE);
            }
            nameView.setText(getExchangeLabel(item.typeIndex));
            queuedView.setText(String.format("%d", item.version));
            statusView.setText(itemView.getContext().getString(R.string.stats_received_template_1, item.version));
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
                // The template gets the date, the version and parentId minus version; for example,
                // parentId 120 and version 100 give 20.
                lastStatusView.setText(itemView.getContext().getString(R.string.stats_received_template_2, date, item.version, item.parentId - item.version));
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
