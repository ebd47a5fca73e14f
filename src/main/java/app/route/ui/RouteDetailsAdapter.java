/*
 * Binds a list of delivery comps to route rows and tracks a single selected row. Rows send their
 * clicks back to this adapter, which forwards them to the outer listener. For a selection it first
 * toggles selectedPosition and redraws the affected rows.
 */
package app.route.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.types.ResponseDeliveryComps;
import com.mirabex.mirabex.R;

import java.util.List;

import org.apache.log4j.Level;

import app.common.AppLogger;
import toolbox.ToolboxClickListener;

public class RouteDetailsAdapter extends RecyclerView.Adapter<RouteCompHolder> implements RouteItemListener {
	private static final String TAG = "c";
	List<ResponseDeliveryComps> comps;
	/**
	 * -1 means no row is selected.
	 */
	public int selectedPosition = -1;

	private RouteItemListener listener;
	private ToolboxClickListener detailsHandler;

	public RouteDetailsAdapter(RouteItemListener listener, ToolboxClickListener detailsHandler) {
		this.listener = listener;
		this.detailsHandler = detailsHandler;
	}

	@Override
	public void onItemClick(int position) {
		if (listener != null) {
			listener.onItemClick(position);
		}
	}

	/**
	 * Returns null instead of throwing when the list is null or the index is out of range; the
	 * range error is logged.
	 */
	public ResponseDeliveryComps getItem(int position) {
		try {
			return comps != null ? comps.get(position) : null;
		} catch (IndexOutOfBoundsException ex) {
			AppLogger.logWithThrowable(TAG, Level.ERROR, ex);
		}
		return null;
	}

	@Override
	public void onBindViewHolder(RouteCompHolder holder, int position) {
		holder.bind(comps.get(position), position == selectedPosition);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return comps == null ? 0 : comps.size();
	}

	@Override
	public RouteCompHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.route_details_item_new, parent, false);
		return new RouteCompHolder(view, this, detailsHandler);
	}

	@Override
	public void onItemLongClick(int position) {
		if (listener != null) {
			listener.onItemLongClick(position);
		}
	}

	@Override
	public void onItemSelected(int position) {
		// A position of -1 is ignored. Example: with row 3 selected, selecting 5 redraws 3 and 5
		// and stores 5. Selecting 5 again resets the selection to -1 and redraws 5. The listener
		// is told in both cases.
		if (position == -1) return;
		// Selecting the already selected item clears the selection
		if (position == selectedPosition) {
			selectedPosition = -1;
		} else {
			int previosSelected = selectedPosition;
			selectedPosition = position;
			if (previosSelected != -1) {
				notifyItemChanged(previosSelected);
			}
		}

		notifyItemChanged(position);
		if (listener != null) {
			listener.onItemSelected(position);
		}
	}
}
