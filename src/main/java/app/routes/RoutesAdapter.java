/*
 * Shows delivery routes in a RecyclerView and keeps at most one row selected. Field metadata
 * fetched from ORM under the key "10101" and sorted with MetaField.MFComparator goes to every view
 * holder, so each row lays out the same sorted fields. Each holder is created with this adapter,
 * and the adapter implements RouteActionListener. It updates the selection highlight on select
 * events and forwards menu, select and choose events to the listener given at construction.
 * setRoutes redraws every row, while selection and selectable changes redraw only the rows they
 * affect.
 */
package app.routes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppLogger;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.al_classes.types.ResponseDeliveryRoutes;
import com.mirabex.mirabex.ORM;
import com.mirabex.mirabex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import toolbox.ToolboxClickListener;

public class RoutesAdapter extends RecyclerView.Adapter<RouteViewHolder>
        implements RouteActionListener {

    public static final String TAG = "a";
    ArrayList<MetaField> metaFields;
    public List<ResponseDeliveryRoutes> routes;
    public int selectedPos = RecyclerView.NO_POSITION;

    private RouteActionListener listener;
    private ToolboxClickListener host;

    private boolean selectable;

    public RoutesAdapter(RouteActionListener listener, ToolboxClickListener host, boolean selectable) {
        this.host = host;
        setSelectable(selectable);
        this.listener = listener;
        loadMetaFields();
    }

    /**
     * Builds a fresh list on every call. onBindViewHolder hands the current list to the holder on
     * each bind, so rows pick up a reload when they are next bound.
     */
    public void loadMetaFields() {
        HashMap<String, MetaField> mf_map = ORM.getMDMap("10101");
        metaFields = new ArrayList<>(mf_map.values());

        Collections.sort(metaFields, MetaField.MFComparator);
    }

    @Override
    public void onBindViewHolder(RouteViewHolder holder, int position) {
        holder.setFields(metaFields);
        ResponseDeliveryRoutes model = null;
        try {
            // An out-of-range position is caught and logged; model then stays null, and the row is
            // cleared instead of bound.
            model = routes != null ? routes.get(position) : null;
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
        if (model != null) {
            holder.bind(model, position == selectedPos, selectable);
        } else {
            holder.clear();
        }
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent,
                                              int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.routes_list_item_new, parent, false);

        // Reloads when the list is empty, so a holder created after a load that found no fields
        // gets another attempt.
        if (metaFields == null || metaFields.size() == 0) loadMetaFields();

        RouteViewHolder vh = new RouteViewHolder(v, this, host, selectable, metaFields);
        return vh;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        // Only the selected row is redrawn; other rows pick up the new flag when they are next
        // bound. Nothing is selected during the constructor, so no notify happens there.
        if (selectedPos != RecyclerView.NO_POSITION)
            notifyItemChanged(selectedPos);
    }

    public void setRoutes(List<ResponseDeliveryRoutes> model) {
        this.routes = model;
        loadMetaFields();
        notifyDataSetChanged();
    }

    @Override
    public void onRouteMenuRequested(int position) {
        if (listener != null) listener.onRouteMenuRequested(position);
    }

    /**
     * Tapping a different row moves the selection, and tapping the selected row again clears it.
     * Example: with selectedPos 2, a tap on 5 redraws rows 2 and 5 and sets selectedPos to 5. A
     * second tap on 5 sets it to NO_POSITION and redraws row 5. The listener receives the tapped
     * position in both cases.
     */
    @Override
    public void onRouteSelected(int position) {
        if (position == RecyclerView.NO_POSITION) return;
        int oldPos = selectedPos;
        if (position != selectedPos) {
            selectedPos = position;
            if (oldPos != RecyclerView.NO_POSITION) notifyItemChanged(oldPos);
        } else {
            selectedPos = RecyclerView.NO_POSITION;
        }
        notifyItemChanged(position);

        if (listener != null) listener.onRouteSelected(position);
    }

    @Override
    public void onRouteChosen(int position) {
        if (listener != null) listener.onRouteChosen(position);
    }

    /**
     * Unlike onBindViewHolder, this does no null or range check, so position must index the
     * current routes list.
     */
    public ResponseDeliveryRoutes getRoute(Integer position) {
        return routes.get(position);
    }

    @Override
    public int getItemCount() {
        return routes == null ? 0 : routes.size();
    }

}
