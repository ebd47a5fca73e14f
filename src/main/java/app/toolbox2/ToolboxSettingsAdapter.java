/*
 * Shows the toolbox settings rows, each with a title, an icon and a checkbox that writes straight
 * into the item's visible flag. Items that are not enabled are dimmed and their checkbox is
 * disabled. As an ItemMoveListener, the adapter reorders its own list by adjacent swaps on drag
 * and removes rows on swipe. When target is 1, every move is passed to the actions provider's
 * decorate at once. The item list belongs to the adapter, which fills it from callers' lists.
 */
package app.toolbox2;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import toolbox.Highlightable;
import toolbox.ItemMoveListener;
import toolbox.ToolboxAdapter.ToolboxScreen;
import toolbox.ToolboxItem;

/**
 * показ панели иконок для настройки Тулбокса
 */
public class ToolboxSettingsAdapter extends RecyclerView.Adapter<ToolboxSettingsAdapter.ItemViewHolder>
        implements ItemMoveListener {
    /**toolbox type*/
    protected int target;
    /**toolbox screen the items belong to*/
    protected ToolboxScreen listener;
    /**current set of items*/
    protected List<ToolboxItem> items;

    /**
     * Initialize the dataset of the Adapter
     * @param listener toolbox screen the items belong to
     * @param target toolbox type
     * @param list initial set of items
     */
    public ToolboxSettingsAdapter(ToolboxScreen listener, int target, List<ToolboxItem> list) {
        this.target = target;
        this.listener = listener;
        // setItems copies the given list's elements into the adapter's own list, so a null list
        // throws at addAll.
        setItems(list);
    }


    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ToolboxItem item = items.get(position);
        // holder.item is assigned before setChecked. The checkbox listener then writes the new
        // item's own value back to it, instead of writing into the item a recycled holder showed
        // before.
        holder.item = item;
        holder.titleView.setText(item.getMenuTitle(holder.titleView.getContext()));
        holder.iconView.setImageResource(item.getIconRes());
        holder. checkBox.setChecked(item.visible);
        // Both branches set the checkbox state and alpha because holders are reused and would
        // otherwise keep the previous row's look.
        if (!item.enabled) {
            holder.checkBox.setEnabled(false);
            holder.itemView.setAlpha(0.5f);
        } else {
            holder.checkBox.setEnabled(true);
            holder.itemView.setAlpha(1.0f);
        }

    }

    @Override
    public ToolboxSettingsAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.toolbox_settings_item, parent, false);
        ItemViewHolder holder = new ItemViewHolder(rowView);
        return holder;
    }

    /**
     * use when restoring, resetting the set
     * @param list new set
     */
    public void setItems(List<ToolboxItem> list) {
        // The field has no initializer, so the first call, from the constructor, creates the list.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The item is moved by swapping neighbours one step at a time. For example, moving 1 to 3
        // swaps (1,2) and then (2,3): the item lands at 3 and the old items 2 and 3 shift up to 1
        // and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }

        notifyItemMoved(fromPosition, toPosition);
        // сразу, что бы не дожидаться сохранения при закрытии экрана
        if (target == 1) {
            ALApp.getInstance().getComponentHolder().getActionsProvider().decorate(listener,
                    1, items);
        }
        // true tells the touch handling that the move was applied.
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // position must be a valid index into the current list.
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     *
     * @return current set
     */
    public List<ToolboxItem> getItems() {
        // Returns the live list, not a copy, and the fragment reads it when pausing and saving
        // state.
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Item row UI holder
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements
            Highlightable {
        public final TextView titleView;

        public final ImageView iconView;
        public ToolboxItem item;
        public CheckBox checkBox;

        public ItemViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.text);
            iconView = view.findViewById(R.id.icon);
            checkBox = (CheckBox) view. findViewById(R.id.checkBox);
            // The listener is installed once per holder and reads the holder's item field at
            // change time, so it follows rebinding.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.visible = isChecked;
                }
            });
        }


        /**
         * highlight clears the row background to transparent, and unhighlight sets it to light
         * grey.
         */
        @Override
        public void highlight() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void unhighlight() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

    }

}
