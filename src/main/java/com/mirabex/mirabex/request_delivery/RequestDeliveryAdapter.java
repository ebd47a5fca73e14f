/*
 * Feeds a RecyclerView with RequestDeliveryComps rows and creates a CompViewHolder per row from
 * the requests_list_item layout. The field map, metadata list, current sort field and both
 * listeners are handed to each holder when it is created. The sort field is pushed again on every
 * bind.
 */
package com.mirabex.mirabex.request_delivery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.RequestDeliveryComps;
import com.mirabex.mirabex.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RequestDeliveryAdapter extends RecyclerView.Adapter<CompViewHolder> {

    private List<RequestDeliveryComps> comps;
    private HashMap<String, Field> fieldMap;
    private ArrayList<MetaField> fieldList;
    private boolean checkable;
    private CompViewHolder.CheckChangeListener checkListener;
    /**
     * Defaults to the position number, which is shown in the header, so no sort line appears until
     * another field is set.
     */
    private String sortField = "Pos_Id";
    private CompViewHolder.ItemLongClickListener longClickListener;

    public RequestDeliveryAdapter(HashMap<String, Field> fieldMap, ArrayList<MetaField> fieldList) {
        this.fieldMap = fieldMap;
        this.fieldList = fieldList;
    }

    @Override
    public CompViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.requests_list_item, parent, false);
        // Listeners are captured here, so set them before the list creates holders; later setter
        // calls do not reach existing holders.
        return new CompViewHolder(view, fieldMap, fieldList, sortField, checkListener, longClickListener);
    }

    @Override
    public void onBindViewHolder(CompViewHolder holder, int position) {
        // Re-applied on every bind because holders keep the sort field they were built with.
        holder.setSortField(sortField);
        holder.bind(comps.get(position));
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so onBindViewHolder is not reached with null
        // comps.
        return comps == null ? 0 : comps.size();
    }

    public void setComps(List<RequestDeliveryComps> comps) {
        this.comps = comps;
        // Replaces the list reference without copying it and redraws every row.
        notifyDataSetChanged();
    }

    public void setCheckable(Boolean checkable) {
        this.checkable = checkable;
    }

    public void setCheckListener(CompViewHolder.CheckChangeListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setLongClickListener(CompViewHolder.ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Does not redraw by itself; rows show the new field only when they are next bound.
     */
    public void setSortField(String name) {
        sortField = name;
    }
}
