/*
 * Shows toolbox actions in a RecyclerView from a filtered copy of the items the adapter keeps
 * itself, followed by one trailing header row, so position items.size() is the header. Each holder
 * carries the current action and a shared payload. Icon taps go to the ToolboxClickListener, as
 * onActionClick for items or onHeaderClick for the header. Drag reorders arrive through
 * onItemMove, which swaps the list one step at a time and, when mode is 1, hands the new order to
 * the app's actions provider through decorate.
 */
package toolbox;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ToolboxAdapter extends RecyclerView.Adapter<ToolboxAdapter.ToolboxViewHolder> implements ItemMoveListener {
    /**
     * View type ids returned by getItemViewType; ToolboxTouchCallback.onMove compares them, so an
     * item and the header cannot trade places.
     */
    private static int viewTypeItem = 0;
    private static int viewTypeHeader = 1;

    protected List<ToolboxItem> items;
    protected int mode; // 1 persists the reordered items
    /**
     * Passed with the reordered items to the actions provider.
     */
    protected ToolboxScreen screen;   

    private ToolboxClickListener listener;
    /**
     * Shared object handed to the listener with each action click; set through setPayload.
     */
    private Object payload;
    private ToolboxFilter filter;

    public enum ToolboxScreen {
        ROUTES,
        ROUTE_DETAILS
    }

    public ToolboxAdapter(ToolboxScreen screen,
                          int mode,
                          Context context,
                          List<ToolboxItem> items,
                          ToolboxClickListener listener,
                          ToolboxFilter filter) {
        this.mode = mode;
        this.screen = screen;
        this.listener = listener;
        this.filter = filter;

        // Must run after filter is assigned, because setItems reads it; called earlier, the first
        // list would bypass filtering.
        this.setItems(items);
    }

    /**
     * Used for both item rows and the header row; ToolboxTouchCallback calls highlight when a drag
     * starts and unhighlight in clearView to tint the row background.
     */
    public static class ToolboxViewHolder extends RecyclerView.ViewHolder implements Highlightable {
        public final TextView title;
        public final ImageView icon;
        public View divider;
        public ToolboxItem.ToolboxAction action;
        private ToolboxClickListener listener;
        public Object payload;

        public ToolboxViewHolder(View view, ToolboxClickListener listener) {
            super(view);
            this.listener = listener;

            this.title = view.findViewById(R.id.text);
            this.icon = view.findViewById(R.id.icon);
            this.divider = view.findViewById(R.id.divider);
            // Reads action and payload when tapped, not when built, so a click reports whatever
            // the last bind stored; for the header, onBindViewHolder replaces this listener.
            this.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onActionClick(action, payload);
                    }
                }
            });

        }

        @Override
        public void unhighlight() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void highlight() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }
    }

    @Override
    public ToolboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both view types use the same holder class and differ only in the inflated layout.
        if (viewType == viewTypeItem) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.toolbox_item, parent, false);
            ToolboxViewHolder vh = new ToolboxViewHolder(view, listener);
            // The payload is copied when a holder is created and again on every bind, so setPayload
            // also reaches existing holders.
            vh.payload = payload;
            return vh;
        } else if (viewType == viewTypeHeader) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.toolbox_header, parent, false);
            ToolboxViewHolder vh = new ToolboxViewHolder(view, listener);
            vh.payload = payload;
            return vh;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(ToolboxViewHolder holder, int position) {
        holder.payload = payload;

        // With 3 items, positions 0 to 2 bind items and position 3 binds the header.
        if (position!=items.size()) {

            final ToolboxItem toolboxItem = items.get(position);
            holder.title.setText(toolboxItem.getTitle(holder.title.getContext()));
            holder.icon.setImageResource(toolboxItem.getIconRes());

            // Only the row view's enabled state follows the item.
            holder.itemView.setEnabled(toolboxItem.enabled);
            holder.action = toolboxItem.action;

        } else {

            // The divider is hidden when the header sits at position 0, meaning the filtered list
            // is empty, and shown otherwise; layouts without a divider view skip this.
            if (holder.divider!=null)
            if (position==0) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null)
                        listener.onHeaderClick();
                }
            });
        }
    }

    /**
     * Refills the adapter's own list rather than keeping the caller's, so later drags and
     * dismissals change only this copy; with a filter, only accepted items are kept, in their
     * original order, and then every row is redrawn.
     */
    public void setItems(List<ToolboxItem> items) {
        if (this.items == null)
            this.items = new ArrayList<>();
        this.items.clear();

        if (filter!=null) {
            for (ToolboxItem item : items)
                if (filter.accept(item))
                    this.items.add(item);
        } else
            this.items.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the trailing header, so an empty list still shows one row.
        return items.size()+1;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Adjacent swaps shift every item between the two positions by one: moving 1 to 3 swaps
        // (1,2) then (2,3), so the dragged item lands at 3 and the former items 2 and 3 move up to
        // 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }

        // Tells RecyclerView that only this row moved, so it animates the move instead of
        // rebinding every row.
        notifyItemMoved(fromPosition, toPosition);

        // Only mode 1 passes the screen and the reordered list to the actions provider; other
        // modes keep the new order only in this adapter.
        if (mode==1)
            ALApp.getInstance().getComponentHolder().getActionsProvider().decorate(screen, 1, items);

        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // Changes only the adapter's own list; notifyItemRemoved lets RecyclerView animate the gap
        // instead of redrawing all rows.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == items.size()) {
            return viewTypeHeader;
        } else {
            return viewTypeItem;
        }
    }

    /**
     * Passing null makes later action clicks report a null payload.
     */
    public void setPayload(Object payload) {
        this.payload = payload;
        notifyDataSetChanged();
    }

    /**
     * Returns the provider's list as it comes; filtering happens only when the list goes through
     * setItems.
     */
    public static List<ToolboxItem> loadItems(ToolboxScreen screen) {
        return ALApp.getInstance().getComponentHolder().getActionsProvider().loadActions(screen, 1, true);
    }

}
