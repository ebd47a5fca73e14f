/*
 * Feeds task detail items to a RecyclerView. It keeps every supplied item in allItems and the
 * subset passing the current ProductFilter in visibleItems, and visibleItems drives row positions
 * and counts. setItems and setFilter both rebuild the visible list and refresh the whole list.
 * updateResult patches one item and refreshes only its row. Form ids 4 and 5 switch rows to
 * compact mode, where the task value is drawn as an image.
 */
package task.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.tasks.executing.data.DetailItemWithTaskResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import task.result.TaskResultListener;

public class TaskDetailAdapter extends RecyclerView.Adapter<TaskDetailViewHolder> {
    private boolean compact;
    /* Items passed in */
    private List<DetailItemWithTaskResult> allItems;
    /* Items that are filtered and shown to the user */
    private List<DetailItemWithTaskResult> visibleItems;
    private ResultClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private TaskResultListener thumbListener;
    private List<MetaField> fields;
    private ProductFilter filter = null;

    public TaskDetailAdapter(List<MetaField> fields, int formId, ResultClickListener clickListener,
                             View.OnLongClickListener longClickListener,
                             TaskResultListener thumbListener) {
        this.longClickListener = longClickListener;
        this.allItems = new ArrayList<>();
        this.visibleItems = new ArrayList<>();
        this.fields = fields;
        this.compact = isCompactMode(formId);
        this.clickListener = clickListener;
        this.thumbListener = thumbListener;
    }

    /**
     * Calls getTaskResult on every item before reading isModified. This covers all items,
     * including those hidden by the filter.
     */
    public List<DetailItemWithTaskResult> getModifiedItems() {
        List<DetailItemWithTaskResult> modified = new ArrayList<>();
        for (DetailItemWithTaskResult item : allItems) {
            item.getTaskResult();
            if (item.isModified)
                modified.add(item);
        }
        return modified;
    }

    @Override
    public TaskDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.products_list_item, parent, false);
        return new TaskDetailViewHolder(view, clickListener, thumbListener, longClickListener);
    }

    public void setItems(Collection<DetailItemWithTaskResult> products) {
        allItems.clear();
        allItems.addAll(products);
        applyFilter();
    }

    public void setFilter(ProductFilter filter) {
        // Skips a full rebuild and refresh when no filter was set and none is given.
        if (this.filter == null && filter == null)
            return;
        this.filter = filter;
        applyFilter();
    }

    private void applyFilter() {
        visibleItems.clear();
        // Without a filter every item is visible, in the order it was supplied.
        if (filter == null) {
            visibleItems.addAll(allItems);
        } else
            for (DetailItemWithTaskResult indItem : allItems) {
                if (filter.matches(indItem))
                    visibleItems.add(indItem);
            }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(TaskDetailViewHolder holder, int position) {
        holder.bind(position, visibleItems.get(position), fields, compact);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    private boolean isCompactMode(int formId) {
        return formId == 4 || formId == 5;
    }

    /**
     * pos is compared with product ids, not list positions. Both lists hold the same item objects,
     * so the second write repeats the first. The second loop exists to find the visible row index
     * for notifyItemChanged. A filtered-out item is updated without any row refresh.
     */
    public void updateResult(int pos, DetailItemWithTaskResult detailItemWithTaskResult) {
        for (DetailItemWithTaskResult item : allItems) {
            if (item.getData().getId() == pos) {
                item.setTaskResult(detailItemWithTaskResult.getTaskResult(), detailItemWithTaskResult.getRawTaskResult());
                break;
            }
        }
        for (int i = 0; i < visibleItems.size(); i++)
            if (visibleItems.get(i).getData().getId() == pos) {
                visibleItems.get(i).setTaskResult(detailItemWithTaskResult.getTaskResult(), detailItemWithTaskResult.getRawTaskResult());
                notifyItemChanged(i);
                break;
            }
    }
}
