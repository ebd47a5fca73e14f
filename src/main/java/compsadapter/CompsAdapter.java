/*
 * Binds a paged list of Mobi_Comps into two-line rows showing name and address, and reports the
 * tapped row's id and name to a LocationEvent host. setLoader passes each PagedList to the paging
 * base class, which diffs it against the shown one with DIFF_CALLBACK and asks for rows as the
 * user scrolls. onBindViewHolder then binds getItem, which is null for rows not loaded yet.
 */
package compsadapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.types.Mobi_Comps;

/**
 * Paged list of comps (name and address); a tap hands the comp to the host. Rows not loaded yet
 * are shown empty.
 */
public class CompsAdapter extends PagedListAdapter<Mobi_Comps, CompsAdapter.CompViewHolder> {

    /**
     * Rows match by Comp_Id. A matched row is rebound only when equals fails or the name or
     * address differs, and TextUtils.equals treats two nulls as equal.
     */
    private static final DiffUtil.ItemCallback<Mobi_Comps> DIFF_CALLBACK = new DiffUtil.ItemCallback<Mobi_Comps>() {
        @Override
        public boolean areItemsTheSame(@NonNull Mobi_Comps oldItem, @NonNull Mobi_Comps newItem) {
            return oldItem.Comp_Id == newItem.Comp_Id;
        }

        @Override
        public boolean areContentsTheSame(@NonNull Mobi_Comps oldItem, @NonNull Mobi_Comps newItem) {
            return oldItem.equals(newItem)
                    && TextUtils.equals(oldItem.Comp_Name, newItem.Comp_Name)
                    && TextUtils.equals(oldItem.Address, newItem.Address);
        }
    };

    private final LocationEvent host;

    public CompsAdapter(LocationEvent host) {
        super(DIFF_CALLBACK);
        this.host = host;
    }

    /**
     * Shows the given pages; null clears the list.
     */
    public void setLoader(PagedList<Mobi_Comps> loader) {
        submitList(loader);
    }

    @NonNull
    @Override
    public CompViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        return new CompViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CompViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    class CompViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView addressView;
        /**
         * The comp last bound; the single click listener set in the constructor reads it, so a
         * recycled holder reports its current row and a placeholder (null) ignores taps.
         */
        private Mobi_Comps comp;

        CompViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(android.R.id.text1);
            addressView = itemView.findViewById(android.R.id.text2);
            itemView.setOnClickListener(v -> {
                // A null host, which the constructor accepts, makes every tap a no-op.
                if (comp != null && host != null)
                    host.onCompSelected(comp.Comp_Id, comp.Comp_Name);
            });
        }

        void bind(Mobi_Comps comp) {
            this.comp = comp;
            nameView.setText(comp != null ? comp.Comp_Name : null);
            addressView.setText(comp != null ? comp.Address : null);
        }
    }
}
